/*
 * Handles taps on the ad image by sliding the primary button. For ON_DEMAND each tap toggles the
 * button: it slides up until its bottom meets the image's bottom, uncovering the close button
 * beneath, or slides back down to the close button's bottom. SlideAnimationListener then fixes the
 * new position and updates the expanded and animationDirection state it shares with this class.
 * Other timings get a short out-and-back nudge that changes no state.
 */
package jp.b.a;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import jp.b.a.AdManager.DisplayTiming;

/** コンテンツイメージの「クリック」を処理してスライド効果をつけるためのリスナです。 */
class SlideClickListener implements View.OnClickListener {
	/** 広告のイメージが設定されたImageViewオブジェクト */
	private final ImageView contentView;
	/** アプリを開くボタンオブジェクト */
	private final Button primaryButton;
	/** ダイアログを閉じるボタンオブジェクト */
	private final Button closeButton;
	/** ダイアログ種別 */
	private final DisplayTiming timing;
	/** クリック状態のフラグ（クリック済：true, クリックされていない：false） */
	boolean expanded;
	/** AnimationListener */
	Animation.AnimationListener animationListener;
	/** アニメーションの方向（アニメーション無し：0, スライドアップ：1, スライドダウン：-1） */
	int animationDirection;
	/** DefaultDialogFactory */
	final DefaultDialogFactory factory;

	/**
	 * コンストラクタです。
	 * @param factory DefaultDialogFactoryオブジェクト
	 * @param contentView 広告のイメージが設定されたImageViewオブジェクト
	 * @param primaryButton アプリを開くボタンオブジェクト
	 * @param closeButton ダイアログを閉じるボタンオブジェクト
	 * @param timing ダイアログ種別
	 */
	SlideClickListener(DefaultDialogFactory factory,
			ImageView contentView, Button primaryButton, Button closeButton, DisplayTiming timing) {
		this.factory = factory;
		this.contentView = contentView;
		this.primaryButton = primaryButton;
		this.closeButton = closeButton;
		this.timing = timing;
		this.expanded = false;
		this.animationListener = null;
		this.animationDirection = 0;
	}

	@Override
	public void onClick(View view) {
		if (AppConfig.logLevel > 0)
			Log.v("aid", "view clicked:" + view);
		// The slide runs on the button: a tap during it ends it first, and its own end callback,
		// which cancel would post after the next slide has started, is taken off.
		Animation m = primaryButton.getAnimation();
		if (m != null) {
			if (animationListener != null)
				animationListener.onAnimationEnd(m);
			m.setAnimationListener(null);
			m.cancel();
		}
		int startBottom = primaryButton.getBottom();
		// Only the ON_DEMAND branch attaches the listener that can set expanded. Other timings
		// therefore always take the image branch and never read closeButton, which is null for
		// them.
		boolean isExpand = !expanded;
		int finalBottom;
		// The move is measured in button heights because the animation is RELATIVE_TO_SELF. A
		// button bottom of 397, an image bottom of 338 and a height of 54 give (338 − 397) / 54 ≈
		// −1.09, which is upward.
		if (isExpand) {
			finalBottom = contentView.getBottom();
		} else {
			finalBottom = closeButton.getBottom();
		}
		// ボタンの高さを単位とした移動量
		float travel = (finalBottom - startBottom)
				/ (float) primaryButton.getHeight();
		// アニメーション生成とリスナー設定
		TranslateAnimation translate = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, travel);
		translate.setInterpolator(new DecelerateInterpolator());
		translate.setDuration(700);
		if (DisplayTiming.ON_DEMAND.equals(timing)) {
			assert closeButton != null : "ON_DEMAND dialog must have closeButton";
			// This is the margin the button keeps after the slide. It is the close button's bottom
			// minus the image's bottom when expanding, for example 397 − 338 = 59, and 0 when
			// returning to the close button's bottom.
			final int yTravel = closeButton.getBottom() - finalBottom;
			animationListener = new SlideAnimationListener(this, primaryButton,
					yTravel, contentView, closeButton);
			translate.setAnimationListener(animationListener);
			translate.setFillAfter(true);
			// The direction comes from the state before the slide: collapsed gives 1 (up) and
			// expanded gives −1 (down).
			animationDirection = expanded ? -1 : 1;
		} else {
			// 元へ戻る
			translate.setRepeatMode(Animation.REVERSE);
			// 往復として１回と定義
			translate.setRepeatCount(1);
			// This replaces the 700 ms set above. With one reversed repeat, the whole out-and-back
			// takes 700 ms.
			translate.setDuration(350);
		}
		if (AppConfig.logLevel > 0)
			Log.v("aid", "dlButton:" + primaryButton);
		if (AppConfig.logLevel > 0)
			Log.v("aid", "translating:" + translate);
		translate.setStartOffset(1);
		primaryButton.startAnimation(translate);
	}

}
