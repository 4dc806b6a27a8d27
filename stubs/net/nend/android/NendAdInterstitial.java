// Stand-in for the nend SDK's interstitial: no ad network is reached here. A load with an api
// key and a spot id succeeds; showAd then shows a plain dialog for the last loaded spot.
package net.nend.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import standin.AdDialog;

public class NendAdInterstitial {
    /**
     * The nend SDK's enum has more results; this stub gives only these three.
     */
    public enum NendAdInterstitialShowResult {
        AD_SHOW_SUCCESS,
        AD_LOAD_INCOMPLETE,
        AD_SHOW_ALREADY
    }

    private static int loadedSpotId = 0;
    private static Dialog showing;

    public static void loadAd(Context context, String apiKey, int spotId) {
        if (apiKey != null && !apiKey.isEmpty() && spotId > 0) {
            loadedSpotId = spotId;
        }
    }

    public static NendAdInterstitialShowResult showAd(Activity activity) {
        if (loadedSpotId == 0) {
            return NendAdInterstitialShowResult.AD_LOAD_INCOMPLETE;
        }
        if (showing != null && showing.isShowing()) {
            return NendAdInterstitialShowResult.AD_SHOW_ALREADY;
        }
        showing = AdDialog.show(activity, "nend spot " + loadedSpotId, new Runnable() {
            @Override
            public void run() {
            }
        }, new Runnable() {
            @Override
            public void run() {
                showing = null;
            }
        });
        return NendAdInterstitialShowResult.AD_SHOW_SUCCESS;
    }
}
