/*
 * Builds the ad dialog for an AdManager: a translucent overlay that centres a dark panel holding a
 * logo row, a frame with the ad image over a primary button, and extra controls chosen by display
 * timing. ON_DEMAND adds a close icon and a hidden close button, which a tap on the image reveals
 * through SlideClickListener; ON_EXIT adds a quit button and a cancel button. Every size comes
 * from a fixed 332-pixel-wide design, scaled by one factor fitted to the screen. Clicks go back to
 * AdManager as accept, cancel or exit, each with the dialog and the clicked view.
 */
package jp.b.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

import jp.b.a.AdManager.DisplayTiming;

/** Dialog Box for Ad */
class DefaultDialogFactory implements DialogFactory {
	/** デバッグレベルを定数としてセット */
	private static final int debugLevel = AppConfig.debug;

	/**
	 * ダイアログを生成し、選択肢ボタンの「クリック」を処理するリスナーをセットします。
	 * 
	 * @param adManager
	 *            親となるAdManager
	 * @param timingType
	 *            ダイアログ種別
	 * @return 生成したダイアログ
	 */
	@Override
	public Dialog createDialog(final AdManager adManager,
			final AdManager.DisplayTiming timingType) {
		Activity activity = adManager.getActivity();
		final Dialog d = new Dialog(activity,
				android.R.style.Theme_Translucent_NoTitleBar);
		// 全画面のコンテナ
		final LinearLayout container = new LinearLayout(activity);
		container.setGravity(Gravity.CENTER);
		container.setBackgroundColor(getOverlayColor());
		container.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		// スクリーンサイズに従う
		Display disp = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);

		// 9-patchの調整幅を除外
		int origScaleFactor = 20;
		// タイトル分を除外
		int origExtraHeight = 30;
		// 画像合成済の寸法
		int dialogWidth = 332;
		// Design height before scaling: 342 for ON_DEMAND and 386 for every other timing.
		int dialogHeight = timingType == AdManager.DisplayTiming.ON_DEMAND ? 342
				: 386;
		// Space left for the dialog is the screen less 20 density-independent pixels of width and
		// 30 of height. For example, a 480 by 800 screen at density 1.5 gives 450 by 755.
		int maxWidth = metrics.widthPixels - (int) (origScaleFactor * metrics.density);
		int maxHeight = metrics.heightPixels - (int) (origExtraHeight * metrics.density);
 
		// The smaller of the two ratios scales every size, so the design fits both ways.
		// Continuing the example for ON_DEMAND: 450/332 ≈ 1.355 and 755/342 ≈ 2.21, so factor ≈
		// 1.355.
		float wFactor = maxWidth / (float) dialogWidth;
		float hFactor = maxHeight / (float) dialogHeight;
		// 画面に収まる倍率
		float factor = hFactor > wFactor ? wFactor : hFactor;
		if(debugLevel > 0) Log.v("v", "wMaxFactor:" + wFactor + ", hMaxFactor:" + hFactor + ", inFactor:" + factor);
		// The compound assignment truncates to int, so 342 × 1.355 ≈ 463.5 becomes 463.
		dialogWidth *= factor;
		dialogHeight *= factor;

		// 画像左のマージン
		int panelMargin = (int) (16 * factor);

		// パネル下部マージン（タイトルボタン上の空き）
		int logoMarginB = (int) (4 * factor);
		// タイトルの横幅と、コンテンツ画像の横幅
		int buttonWidth = (int) (300 * factor);
		// With factor 1.355 these give a 406-pixel width for the button and image, a 338-pixel
		// image height and a 54-pixel button height. The panel margin is 21, so titleHeight is 42.
		int scrollHeight = (int) (250 * factor);
		int buttonHeight = (int) (40 * factor);
		int titleHeight = panelMargin * 2;
		// setTextSize(float) takes scaled pixels, so dividing by density makes the text about 40%
		// of the button height at the default font scale: 54 × 0.4 / 1.5 = 14.4.
		float fontSize = buttonHeight * 0.4f / metrics.density;

