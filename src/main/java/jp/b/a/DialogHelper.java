/*
 * Builds a full-screen dialog showing the featured-apps web page: a top bar with a back button, a
 * centred title and an invisible spacer, above a WebView that fills the rest. The page URL is
 * AppConfig.altServiceUrl with its {%M} and {%U} tokens replaced by the media code and the user
 * id. The back button is drawn by StrokedShapeDrawable as an arrow-shaped gradient with an inset
 * outline, and a red version replaces it while pressed.
 */
package jp.b.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.graphics.drawable.shapes.Shape;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

/**
 * 広告サービスを活用するための ダイアログ補助機能を提供します。
 * 
 */
class DialogHelper {

	/**
	 * WebView に紹介アプリのページを表示するダイアログを生成します。
	 * 戻るボタンでダイアログを閉じます。
	 * 
	 * @param activity 属するアクティビティ
	 * @param mediaCode サービスの媒体ID
	 * @param userId サービスの端末ユーザーID
	 * @return ダイアログが生成されます
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static Dialog createFeaturedDialog(final Activity activity,
			final String mediaCode, final String userId) {
		final Dialog d = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar);

		Display disp = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);

		// The bar is 50 density-independent pixels tall, which is 75 pixels at density 1.5.
		int titleHeight = (int) (50 * metrics.density);

		LinearLayout container = new LinearLayout(activity);
		container.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		container.setOrientation(LinearLayout.VERTICAL);

		LinearLayout top = new LinearLayout(activity);
		top.setBackgroundDrawable(createTopBarBackground());

		Button backButton = new Button(activity);
		backButton.setText(Messages.getMessage("Back"));
		backButton.setTextColor(0xFFFFFFFF);
		int backMargin = (int) (36 * metrics.density);
		backButton.setBackgroundDrawable(createBackButtonBackground(metrics));
		// The bar is split 1:3:1 by weight into back button, title and an invisible spacer. The
		// spacer has the button's weight, which keeps the title centred. The button is 36 dp tall
		// and centred vertically.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, backMargin, 1);
		lp.gravity = Gravity.CENTER_VERTICAL;
		top.addView(backButton, lp);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() closes the dialog and notifies any cancel listener, which is what the
				// system back key does on a cancelable Dialog.
				d.cancel();
			}
		});

		TextView tv = new TextView(activity);
		tv.setText(Messages.getMessage("Featured Apps Today"));
		tv.setTextColor(0xFFFFFFFF);
		tv.setGravity(Gravity.CENTER);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 3);
		lp.gravity = Gravity.CENTER_VERTICAL;
		top.addView(tv, lp);

		// Balance backbutton
		View balance = new View(activity);
		balance.setVisibility(View.INVISIBLE);
		lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		top.addView(balance, lp);

		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				titleHeight);
		lp.gravity = Gravity.CENTER;
		top.setLayoutParams(lp);

		container.addView(top);

		final WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(false);
    
		// A height of 0 with weight 1 gives the WebView all the height left under the bar.
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1);
		container.addView(webView, lp);

		d.setContentView(container);
		String url = AppConfig.altServiceUrl;
		// A null user becomes a placeholder. mediaCode is not replaced this way and must be
		// non-null, since String.replace throws on a null replacement.
		String user = userId == null ? "_unknown_" : userId;
		// Every occurrence of each token is replaced. With mediaCode "m1" and a null user,
		// "m={%M}&u={%U}" becomes "m=m1&u=_unknown_".
		final String pageUrl = url.replace("{%M}", mediaCode).replace("{%U}", user);
		// The load is posted to the view's queue, so it runs on the UI thread after this method
		// has returned rather than while the dialog is being built.
		webView.post(new Runnable() {
			public void run() {
				webView.loadUrl(pageUrl);
			}
		});
		return d;
	}

	private static Drawable createTopBarBackground() {
		GradientDrawable normal = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] {0xFF303030, 0xFF000000 });
		normal.setShape(GradientDrawable.RECTANGLE);
		return normal;
	}

	/**
	 * Two enabled states: a grey arrow normally and a red one while pressed, both with a 4 dp
	 * stroke.
	 */
	private static Drawable createBackButtonBackground(DisplayMetrics metrics) {
	    StateListDrawable d = new StateListDrawable();
	    StrokedShapeDrawable normal = new StrokedShapeDrawable(0xFF555555,
				4f * metrics.density, new int[]{0xFF303030, 0xFF101010},
						true);
        d.addState(new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed }, normal);

