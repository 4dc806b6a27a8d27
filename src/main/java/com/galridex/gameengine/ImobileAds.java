/*
 * Registers full-screen ad spots with an SDK and tracks whether one of them is on screen, in a
 * singleton. init stores the publisher and media ids and starts an empty spot list. registerSpot
 * registers a spot on the UI thread, attaches a per-spot listener that sets the shared adShown
 * flag on show and clears it on close, starts fetching, and records the spot id. onResume and
 * onPause start or stop every recorded spot, showSpot posts a show request, and onDestroy tells
 * the SDK the activity is gone and clears initialized.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;

public class ImobileAds extends jp.co.imobile.sdkads.android.ImobileSdkAdListener {
    private Activity activity;
    private String publisherId;
    private String mediaId;
    /**
     * One flag for all spots, written from every spot's listener, so the latest show or close
     * event from any spot decides its value.
     */
    private Boolean adShown;
    private List<String> spotIds;

    private boolean initialized = false;
    private static ImobileAds instance = null;

    public static synchronized ImobileAds getInstance() {
        if (instance == null) {
            instance = new ImobileAds();
        }
        return instance;
    }

    private ImobileAds() {
    }

    /**
     * Calls after the first are ignored until onDestroy; each accepted call resets adShown and
     * starts a new spot list.
     */
    public synchronized void init(Activity ac, String publisherId, String mediaId) {
        if (!initialized) {
            activity = ac;
            adShown = false;

            this.publisherId = publisherId;
            this.mediaId = mediaId;

            spotIds = new ArrayList<String>();

            initialized = true;
        }
    }

    /**
     * No initialized check here, so this must follow init; registering the same id twice records
     * it twice, and onResume then starts it twice.
     */
    public void registerSpot(final String spotId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jp.co.imobile.sdkads.android.ImobileSdkAd.registerSpotFullScreen(activity,
                        publisherId,
                        mediaId,
                        spotId);

                // リスナの設定
                jp.co.imobile.sdkads.android.ImobileSdkAd.setImobileSdkAdListener(spotId, new ImobileSdkAdListener() {
                    @Override
                    public void onAdReadyCompleted() {
                        // 広告準備完了通知
                        Log.d("AdsImobile", "onAdReadyCompleted spotid[" + spotId + "]");
                    }

                    @Override
                    public void onAdShowCompleted() {
                        // 広告表示完了時
                        Log.d("AdsImobile", "onAdShowCompleted spotid[" + spotId + "]");

                        // Set only on a completed show, and cleared only by a close; failures and
                        // dismissals leave it unchanged.
                        adShown = true;
                    }

                    @Override
                    public void onAdCliclkCompleted() {
                        // 広告クリック押下時
                        Log.d("AdsImobile", "onAdCliclkCompleted spotid[" + spotId + "]");
                    }

                    @Override
                    public void onAdCloseCompleted() {
                        // 広告表示終了時
                        Log.d("AdsImobile", "onAdCloseCompleted spotid[" + spotId + "]");

                        adShown = false;
                    }

                    @Override
                    public void onFailed(FailNotificationReason failnotificationreason) {
                        // 失敗時
                        Log.d("AdsImobile", "spotid[" + spotId + "] onFailed " + failnotificationreason);
                    }

                    @Override
                    public void onDismissAdScreen() {
                        // 広告の画面を閉じた時
                        Log.d("AdsImobile", "onDismissAdScreen spotid[" + spotId + "]");
                    }

                    @Override
                    public void onNativeAdDataReciveCompleted(List<jp.co.imobile.sdkads.android.ImobileSdkAdsNativeAdData> adList) {
                        // 広告データ受信完了時
                        Log.d("AdsImobile", "onNativeAdDataReciveCompleted spotid[" + spotId + "]");
                    }

                    @Override
                    public void onNativeAdImageReciveCompleted(Bitmap bitmap) {
                        // 広告リンクのイメージ画像受信完了時
                        Log.d("AdsImobile", "onNativeAdImageReciveCompleted spotid[" + spotId + "]");
                    }
                });

                // 広告の取得を開始する。
                jp.co.imobile.sdkads.android.ImobileSdkAd.start(spotId);
            }
        });
        // Recorded on the calling thread before the UI-thread registration runs, so onResume or
        // onPause may reach a spot that is not yet registered.
        spotIds.add(spotId);
    }

    public void onResume() {
        if (!initialized) {
            return;
        }

        // Logs once per recorded spot.
        for(String id : spotIds) {
            Log.d("AdsImobile", "onResume");
            jp.co.imobile.sdkads.android.ImobileSdkAd.start(id);
        }
    }

    public void onPause() {
        if (!initialized) {
            return;
        }

        for(String id : spotIds) {
            Log.d("AdsImobile", "onPause");
            jp.co.imobile.sdkads.android.ImobileSdkAd.stop(id);
        }
    }

    public void onDestroy() {
        if (!initialized) {
            return;
        }

        // Made once for the whole SDK, not per spot. The next init takes the next activity.
        jp.co.imobile.sdkads.android.ImobileSdkAd.activityDestory();
        // The spot list and activity are kept; the next init replaces both.
        initialized = false;
    }

    public void showSpot(final String spotId) {
        if (!initialized) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("AdsImobile", "show spotid[" + spotId + "]");
                jp.co.imobile.sdkads.android.ImobileSdkAd.showAd(activity, spotId);
            }
        });
    }

    /**
     * Returns false before init or after onDestroy, otherwise the last value set by any spot's
     * listener.
     */
    public Boolean isAdShown() {
        if (!initialized) {
            return false;
        }

        return adShown;
    }
}
