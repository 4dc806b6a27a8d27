/*
 * Places banner ads inside a caller-supplied RelativeLayout and toggles their visibility by banner
 * id. init records the activity, layout and site id and starts an empty banner list. showBanner
 * builds a banner hidden, posts adding its wrapper layout to the container at a named position,
 * and appends it to the list at once. displayBanner and hideBanner post a visibility change for
 * the first banner with a matching id. Each banner scales its ad view from the screen size, a
 * reference size and the requested ad size.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalreza.common.Dip;
import com.jalreza.webview.AdstirMraidView;

import java.util.ArrayList;
import java.util.List;

public class BannerAds {
    private Activity activity;
    private String mediaId;
    private RelativeLayout container;
    /**
     * Static and shared by all callers; replaced with an empty list whenever init takes effect.
     */
    private static List<AdstirBannerView> banners;

    private boolean initialized = false;
    private static BannerAds instance = null;

    public static synchronized BannerAds getInstance() {
        if (instance == null) {
            instance = new BannerAds();
        }
        return instance;
    }

    private BannerAds() {
    }

    /**
     * Only the first call for an activity takes effect. Later calls keep its layout and site id,
     * even if they pass different ones; a recreated activity starts over with its own.
     */
    public synchronized void init(Activity ac, RelativeLayout layout, String siteId) {
        if (!initialized || ac != activity) {
            activity = ac;
            mediaId = siteId;

            container = layout;

            // An activity change starts with an empty list, so ids of banners shown in the old
            // activity are no longer found.
            BannerAds.banners = new ArrayList<AdstirBannerView>();
            initialized = true;
        }
    }

    /**
     * Must follow init, since before it activity, container and banners are null; imgWidth and
     * imgHeight become the reference size and sWidth and sHeight the screen size.
     */
    public void showBanner(final int bannerId, float offsetX, float offsetY,
                           float adWidth, float adHeight, float imgWidth, float imgHeight,
                           float sWidth, float sHeight, final String position) {

        final BannerAds.AdstirBannerView banner = new AdstirBannerView(activity, mediaId, bannerId,
                offsetX, offsetY, adWidth, adHeight, imgWidth, imgHeight, sWidth, sHeight);
        // Starts invisible, so it appears only after displayBanner for its id.
        banner.setVisible(false);

        // Local copy for the runnable below; it shadows the field of the same name.
        final Activity activity = this.activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // 指定されたポジション情報にあわせて、
                // Relativeレイアウトのポジション情報を追加します。
                if ("top".equalsIgnoreCase(position)) {
                    // Positions match case-insensitively; an unknown or null position falls
                    // through to the final branch, which is top center like "top".
                    rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else if ("bottom".equalsIgnoreCase(position)) {
                    rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                } else if ("right".equalsIgnoreCase(position)) {
                    rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rp.addRule(RelativeLayout.CENTER_VERTICAL);
                } else if ("left".equalsIgnoreCase(position)) {
                    rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rp.addRule(RelativeLayout.CENTER_VERTICAL);
                } else if ("center".equalsIgnoreCase(position)) {
                    rp.addRule(RelativeLayout.CENTER_IN_PARENT);
                } else if ("top_left".equalsIgnoreCase(position)
                        || "left_top".equalsIgnoreCase(position)) {
                    // Each corner accepts both word orders, so "top_left" and "left_top" give the
                    // same rules.
                    rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if ("top_right".equalsIgnoreCase(position)
                        || "right_top".equalsIgnoreCase(position)) {
                    rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if ("bottom_left".equalsIgnoreCase(position)
                        || "left_bottom".equalsIgnoreCase(position)) {
                    rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                } else if ("bottom_right".equalsIgnoreCase(position)
                        || "right_bottom".equalsIgnoreCase(position)) {
                    rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else {
                    rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                }

                // Adds the wrapper LinearLayout rather than the ad view, so the wrapper's size and
                // visibility control the whole banner.
                container.addView(banner.getLayout(), rp);
            }
        });

        // Appended on the calling thread, while the view is attached on the UI thread; a
        // displayBanner posted afterwards is queued behind the attach.
        banners.add(banner);
    }

    public void displayBanner(final int bannerId) {
        // Only the first banner with the id is changed; a repeated id leaves later banners
        // untouched.
        for (final AdstirBannerView banner : banners) {
            if (banner.getBannerId() == bannerId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner.setVisible(true);
                    }
                });
                return;
            }
        }
    }

    public void hideBanner(final int bannerId) {
        for (final AdstirBannerView banner : banners) {
            if (banner.getBannerId() == bannerId) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        banner.setVisible(false);
                    }
                });
                return;
            }
        }
    }

    /**
     * Holds one ad view inside its own LinearLayout plus the sizes used to scale it, so the layout
     * can be positioned and hidden as a unit.
     */
    class AdstirBannerView {
        private LinearLayout layout;

        private int bannerId;

        private float offsetX;
        private float offsetY;
        private float adWidth;
        private float adHeight;
        private float refWidth;
        private float refHeight;
        private float screenWidth;
        private float screenHeight;

        AdstirBannerView(Activity activity, String siteId, int bannerId,
                         float offsetX, float offsetY,
                         float adWidth, float adHeight, float refWidth, float refHeight,
                         float screenWidth, float screenHeight) {
            this.bannerId = bannerId;

            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.adWidth = adWidth;
            this.adHeight = adHeight;
            this.refWidth = refWidth;
            this.refHeight = refHeight;

            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;

            // The exact float pairs below pick the SDK size; any other pair keeps the 320x50
            // default.
            AdstirMraidView.AdSize adsize = AdstirMraidView.AdSize.Size320x50;
            if (this.adWidth == 320 && this.adHeight == 50) {
                adsize = AdstirMraidView.AdSize.Size320x50;
            }
            if (this.adWidth == 320 && this.adHeight == 100) {
                adsize = AdstirMraidView.AdSize.Size300x100;
            }
            if (this.adWidth == 300 && this.adHeight == 250) {
                adsize = AdstirMraidView.AdSize.Size300x250;
            }

            AdstirMraidView view = new AdstirMraidView(activity,
                    siteId,
                    this.bannerId,
                    adsize,
                    60L);

            layout = new LinearLayout(activity);

            LinearLayout.LayoutParams rp =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Base pixel size of the chosen SDK ad size, converted from dip for this activity.
            float baseDefX = Dip.dipToPx(activity, adsize.getWidth(activity));
            float baseDefY = Dip.dipToPx(activity, adsize.getHeight(activity));
            float scale;

            // 画面の縦横比によって、幅と高さのどちらを基準に拡大率を決めるかを切り替える
            if (this.screenHeight / this.screenWidth >= 1.5) {
                // 幅を基準にする場合
                scale = ((this.adWidth * 2) / this.refWidth) * this.screenWidth / baseDefX;
            } else {
                // 高さを基準にする場合
                scale = ((this.adHeight * 2) / this.refHeight) * this.screenHeight / baseDefY;
            }
            // Tall screens (height/width at least 1.5) scale by width, others by height. For a
            // 1080x1920 screen, adWidth 320, refWidth 640 and baseDefX 960 give scale =
            // (640/640)*1080/960 = 1.125, so the banner fills the same share of screen width that
            // adWidth*2 fills of the reference width, and sizeX = 1080.
            int sizeX = (int)(baseDefX * scale);
            int sizeY = (int)(baseDefY * scale);
            rp.width = sizeX;
            rp.height = sizeY;

            // The view is scaled visually while the wrapper's layout params already hold the
            // scaled size computed above.
            view.setScaleX(scale);
            view.setScaleY(scale);

            // With the example numbers, x = ((1080 - 960) / 2) * 1.125 = 67.5 pixels.
            view.setX(((sizeX - baseDefX) / 2) * scale);
            view.setY(((sizeY - baseDefY) / 2) * scale);

            layout.addView(view, rp);
        }

        public int getBannerId() {
            return bannerId;
        }

        public LinearLayout getLayout() {
            return layout;
        }

        /**
         * INVISIBLE keeps the banner's space in the container, unlike GONE, so other views do not
         * move when it is hidden.
         */
        public void setVisible(boolean visible) {
            if (visible) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.INVISIBLE);
            }
        }
    }
}