        StrokedShapeDrawable pressed = new StrokedShapeDrawable(0xFFFF6666,
        		4f * metrics.density, new int[]{0xFFFF0000, 0xFF990000}, true);
        d.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed }, pressed);

        return d;
	}

    /**
	 * ダイアログの戻るボタンを描画する ShapeDrawable です。
	 */
	static class StrokedShapeDrawable extends ShapeDrawable {
        /**
         * The outline paint is copied from the fill paint and switched to a round-joined stroke;
         * the fill paint itself then gets the gradient.
         */
        private final Paint strokePaint;

		/**
		 * ダイアログの戻るボタンを初期化します。
		 * @param strokeColor ストロークの色
		 * @param strokeWidth ストロークの幅
		 * @param fromTo グラデーションの色
		 * @param backwards 矢印の向き（true: 左向き）
		 */
	    public StrokedShapeDrawable(int strokeColor, float strokeWidth, int[] fromTo, boolean backwards) {
	        super(createArrowShape(backwards));
	        Paint backPaint = this.getPaint();
	        strokePaint = new Paint(backPaint);
	        strokePaint.setStyle(Paint.Style.STROKE);
	        strokePaint.setStrokeJoin(Paint.Join.ROUND);
	        strokePaint.setStrokeWidth(strokeWidth);
	        strokePaint.setColor(strokeColor);
	        // The gradient runs from y 0 to 500, which is the height of the arrow's 1200 by 500
	        // path space that PathShape scales to the bounds.
	        backPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, 500.0f, fromTo,
	        		null, Shader.TileMode.CLAMP));
	    }

	    @Override
	    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
	        float strokeWidth = strokePaint.getStrokeWidth();

	        // Each draw resizes the shape to the clip bounds and then fills it with the gradient
	        // paint.
	        shape.resize(canvas.getClipBounds().right, canvas.getClipBounds().bottom);
	        shape.draw(canvas, paint);

        	// ストローク幅の半分だけ内側に縮めて枠線を描画
        	Matrix matrix = new Matrix();
        	// A stroke is centred on the path, so half of it would fall outside the bounds.
        	// Mapping the shape onto a rect inset by half the width keeps the whole stroke inside.
        	// At density 1.5 the width is 6, so the outline is drawn 3 pixels in on every side.
        	matrix.setRectToRect(
		new RectF(0.0f, 0.0f, canvas.getClipBounds().right, canvas.getClipBounds().bottom),
		new RectF(strokeWidth / 2.0f, strokeWidth / 2.0f, canvas.getClipBounds().right - strokeWidth / 2.0f,
			canvas.getClipBounds().bottom - strokeWidth / 2.0f), Matrix.ScaleToFit.FILL);
	        canvas.concat(matrix);
        	shape.draw(canvas, strokePaint);
	    }

		/**
		 * 戻るボタンの矢印形状を生成します。
		 * 
		 * @param backwards 矢印の向き（true: 左向き）
		 * @return 生成された形状
		 */
		private static Shape createArrowShape(boolean backwards) {
			// The outline lives in a 1200 by 500 space. When backwards is true, the body runs from
			// x 200 to 1000 between y 10 and 500, with the tip at (10, 250) pointing left.
			// Otherwise each x becomes 1200 − x, so the tip is at (1190, 250) and points right.
			Path p = new Path();
			int offset = backwards ? 0 : 1200;
			int factor = backwards ? 1 : -1;
			p.moveTo(factor * 200 + offset, 10f);
			p.lineTo(factor * 1000 + offset, 10f);
			p.lineTo(factor * 1000 + offset, 500f);
			p.lineTo(factor * 200 + offset, 500f);
			p.lineTo(factor * 10 + offset, 250f);
			p.close();
			return new PathShape(p, 1200f, 500f);
		}
	}
}
