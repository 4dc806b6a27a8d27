/*
 * Places ADG ad banners over a game's view tree and drives them through the host activity's
 * lifecycle. A process-wide singleton keeps the activity, a parent RelativeLayout and a list of
 * AdBanner objects, all set up by init. createBanner builds each banner on the UI thread, scales
 * it against a reference resolution and pins it, hidden, to an edge, corner or the centre of that
 * parent. showBanner and hideBanner change visibility by id, and onPause and onResume stop and
 * restart loading. onDestroy tears the ad views down and clears the initialized flag, so the next
 * init can take a new activity.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalreza.common.Dip;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdBannerManager{

    /**
     * One ad slot: an ADG view inside its own RelativeLayout wrapper, scaled to keep a fixed share
     * of the screen. Its listener turns Facebook NativeAd responses into a hand-built layout. The
     * wrapper starts invisible; the manager attaches it to the shared parent and changes its
     * visibility.
     */
    class AdBanner {
        private RelativeLayout container;
        private ADG adView;
        private float fontScale;
        private float marginDp;
        private float adWidthDp;
        private float adHeightDp;
        private float refWidth;
        private float refHeight;
        private float screenWidth;
        private float screenHeight;
        private int bannerId;
        /**
         * Set by pause and cleared by resume; the failure callback reads it, so a failed load does
         * not restart an ad view that the activity has stopped.
         */
        private boolean paused = false;

        /**
         * Creates views, so it must run on the UI thread; createBanner calls it from inside
         * runOnUiThread.
         */
        AdBanner(final Activity activity, String locationId, int bannerId, float fontScale, float marginDp, final float adWidthDp, final float adHeightDp,
                 final float refWidth, final float refHeight, final float screenWidth, final float screenHeight,
                 boolean usePartsResponse) {
            this.bannerId = bannerId;
            this.fontScale = fontScale;
            this.marginDp = marginDp;
            this.adWidthDp = adWidthDp;
            this.adHeightDp = adHeightDp;
            this.refWidth = refWidth;
            this.refHeight = refHeight;
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;

            adView = new ADG(activity);
            adView.setLocationId(locationId);
            // The frame is requested at the integer part of the given dp size; the casts drop any
            // fraction.
            adView.setAdFrameSize(ADG.AdFrameSize.FREE.setSize((int)adWidthDp, (int)adHeightDp));
            // Reload on visibility change and filler retry are switched off; restarts come from
            // the explicit start calls in resume and in the failure callback.
            adView.setReloadWithVisibilityChanged(false);
            adView.setFillerRetry(false);
            adView.setUsePartsResponse(usePartsResponse);
            adView.start();

            container = new RelativeLayout(activity);
            // Stays hidden until showBanner makes it visible; INVISIBLE still takes up layout
            // space, unlike GONE.
            container.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams lpAdView = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            float fScale;
            float fAdWidth = Dip.dipToPx(activity, (int)adWidthDp);
            float fAdHeight = Dip.dipToPx(activity, (int)adHeightDp);

            // Tall screens (height at least 1.5 times the width) scale by width and the rest scale
            // by height. The ad then takes the same share of that axis as twice its dp size takes
            // of the reference size. Example: ad 300x250 dp, reference 640x960, screen 1080x1920,
            // fAdWidth 900 px. The ratio is 1.78, so fScale = 300*2/640*1080/900 = 1.125, and the
            // ad spans 1012.5 of the 1080 px width.
            float ratio = screenHeight / screenWidth;
            if (ratio >= 1.5f)
            {
                fScale = adWidthDp * 2 / refWidth * screenWidth / fAdWidth;
            }
            else
            {
                fScale = adHeightDp * 2 / refHeight * screenHeight / fAdHeight;
            }

            // The layout size is the scaled pixel size truncated to int; in the example above the
            // width is (int)(1.125*900) = 1012.
            int iScaledWidth = (int)(fScale * fAdWidth);
            int iScaledHeight = (int)(fScale * fAdHeight);
            lpAdView.width = iScaledWidth;
            lpAdView.height = iScaledHeight;

            // Scaling is drawn around the view's pivot, which is its centre by default, while the
            // layout params above reserve the scaled size in the wrapper.
            adView.setScaleX(fScale);
            adView.setScaleY(fScale);

            // The offset is half the growth along each axis. In the example (1012-900)/2 = 56, and
            // setX moves the view 56*1.125 = 63 px.
            float fOffsetX = (iScaledWidth - fAdWidth) / 2;
            float fOffsetY = (iScaledHeight - fAdHeight) / 2;
            adView.setX(fOffsetX * fScale);
            adView.setY(fOffsetY * fScale);

            Log.d("AdsBannerAdGeneration", "Phone scaleFactor " + fScale + " scaledWidth " + iScaledWidth
                + " scaledHeight " + iScaledHeight + " offsetX " + fOffsetX + " offsetY " + fOffsetY);

            // Final copies let the anonymous listener reach the ad view and the scale factor;
            // scaleFactor also sizes every text and dp value in the native layout.
            final ADG adg = adView;
            final float scaleFactor = fScale;
            adView.setAdListener(new ADGListener() {
                @Override
                public void onReceiveAd() {
                    Log.d("AdsBannerAdGeneration", "onReceiveAd");
                }

                @Override
                public void onReceiveAd(Object obj) {
                    Log.d("AdsBannerAdGeneration", "onReceiveAd native ad");
                    // Only NativeAd responses are rendered; any other response object is ignored.
                    if (adg == null || !(obj instanceof NativeAd)) return;

                    final NativeAd nativeAd = (NativeAd) obj;
                    // The built frame is registered for taps, passed to the ADG view through
                    // delegateViewManagement and added to this banner's wrapper next to the ADG
                    // view.
                    FrameLayout nativeLayout = buildNativeView(nativeAd, activity);
                    nativeAd.registerViewForInteraction(nativeLayout); // タップを有効にする
                    adg.delegateViewManagement(nativeLayout);
                    LinearLayout.LayoutParams aparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    container.addView(nativeLayout, aparams);
                }

                @Override
                public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
                    Log.d("AdsBannerAdGeneration",
                            "onFailedToReceiveAd locationid["+adView.getLocationId()+"] code["+errorCode+"]");
                    // A missing connection or an exceeded limit gets no retry. Any other code
                    // calls start again at once unless the banner is paused.
                    switch (errorCode) {
                        case NEED_CONNECTION:
                        case EXCEED_LIMIT:
                            break;
                        default:
                            if (adg != null) {
                                if (!paused)
                                    adg.start();
                            }
                            break;
                    }
                }

                @Override
                public void onOpenUrl() {
                    Log.d("AdsBannerAdGeneration", "onOpenUrl");
                }

                // Builds the native view from the top down: a white outer frame and an inner frame
                // of the ad's scaled size hold a vertical stack. The stack has a header row (icon,
                // bold title, "Sponsored" label), a one-line body, a media area with the AdChoices
                // badge at its top right, and a bottom row with social context on the left and a
                // call-to-action label on the right. Every fixed size goes through toPx, so it
                // grows with scaleFactor just like the ADG view.
                private FrameLayout buildNativeView(NativeAd nativeAd, Context context) {
                    LinearLayout.LayoutParams lparams;
                    //全体を囲う白いビュー
                    FrameLayout frameLayout = new FrameLayout(context);
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    frameLayout.setBackgroundColor(Color.WHITE);

                    FrameLayout innerFrame = new FrameLayout(context);
                    // The inner frame uses the same dp size as the ad request, passed through
                    // toPx, so the stacked content gets the scaled banner's size.
                    innerFrame.setLayoutParams(new FrameLayout.LayoutParams(toPx(context, (int) adWidthDp), toPx(context, (int) adHeightDp)));

                    frameLayout.addView(innerFrame);

                    LinearLayout linearLayout = new LinearLayout(context);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    innerFrame.addView(linearLayout);

                    //アイコン画像を囲うビュー
                    LinearLayout topLayout = new LinearLayout(context);
                    lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPx(context,30));
                    topLayout.setLayoutParams(lparams);
                    topLayout.setOrientation(LinearLayout.HORIZONTAL);
                    topLayout.setGravity(Gravity.LEFT);
                    linearLayout.addView(topLayout);
                    //アイコン画像
                    ImageView imageView = new ImageView(context);
                    // The icon is fetched and set by the SDK helper; its slot is 30 dp wide before
                    // scaling.
                    NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), imageView);
                    lparams = new LinearLayout.LayoutParams(toPx(context,30), LinearLayout.LayoutParams.WRAP_CONTENT);
                    topLayout.addView(imageView, lparams);
                    //テキストとsocialContextを囲うビュー
                    LinearLayout textLayout = new LinearLayout(context);
                    lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    textLayout.setLayoutParams(lparams);
                    textLayout.setOrientation(LinearLayout.VERTICAL);
                    textLayout.setPadding(toPx(context,5),0,0,0);
                    topLayout.addView(textLayout);
                    //テキスト
                    LinearLayout txtTitleLayout = new LinearLayout(context);
                    lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, toPx(context,17));
                    txtTitleLayout.setLayoutParams(lparams);
                    TextView titleTextView = new TextView(context);
                    titleTextView.setTextColor(Color.BLACK);
                    // setTextSize(float) takes sp, so each label is its base size times
                    // scaleFactor; for example 10 sp becomes 11.25 sp at a factor of 1.125.
                    titleTextView.setTextSize(10 * scaleFactor);
                    titleTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    titleTextView.setPadding(0, 0, 0, toPx(context,3));
                    titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
                    applySingleLine(titleTextView);

                    titleTextView.setText(nativeAd.getAdTitle());
                    txtTitleLayout.addView(titleTextView);
                    textLayout.addView(txtTitleLayout);
                    //"Sponsored"ラベル
                    TextView socialTextView = new TextView(context);
                    socialTextView.setText("Sponsored");
                    socialTextView.setTextColor(Color.rgb(218, 218, 218));
                    socialTextView.setTextSize(9 * scaleFactor);
                    socialTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textLayout.addView(socialTextView);
                    //本文
                    TextView textView = new TextView(context);
                    lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPx(context,24));
                    textView.setLayoutParams(lparams);
                    textView.setTextSize(8 * scaleFactor);
                    textView.setTextColor(Color.rgb(218, 218, 218));
                    textView.setPadding(toPx(context,6), toPx(context,6), toPx(context,6), toPx(context,6));
                    applySingleLine(textView);
                    linearLayout.addView(textView);
                    textView.setText(nativeAd.getAdBody());
                    //画像
                    FrameLayout imageLayout = new FrameLayout(context);
                    // The media area is fixed at 300x156 dp before scaling, and the MediaView
                    // inside it asks for 157 dp of height.
                    imageLayout.setLayoutParams(new FrameLayout.LayoutParams( toPx(context,300), toPx(context,156)));
                    linearLayout.addView(imageLayout);
                    MediaView mediaView = new MediaView(context);
                    mediaView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mediaView.setNativeAd(nativeAd);
                    lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, toPx(context,157));
                    imageLayout.addView(mediaView, lparams);

                    //ボタン関係のビュー
                    LinearLayout botLayout = new LinearLayout(context);
                    lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    botLayout.setLayoutParams(lparams);
                    botLayout.setOrientation(LinearLayout.HORIZONTAL);
                    linearLayout.addView(botLayout);

                    LinearLayout leftLayout = new LinearLayout(context);
                    // The left and right halves share the bottom row equally, through a weight of
                    // 1 each.
                    leftLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
                    leftLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    botLayout.addView(leftLayout);
                    LinearLayout rightLayout = new LinearLayout(context);
                    rightLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1));
                    rightLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    botLayout.addView(rightLayout);

                    TextView subTitleTextView = new TextView(context);
                    subTitleTextView.setTextColor(Color.rgb(218, 218, 218));
                    subTitleTextView.setWidth(toPx(context, 130));
                    subTitleTextView.setTextSize(8 * scaleFactor);
                    subTitleTextView.setPadding(toPx(context,6), toPx(context,6), toPx(context,6), toPx(context,6));
                    applySingleLine(subTitleTextView);
                    // Social context may be null; an empty string is shown in that case.
                    CharSequence chars = "";
                    if (nativeAd.getAdSocialContext() != null) chars = nativeAd.getAdSocialContext();
                    subTitleTextView.setText(chars);

                    leftLayout.addView(subTitleTextView);
                    //CallToActionボタン
                    LinearLayout buttonLayout = new LinearLayout(context);
                    buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    buttonLayout.setGravity(Gravity.CENTER);
                    TextView buttonView = new TextView(context);
                    lparams = new LinearLayout.LayoutParams(toPx(context,130), toPx(context,25));
                    buttonView.setLayoutParams(lparams);
                    buttonView.setTextColor(Color.rgb(11, 144, 255));
                    buttonView.setTextSize(12 * scaleFactor);
                    buttonView.setBackgroundColor(Color.WHITE);
                    buttonView.setGravity(Gravity.CENTER);
                    // A rounded white background with a 3 px blue border replaces the plain white
                    // set above; the corner radius and stroke are raw pixels and are not scaled.
                    GradientDrawable gd = new GradientDrawable();
                    gd.setColor(Color.WHITE);
                    gd.setCornerRadius(10);
                    gd.setStroke(3, Color.rgb(11, 144, 255));
                    buttonView.setBackgroundDrawable(gd);
                    applySingleLine(buttonView);
                    buttonView.setText(nativeAd.getAdCallToAction());
                    buttonLayout.addView(buttonView);
                    rightLayout.addView(buttonLayout);


                    LinearLayout logoLayout = new LinearLayout(context);
                    // Gravity pins the AdChoices badge to the top-right corner of the media area.
                    logoLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
                    imageLayout.addView(logoLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    logoLayout.addView(new AdChoicesView(context, nativeAd, true));

                    nativeAd.registerViewForInteraction(imageLayout);
                    return frameLayout;//注意：最上位のViewを返すこと！
                }

                // Keeps a label to one line ending in an ellipsis; horizontal scrolling stops the
                // text from wrapping.
                private void applySingleLine(TextView textView) {
                    textView.setHorizontallyScrolling(true);
                    textView.setLines(1);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                }

                // Converts dp to px after applying the banner's scale. For 30 dp at factor 1.125
                // and density 3: 30*1.125*3 + 0.5 = 101.75, truncated to 101.
                private int toPx(Context context, int dp) {
                    float px = dp * scaleFactor;
                    final float scale = context.getResources().getDisplayMetrics().density;
                    return (int) (px * scale + 0.5f);
                }

            });
            // The ADG view goes in with the scaled size computed above; native layouts arrive
            // later through onReceiveAd and are added beside it.
            container.addView(adView, lpAdView);
        }

        public void resume() {

            if (adView != null) {
                // Clears the pause flag before starting, so later failures may restart loading
                // again.
                paused = false;
                adView.start();
            }
        }

        public void pause() {
            if (adView != null) {
                // Sets the flag before stopping, so a failure callback that comes afterwards does
                // not restart the view.
                paused = true;
                adView.stop();
            }
        }

        public void destroy() {
            // Releases the ADG view; the constructor always sets adView, so no null check is made
            // here.
            adView.destroyAdView();
        }

        public int getBannerId() {
            return bannerId;
        }

        public RelativeLayout getContainer() {
            return container;
        }

        public void setContainerVisible(boolean visible) {
            if (visible)
                container.setVisibility(View.VISIBLE);
            else
                container.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Created lazily and shared across the process; getInstance is synchronized, so concurrent
     * first calls build only one instance.
     */
    private static AdBannerManager instance;
    public synchronized static AdBannerManager getInstance() {
        if (instance == null) {
            instance = new AdBannerManager();
        }
        return instance;
    }

    /**
     * Guards each public entry point except createBanner; init sets it and onDestroy clears it.
     */
    private boolean initialized = false;
    private Activity activity;
    private RelativeLayout container;
    private List<AdBanner> banners;

    private AdBannerManager() {

    }

    public synchronized void init(Activity activity, RelativeLayout adBannerContainer)
    {
        // Later calls are ignored until onDestroy, so a recreated activity brings its own
        // container.
        if (!initialized) {
            // createBanner uses activity and container without checking initialized, so init must
            // run before any banner is created.
            this.activity = activity;
            container = adBannerContainer;
            // Each init gets a fresh list, which drops the banners left over from a destroyed
            // activity.
            banners = new CopyOnWriteArrayList<AdBanner>();

            // Registers the listed device hashes as test devices with the ad SDK settings, once
            // for each init.
            AdSettings.addTestDevice("28ce5417a6aabb2492cea955b5b3fe23");
            AdSettings.addTestDevice("4878612c0b52c4384f3e9fb2be3ea9ee");
            AdSettings.addTestDevice("a0f26a4b6533c35b3f9232aec8ef1450");

            initialized = true;
        }
    }

    /**
     * Returns at once; the banner is built and attached later on the UI thread, so a showBanner
     * for this id sent before that runnable runs finds no match and does nothing. bannerParam
     * picks the anchor: edge names centre the banner along that edge, corner names accept either
     * word order, and null or any other value falls back to top centre.
     */
    public void createBanner(final int bannerId, final String locationId, final float fontScale, final float marginDp, final float adWidthDp, final float adHeightDp,
                             final float refWidth, final float refHeight, final float screenWidth, final float screenHeight,
                             final boolean usePartsResponse, final String bannerParam)
    {
        Log.d("AdsBannerAdGeneration", "create  adge " + bannerId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdBanner banner = new AdBanner(activity, locationId, bannerId, fontScale, marginDp, adWidthDp, adHeightDp,
                    refWidth, refHeight, screenWidth, screenHeight, usePartsResponse);
                Log.d("AdsBannerAdGeneration", "SmartAdGenerationBanner  adge " + locationId + bannerId);
                banner.setContainerVisible(false);

                RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if ("top".equalsIgnoreCase(bannerParam))
                {
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lpContainer.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                else if ("bottom".equalsIgnoreCase(bannerParam))
                {
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lpContainer.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                else if ("right".equalsIgnoreCase(bannerParam))
                {
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    lpContainer.addRule(RelativeLayout.CENTER_VERTICAL);
                }
                else if ("left".equalsIgnoreCase(bannerParam))
                {
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    lpContainer.addRule(RelativeLayout.CENTER_VERTICAL);
                }
                else if ("center".equalsIgnoreCase(bannerParam))
                {
                    lpContainer.addRule(RelativeLayout.CENTER_IN_PARENT);
                }
                else if ("top_left".equalsIgnoreCase(bannerParam) || "left_top".equalsIgnoreCase(bannerParam))
                {
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                else if ("top_right".equalsIgnoreCase(bannerParam) || "right_top".equalsIgnoreCase(bannerParam))
                {
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else if ("bottom_left".equalsIgnoreCase(bannerParam) || "left_bottom".equalsIgnoreCase(bannerParam))
                {
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }
                else if ("bottom_right".equalsIgnoreCase(bannerParam) || "right_bottom".equalsIgnoreCase(bannerParam))
                {
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                else
                {
                    lpContainer.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lpContainer.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }
                // The wrapper is attached before the banner joins the list, so showBanner and
                // hideBanner only ever find banners that are already on screen.
                container.addView(banner.getContainer(), lpContainer);
                banners.add(banner);
            }
        });
    }

    /**
     * Restarts loading on every banner, including those whose wrapper is hidden.
     */
    public void onResume() {
        if (!initialized)
            return;

        // This list is read on the caller's thread while createBanner adds to it on the UI thread,
        // so it is a copy-on-write list.
        for (AdBanner banner : banners) {
            Log.d("AdsBannerAdGeneration", "onResume");
            banner.resume();
        }
    }

    /**
     * Stops loading on every banner and sets each banner's pause flag.
     */
    public void onPause() {
        if (!initialized)
            return;

        for (AdBanner banner : banners) {
            Log.d("AdsBannerAdGeneration", "onPause");
            banner.pause();
        }
    }

    public void onDestroy() {
        if (!initialized)
            return;

        // Destroyed banners stay in the list and attached to the container, until init takes the
        // next activity.
        for (AdBanner banner : banners) {
            banner.destroy();
        }
        // After this, every call except init and createBanner is a no-op until the next init.
        initialized = false;
    }

    /**
     * Only the first banner with a matching id is shown; the visibility change is posted to the UI
     * thread, or runs at once when called from that thread.
     */
    public void showBanner(int bannerId) {
        if (!initialized)
            return;

        Log.d("AdsBannerAdGeneration", "find inited adge " + bannerId);
        for (final AdBanner banner : banners) {
            Log.d("AdsBannerAdGeneration", "find for adge " + bannerId);
            if (banner.getBannerId() == bannerId) {
                Log.d("AdsBannerAdGeneration", "show adge " + bannerId);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner.setContainerVisible(true);
                    }
                });
                break;
            }
        }
    }

    /**
     * Mirrors showBanner: the first matching banner is set to INVISIBLE and keeps its layout
     * space.
     */
    public void hideBanner(int bannerId) {
        if (!initialized)
            return;

        for (final AdBanner banner : banners) {
            if (banner.getBannerId() == bannerId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner.setContainerVisible(false);
                    }
                });
                break;
            }
        }
    }
}