		// パネル
		LinearLayout panel = new LinearLayout(activity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(getPanelColor());
		panel.setLayoutParams(new LayoutParams(dialogWidth, dialogHeight));
		panel.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		// ロゴとダイアログを閉じるボタンを含むレイアウト
		RelativeLayout canvas = new RelativeLayout(activity);
		canvas.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, titleHeight));
		if(debugLevel > 0) canvas.setBackgroundColor(0x9900FF00);

		// ロゴイメージ
		ImageView logo = new ImageView(activity);
		// The logo is a quarter of the button width and keeps the 224:30 aspect of logo.png. The
		// integer math divides first, so a 406-pixel button gives a 101 by 13 logo.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(buttonWidth / 4, buttonWidth / 4 * 30 / 224);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp.leftMargin = panelMargin;
		lp.bottomMargin = logoMarginB;
		if(debugLevel > 0) logo.setBackgroundColor(0x99FFFF00);
		logo.setLayoutParams(lp);
		logo.setImageBitmap(getLogoImage());

		// closeボタン
		final ImageView closeBox;
		// One listener serves the close icon, the hidden close button and the cancel button, and
		// each reports a cancel to AdManager with this dialog.
		View.OnClickListener closeClick = new View.OnClickListener() {
			public void onClick(View view) {
				adManager.onCancelClick(d, view);
			}
		};
		// Only ON_DEMAND dialogs get the close icon. For other timings closeBox stays null and is
		// skipped when the tree is built.
		if (timingType != AdManager.DisplayTiming.ON_DEMAND) {
			closeBox = null;
		} else {
			closeBox = new ImageView(activity);
			int boxSize = titleHeight * 4 / 5;
			lp = new RelativeLayout.LayoutParams(boxSize, boxSize);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			// These offsets centre the icon on a point panelMargin in from the right and bottom
			// edges. titleHeight is twice panelMargin, so boxSize is 1.6 margins and the offset is
			// never negative: a margin of 21 gives a 33-pixel box and offsets of 5.
			lp.rightMargin = panelMargin - boxSize / 2;
			lp.bottomMargin = panelMargin - boxSize / 2;
			closeBox.setLayoutParams(lp);
			closeBox.setImageBitmap(getCloseImage());
			closeBox.setOnClickListener(closeClick);
			if (debugLevel > 0)
				closeBox.setBackgroundColor(0x990000CC);
		}

		// アプリを開くボタン
		Button dlButton = new Button(activity);
		// The primary button sits at the bottom of the ad frame, below the image.
		// SlideClickListener moves it and SlideAnimationListener rewrites its bottomMargin, so it
		// must keep FrameLayout.LayoutParams.
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
		flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		dlButton.setLayoutParams(flp);
		dlButton.setText(getCheckNowText(adManager, timingType));
		dlButton.setTextSize(fontSize);
		dlButton.setBackgroundDrawable(getButtonBackground());
		dlButton.setTextColor(getButtonTextColor());
		dlButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				adManager.onAcceptClick(d, view);
			}
		});

		// ダイアログを閉じるボタン
		Button closeButton;
		// Only ON_DEMAND gets a close button. It starts invisible in the same spot as the primary
		// button and becomes visible when a tap on the image slides the primary button away.
		if (timingType != AdManager.DisplayTiming.ON_DEMAND) {
			closeButton = null;
		} else {
			closeButton = new Button(activity);
			flp = new FrameLayout.LayoutParams(buttonWidth, buttonHeight);
			flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			closeButton.setLayoutParams(flp);
			closeButton.setText(getCloseText(adManager, timingType));
			closeButton.setTextSize(fontSize);
			closeButton.setBackgroundDrawable(getSecondaryButtonBackground());
			closeButton.setTextColor(getTextColorDark());
			closeButton.setVisibility(View.INVISIBLE);
			closeButton.setOnClickListener(closeClick);
		}

		// 広告コンテンツイメージのスクロールエリア
		AdImage orgImg = adManager.getContent();
		ImageView adPage;
		if (orgImg == null) {
			adPage = new ImageView(activity);
			adPage.setImageBitmap(getRandomBannerImage());
		} else {
			// 複数フレームの場合はアニメーション表示
			adPage = new ImageView(activity);
			if (orgImg.getCount() > 1) {
				final AnimationDrawable animation = buildFrameAnimation(
						orgImg, activity);
				adPage.setImageDrawable(animation);
				animation.setOneShot(false);
				// ビューに取り付けられた後でアニメーションを開始
				adPage.post(new Runnable() {
					public void run() {
						animation.start();
					}
				});
				if (debugLevel > 0)
					adPage.setBackgroundColor(0xFF0000FF);
			} else {
				adPage = new ImageView(activity);
				Bitmap bitmap = orgImg.getImage(0);
				adPage.setImageBitmap(bitmap);
			}
		}
		if (AppConfig.logLevel > 0)
			Log.v("aid", "contentView:" + adPage);
		// The image takes the button width and the scroll height from the top of the frame, which
		// leaves buttonHeight + logoMarginB below it for the button.
		flp = new FrameLayout.LayoutParams(buttonWidth, scrollHeight);
		flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		adPage.setLayoutParams(flp);

		// コンテンツイメージに対するクリックリスナー
		View.OnClickListener clickListener = createClickListener(
				timingType, dlButton, adPage, closeButton);
		if (AppConfig.logLevel > 0)
			Log.v("aid", "clickListener:" + clickListener);
		adPage.setOnClickListener(clickListener);
		adPage.setClickable(true);

		// スクロールエリアフレーム
		FrameLayout adFrame = new FrameLayout(activity);
		// The frame height is image + button + gap, for example 338 + 54 + 5 = 397 at factor
		// 1.355.
		adFrame.setLayoutParams(new LayoutParams(buttonWidth, scrollHeight + buttonHeight + logoMarginB));
		if(debugLevel > 0) adFrame.setBackgroundColor(0x88FF0000);

		// アプリを終了する／キャンセルボタン
		LinearLayout exitLayout = null;
		Button quitAppButton = null;
		Button cancelButton = null;
		// Only ON_EXIT adds a row below the frame with quit and cancel buttons. Each has weight
		// 0.5, so they split the row's buttonWidth, with a gap of logoMarginB made of half a
		// margin on each side.
		if (timingType == AdManager.DisplayTiming.ON_EXIT) {
			// 下のボタンだけを表示
			exitLayout = new LinearLayout(activity);
			LayoutParams llp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			llp.gravity = Gravity.CENTER;
			llp.width = buttonWidth;
			llp.setMargins(0, logoMarginB, 0, 0);
			exitLayout.setLayoutParams(llp);

			// アプリを終了するボタン
			quitAppButton = new Button(activity);
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, buttonHeight);
			buttonParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
			buttonParams.rightMargin = logoMarginB / 2;
			buttonParams.weight = 0.5f;
			quitAppButton.setLayoutParams(buttonParams);
			quitAppButton.setText(getQuitText(adManager, timingType));
			quitAppButton.setTextSize(fontSize);
			quitAppButton.setBackgroundDrawable(getSecondaryButtonBackground());
			quitAppButton.setTextColor(getTextColorDark());
			quitAppButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					adManager.onExitClick(d, view);
				}
			});

			// cancelボタン
			cancelButton = new Button(activity);
			buttonParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, buttonHeight);
			buttonParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
			buttonParams.leftMargin = logoMarginB / 2;
			buttonParams.weight = 0.5f;
			cancelButton.setLayoutParams(buttonParams);
			cancelButton.setText(getCancelText(adManager, timingType));
			cancelButton.setTextSize(fontSize);
			cancelButton.setBackgroundDrawable(getSecondaryButtonBackground());
			cancelButton.setTextColor(getTextColorDark());
			cancelButton.setOnClickListener(closeClick);
		}

		// The resulting tree: container holds panel. Panel holds the title row (logo and optional
		// close icon), the ad frame (optional close button, image, primary button) and, for
		// ON_EXIT, the quit/cancel row.
		d.setContentView(container);
		container.addView(panel);
		panel.addView(canvas);
		canvas.addView(logo);
		if (closeBox != null)
			canvas.addView(closeBox);
		panel.addView(adFrame);
		adFrame.addView(adPage);
		adFrame.addView(dlButton);
		if(closeButton != null) {
			// Index 0 puts the close button first, so FrameLayout draws it beneath the image and
			// the primary button.
			adFrame.addView(closeButton, 0);
		}
		if(exitLayout != null) {
			panel.addView(exitLayout);
		}
		// quitAppButton and cancelButton are created in the same branch as exitLayout, so
		// exitLayout is non-null whenever either of them is.
		if(quitAppButton != null) {
			exitLayout.addView(quitAppButton);
		}
		if(cancelButton != null) {
			exitLayout.addView(cancelButton);
		}

		return d;
	}

	/**
	 * Adds one frame for each image of the ad content. Each frame lasts for the delay AdImage
	 * gives at that index, which AnimationDrawable treats as milliseconds.
	 */
	private AnimationDrawable buildFrameAnimation(AdImage orgImg,
			Activity activity) {
		AnimationDrawable animation = new AnimationDrawable();
		Resources res = activity.getResources();
		int size = orgImg.getCount();
		for (int index = 0; index < size; index++) {
			Bitmap bmp = orgImg.getImage(index);
			int duration = orgImg.getDelay(index);
			animation.addFrame(new BitmapDrawable(res, bmp), duration);
		}
		return animation;
	}

	/** コンテンツイメージに関する「クリック」を処理するリスナー。モードに従いスライド効果をつけます。 */
	private View.OnClickListener createClickListener(
			final AdManager.DisplayTiming timingType,
			final Button dlButton, final ImageView contentView, final Button closeButton) {
		return new SlideClickListener(this, contentView, dlButton, closeButton, timingType);
	}

	/**
	 * Three states, matched in order: enabled and not pressed draws fromTo, enabled and pressed
	 * draws toFrom, and disabled and not pressed draws fromTo at alpha 127, about half. Each is a
	 * vertical gradient rectangle with a 1-pixel grey border.
	 */
	private Drawable createButtonBackground(int[] fromTo, int[] toFrom) {
		StateListDrawable d = new StateListDrawable();

		// 通常
		GradientDrawable normal = new GradientDrawable(Orientation.TOP_BOTTOM,
				fromTo);
		normal.setShape(GradientDrawable.RECTANGLE);
		normal.setCornerRadius(3f);
		normal.setStroke(1, 0xFF666666);
		normal.setCornerRadius(6f);
		d.addState(new int[] { android.R.attr.state_enabled,
				-android.R.attr.state_pressed }, normal);

		// 押下時
		GradientDrawable pressed = new GradientDrawable(Orientation.TOP_BOTTOM,
				toFrom);
		pressed.setShape(GradientDrawable.RECTANGLE);
		pressed.setCornerRadius(3f);
		pressed.setStroke(1, 0xFF666666);
		pressed.setCornerRadius(6f);
		d.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_pressed }, pressed);

		// 通常の-半透明
		GradientDrawable disabled = new GradientDrawable(Orientation.TOP_BOTTOM,
				fromTo);
		disabled.setShape(GradientDrawable.RECTANGLE);
		disabled.setCornerRadius(3f);
		disabled.setStroke(1, 0xFF666666);
		disabled.setCornerRadius(6f);
		disabled.setAlpha(127);
		d.addState(new int[] { -android.R.attr.state_enabled,
				-android.R.attr.state_pressed }, disabled);

		return d;
	}

	/** 明るめのボタンの文字色 */
	private int getTextColorDark() {
		return 0xFF000000;
	}

	/** 明るめの二次ボタン背景 */
	private Drawable getSecondaryButtonBackground() {
		// light grey background for secondary buttons e.g. close button
		return createButtonBackground(new int[] { 0xFFFFFFFF, 0xFFAAAAAA,
				0xFFFFFFFF }, new int[] { 0xFF444444, 0xFFFFFFFF, 0xFFAAAAAA });
	}

	/**
	 * ボタンの文字色を定義します。
	 * 
	 * @return 文字色
	 */
	protected int getButtonTextColor() {
		return 0xFFFFFFFF;
	}

	/**
	 * ボタンの背景をグラデーションによる背景として定義します
	 * 
	 * @return グラデーションによる背景
	 */
	protected Drawable getButtonBackground() {
		// A green gradient: the normal state runs light-dark-light, and the pressed state starts
		// darker.
		return createButtonBackground(new int[] { 0xFF6DB80D, 0xFF3A8218,
				0xFF6DB80D }, new int[] { 0xFF326002, 0xFF6DB80D, 0xFF3A8218 });
	}

	/**
	 * 時刻に応じてバナー画像をランダムに選んで読み込みます。
	 * 
	 * @return 選ばれたバナー画像
	 */
	private Bitmap getRandomBannerImage() {
		// The banner is picked by whole seconds since the epoch modulo three, so the choice
		// changes from one second to the next: 1000 s gives index 1.
		int time = (int) (System.currentTimeMillis() / 1000);
		String[] imgs = new String[] { "SDK_smartc_01.jpg",
				"SDK_smartc_02.jpg", "SDK_smartc_03.jpg", };
		String name = imgs[time % imgs.length];
		// Width and target width are equal, so the sample size is w / w = 1 and the banner is
		// decoded at full resolution.
		int w = AdManager.maxImageWidth;
		int h = AdManager.maxImageHeight;
		return loadBitmap(name, w, h, w, h);
	}

	/**
	 * ロゴアイコンを読み込みます。
	 * 
	 * @return ロゴアイコンビットマップ
	 */
	private Bitmap getLogoImage() {
		// ロゴ幅224を1/2と保証
		return loadBitmap("logo.png", 224, 30, 112, 15);
	}

	/**
	 * ×アイコンを読み込みます。
	 * 
	 * @return ×アイコンビットマップ
	 */
	private Bitmap getCloseImage() {
		// 40 / 20 gives a sample size of 2, which halves the 40-pixel icon to 20.
		return loadBitmap("close.png", 40, 40, 20, 20);
	}

	/**
	 * 指定のパラメータによって画像を当該クラスに埋め込みファイル領域から読み込みます。
	 * 
	 * @param rsrcName
	 *            取得元rsrcのファイル名
	 * @param w
	 *            最大幅
	 * @param h
	 *            最大高さ
	 * @param ow
	 *            スケーリング後の目標幅
	 * @param oh
	 *            スケーリング後の目標高さ
	 * @return 変換された画像のビットマップ
	 */
	private Bitmap loadBitmap(String rsrcName, int w, int h, int ow, int oh) {
		// The name is resolved against the package of getClass(), so a subclass in another package
		// looks for its own copy.
		InputStream is = getClass().getResourceAsStream(rsrcName);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.outHeight = oh;
		options.outWidth = ow;
		// The out fields are only outputs: the sample size is what brings w down to ow.
		options.inSampleSize = w / ow;
		// Sample sizes are 224 / 112 = 2 for the logo, 40 / 20 = 2 for the close icon and 1 for
		// the banner. decodeStream returns null for a missing or undecodable resource, and the
		// ImageView then receives that null.
		Bitmap bm = BitmapFactory.decodeStream(is, new Rect(0, 0, w, h),
				options);
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
		}
		return bm;
	}

	/**
	 * パネルの背景色を定義します。
	 * 
	 * @return 背景色
	 */
	public int getPanelColor() {
		return 0xFF151515;
	}

	/**
	 * ダイアログの背景色を定義します。
	 * 
	 * @return 背景色
	 */
	public int getOverlayColor() {
		// An alpha of 0x88 over black gives a roughly half-transparent dimming behind the panel.
		return 0x88000000;
	}

	/**
	 * キャンセルボタンの文字を返します。
	 * @param adManager AdManager
	 * @param timingType ダイアログの種類
	 * @return キャンセルボタンの文字
	 */
	public String getCancelText(AdManager adManager, DisplayTiming timingType) {
		return Messages.getMessage("Cancel");
	}

	/**
	 * アプリを終了する ボタンの文字を返します。
	 * @param adManager AdManager
	 * @param timingType ダイアログの種類
	 * @return アプリを終了する ボタンの文字
	 */
	public String getQuitText(AdManager adManager, DisplayTiming timingType) {
		return Messages.getMessage("Quit App");
	}

	/**
	 * 閉じるボタンの文字を返します。
	 * @param adManager AdManager
	 * @param timingType ダイアログの種類
	 * @return 閉じるボタンの文字
	 */
	public String getCloseText(AdManager adManager, DisplayTiming timingType) {
		return Messages.getMessage("Close");
	}

	/**
	 * アプリを開くボタンの文字を返します。
	 * @param adManager AdManager
	 * @param timingType ダイアログの種類
	 * @return アプリを開くボタンの文字
	 */
	public String getCheckNowText(AdManager adManager, DisplayTiming timingType) {
		// Null content, a null title or an empty title all fall back to the localized "Check Now"
		// message.
		AdImage adImage = adManager.getContent();
		
		/* テキスト部が封入されていれば「いますぐチェック」に替えて表示します */
		if (adImage != null) {
			String title = adImage.getTitle();
			if(title != null && title.length() > 0) return title;
		}
		
		// 「アプリを開く」
		return Messages.getMessage("Check Now");
	}
}
