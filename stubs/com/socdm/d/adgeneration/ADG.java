// Stand-in for the AdGeneration SDK's banner view: no ad network is reached here. Each start
// answers on the main thread: a plain labelled banner by default, or, once, what respondWith
// was given (a NativeAd for onReceiveAd(Object), an ADGErrorCode for onFailedToReceiveAd).
package com.socdm.d.adgeneration;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ADG extends FrameLayout {
    public enum AdFrameSize {
        FREE;

        private int width;
        private int height;

        public AdFrameSize setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView banner;
    private String locationId;
    private ADGListener listener;
    private Object nextResponse;
    private View delegatedView;

    public ADG(Context context) {
        super(context);
        banner = new TextView(context);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setVisibility(View.INVISIBLE);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
        banner.setText("Ad " + locationId);
    }

    public String getLocationId() {
        return locationId;
    }

    public void setAdFrameSize(AdFrameSize size) {
        banner.setMinimumWidth(size.width);
        banner.setMinimumHeight(size.height);
    }

    public void setReloadWithVisibilityChanged(boolean reload) {
    }

    public void setFillerRetry(boolean retry) {
    }

    public void setUsePartsResponse(boolean use) {
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    /** Has the next start answer with a NativeAd or an ADGErrorCode instead of a banner. */
    public void respondWith(Object response) {
        nextResponse = response;
    }

    public void start() {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                Object response = nextResponse;
                nextResponse = null;
                if (listener == null) {
                    return;
                }
                if (response instanceof ADGConsts.ADGErrorCode) {
                    listener.onFailedToReceiveAd((ADGConsts.ADGErrorCode) response);
                } else if (response != null) {
                    listener.onReceiveAd(response);
                } else {
                    banner.setVisibility(delegatedView == null ? View.VISIBLE : View.INVISIBLE);
                    listener.onReceiveAd();
                }
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    public void destroyAdView() {
        stop();
        listener = null;
        removeAllViews();
    }

    /** The native layout drawn for this ad replaces the plain banner. */
    public void delegateViewManagement(View view) {
        delegatedView = view;
        banner.setVisibility(View.INVISIBLE);
    }
}
