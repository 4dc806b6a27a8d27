// Stand-in for the Adstir SDK's interstitial: no ad network is reached here. A load answers after
// LOAD_MILLIS on the main thread, with success for the spots given to init under this media id;
// the ad is a plain dialog, reporting onStart when it shows and onFinished, onClose when dismissed.
package com.jalreza.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import standin.AdDialog;

public class AdstirInterstitial {
    public static final long LOAD_MILLIS = 1000;

    private static final Map<String, int[]> spotsByMedia = new HashMap<String, int[]>();

    protected final Activity activity;
    protected final String mediaId;
    protected final int spotNo;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdstirInterstitialListener listener;
    private boolean loaded = false;
    private boolean paused = false;

    public static void init(Activity activity, String mediaId, int[] spotNos) {
        spotsByMedia.put(mediaId, spotNos.clone());
    }

    public AdstirInterstitial(Activity activity, String mediaId, int spotNo) {
        this.activity = activity;
        this.mediaId = mediaId;
        this.spotNo = spotNo;
    }

    public void setAdstirInterstitialListener(AdstirInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = isKnownSpot();
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onLoad(spotNo);
                } else {
                    listener.onFailed(spotNo);
                }
            }
        }, LOAD_MILLIS);
    }

    private boolean isKnownSpot() {
        int[] spots = spotsByMedia.get(mediaId);
        if (spots != null) {
            for (int spot : spots) {
                if (spot == spotNo) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean canShow() {
        return loaded && !paused;
    }

    public void show() {
        if (!canShow()) {
            if (listener != null) {
                listener.onStartFailed(spotNo);
            }
            return;
        }
        loaded = false;
        AdDialog.show(activity, "Adstir " + mediaId + " spot " + spotNo, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(spotNo);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinished(spotNo);
                    listener.onClose(spotNo);
                }
            }
        });
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
