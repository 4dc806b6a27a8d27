/*
 * Completes each ON_DEMAND slide that SlideClickListener starts, reading and updating that
 * listener's expanded and animationDirection fields. An upward slide dims the image and shows the
 * close button as it starts, and a downward slide clears expanded as it starts. At the end the
 * primary button is pinned in place through its bottomMargin, and after a downward slide the image
 * is restored and the close button hidden.
 */
package jp.b.a;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * コンテンツイメージのクリックでボタンをスライドさせるアニメーションのリスナです。
 */
class SlideAnimationListener implements Animation.AnimationListener {

	/** ボタンオブジェクト */
	private final Button primaryButton;

	/** ボタンの下位置 */
	private final int bottomMargin;

	/** 広告のイメージが設定されたImageViewオブジェクト */
	private final ImageView contentView;

	/** 閉じるボタン */
	private final Button closeButton;

	/** SlideClickListenerのインスタンス */
	final SlideClickListener clickListener;

	/**
	 * コンストラクタです。
	 * @param slideClickListener SlideClickListenerのインスタンス
	 * @param btn ボタンのオブジェクト
	 * @param margin ボタンの位置
	 * @param img 広告のイメージが設定されたImageViewオブジェクト
	 * @param closeBtn 閉じるボタン
	 */
	SlideAnimationListener(SlideClickListener slideClickListener,
			Button btn, int margin, ImageView img, Button closeBtn) {
		this.clickListener = slideClickListener;
		this.primaryButton = btn;
		this.bottomMargin = margin;
		this.contentView = img;
		this.closeButton = closeBtn;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// アニメーションを外し、移動後の位置をレイアウトに反映する
		FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) primaryButton
				.getLayoutParams();
		// fillAfter only keeps the drawing moved. Setting the margin and removing the animation
		// moves the real layout, so taps land where the button appears.
		llp.bottomMargin = bottomMargin;
		primaryButton.setAnimation(null);
		primaryButton.setLayoutParams(llp);
		if (clickListener.animationDirection > 0) {
			clickListener.expanded = true;
		} else if (clickListener.animationDirection < 0) {
			// ImageView.setAlpha(int) takes 0–255. 255 is opaque, and the 100 set when an upward
			// slide starts is about 40%.
			contentView.setAlpha(255);
			closeButton.setVisibility(View.INVISIBLE);
		}
		clickListener.animationDirection = 0;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		// 閉じるボタンを先に表示しておく。
		if (clickListener.animationDirection > 0) {
			contentView.setAlpha(100);
			closeButton.setVisibility(View.VISIBLE);
		} else if (clickListener.animationDirection < 0) {
			clickListener.expanded = false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// NOP
	}
}
