// Stand-in for the i-mobile SDK: no ad network is reached here. A registered spot is ready once
// started and until stopped; showAd shows a plain dialog for a ready spot, reporting
// onAdShowCompleted when it shows and onAdCloseCompleted, onDismissAdScreen when dismissed.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.app.Dialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.AdDialog;

public class ImobileSdkAd {
    private static final Set<String> registered = new HashSet<String>();
    private static final Set<String> started = new HashSet<String>();
    private static final Map<String, ImobileSdkAdListener> listeners = new HashMap<String, ImobileSdkAdListener>();
    private static final Set<Dialog> showing = new HashSet<Dialog>();

    public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
        if (publisherId != null && mediaId != null && spotId != null) {
            registered.add(spotId);
        }
    }

    public static void setImobileSdkAdListener(String spotId, ImobileSdkAdListener listener) {
        listeners.put(spotId, listener);
    }

    public static void start(String spotId) {
        // This stub calls onAdReadyCompleted at once inside start, while the i-mobile SDK reports
        // readiness later, once an ad has been fetched.
        if (registered.contains(spotId) && started.add(spotId) && listeners.containsKey(spotId)) {
            listeners.get(spotId).onAdReadyCompleted();
        }
    }

    public static void stop(String spotId) {
        started.remove(spotId);
    }

    public static void showAd(Activity activity, String spotId) {
        final ImobileSdkAdListener listener = listeners.get(spotId);
        if (listener == null) {
            return;
        }
        if (!started.contains(spotId)) {
            listener.onFailed(FailNotificationReason.NOT_DELIVERY_AD);
            return;
        }
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = AdDialog.show(activity, "i-mobile spot " + spotId, new Runnable() {
            @Override
            public void run() {
                listener.onAdShowCompleted();
            }
        }, new Runnable() {
            @Override
            public void run() {
                showing.remove(dialog[0]);
                listener.onAdCloseCompleted();
                listener.onDismissAdScreen();
            }
        });
        showing.add(dialog[0]);
    }

    public static void activityDestory() {
        for (Dialog dialog : new HashSet<Dialog>(showing)) {
            dialog.dismiss();
        }
        started.clear();
    }
}
