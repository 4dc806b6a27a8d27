/*
 * Adapts the Nend interstitial SDK to the base adapter's callback contract. The static init maps
 * each configured adapter spot number to a Nend spot ID and registers one global completion
 * listener that records success or failure per Nend spot in spotLoading. fetch clears that spot's
 * old result, starts an SDK load, then polls spotLoading on a background thread, reporting onLoad
 * or onFailed on the UI thread. show looks up the same mapping, asks the SDK to display the ad,
 * and turns the show result and click types into base callbacks. Both maps are static, shared by
 * every instance, and guarded by locking on the map itself.
 */
package com.jalreza.interstitial.mediationadapter;

import android.app.Activity;
import android.content.Context;

import com.jalreza.common.Log;
import com.jalreza.interstitial.AdstirInterstitialConfig;
import com.jalreza.interstitial.AdstirInterstitialParam;
import com.jalreza.interstitial.AdstirInterstitialSpot;

import java.util.ArrayList;
import java.util.HashMap;

import net.nend.android.NendAdInterstitial;

public class Nend extends AdapterBase {
    private static final String NAME = "Nend";
    /**
     * A single static key: each spot in init's loop overwrites it, so the last spot read supplies
     * the key for every load.
     */
    private static String apiKey;

    /**
     * Keyed by Nend spot ID, not adapter spot number; no entry means the load result has not
     * arrived yet.
     */
    static HashMap<Integer, Boolean> spotLoading = new HashMap<>();
    /**
     * Maps adapter spot number to Nend spot ID.
     */
    private static HashMap<Integer, Integer> spotList = new HashMap<>();
    private static String[] allowedTypes = {"instl"};
    private static boolean isAllowed = true;

    // 当アダプターが使用許可されているかを返す
    public static boolean isAllowedAdapter() {
        return isAllowed;
    }

    // 初期化処理
    public static void init(final Activity activity, ArrayList<AdstirInterstitialConfig> configs,
                            String rootIv, String publisherIv)
    {
        // Once set false here, nothing in this class sets isAllowed back to true.
        if (!isAllowedType(allowedTypes, rootIv))
        {
            isAllowed = false;
            return;
        }

        // アダプターからNendの広告枠を取得する
        try {
            // An exception, such as Integer.valueOf failing on a non-numeric spotID, is logged and
            // ends the remaining loop, but the listener below is still registered.
            for (AdstirInterstitialConfig config : configs) {
                if (config.getClassName().equals(NAME)) {
                    for (AdstirInterstitialSpot spot : config.getSpots()) {
                        AdstirInterstitialParam mediationParam = spot.getParam();
                        apiKey = mediationParam.getParameter("apiKey");

                        synchronized (spotList) {
                            spotList.put(spot.getSpot(), Integer.valueOf(mediationParam.getParameter("spotID")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }

        // Only the spot-aware overload records anything; fetch's polling thread reads what it
        // writes.
        NendAdInterstitial.setListener(new NendAdInterstitial.OnCompletionListenerSpot() {
            @Override
            public void onCompletion(final NendAdInterstitial.NendAdInterstitialStatusCode nendAdInterstitialStatusCode) {
                // 処理なし
            }
            @Override
            public void onCompletion(final NendAdInterstitial.NendAdInterstitialStatusCode nendAdInterstitialStatusCode, int spot) {

                synchronized (spotLoading) {
                    switch (nendAdInterstitialStatusCode) {
                        case SUCCESS: // 広告の読み込み
                            // Only SUCCESS stores true; every other status stores false, which
                            // fetch reports as a failure.
                            spotLoading.put(spot, true);
                            break;

                        case INVALID_RESPONSE_TYPE: // 広告表示タイプが異なる場合
                            spotLoading.put(spot, false);
                            break;

                        case FAILED_AD_REQUEST: // サーバーとの接続失敗
                            spotLoading.put(spot, false);
                            break;

                        case FAILED_AD_INCOMPLETE: // 広告の取得が完了しない場合
                        case FAILED_AD_DOWNLOAD: // 広告のダウンロードに失敗した場合
                        default:
                            spotLoading.put(spot, false);
                            break;
                    }
                }
            }
        });

    }
    // 読み込み処理
    public void fetch(final int spotNo) {

        final Context context = activity.getApplicationContext();
        final int nendSpot;
        synchronized (spotList) {
            // A missing key and a null value both count as unmapped, so it fails at once without
            // calling the SDK.
            if (!spotList.containsKey(spotNo) || spotList.get(spotNo) == null) {
                onFailed(spotNo);
                return;
            }
            nendSpot = spotList.get(spotNo);
        }
        // Removed before loadAd so a result left by an earlier load is not read as this load's
        // outcome.
        synchronized (spotLoading) {
            if (spotLoading.containsKey(nendSpot)) {
                spotLoading.remove(nendSpot);
            }
        }
        NendAdInterstitial.loadAd(context, apiKey, nendSpot);

        // 読み込み結果を最大15秒間待つ
        new Thread(new Runnable() {
            public void run() {
                // Fifteen checks with a 1000 ms sleep between them give about 15 seconds; a result
                // arriving after 3 seconds is seen on the fourth check.
                for (int i =0; i < 15; i++) {
                    synchronized (spotLoading) {
                        if (spotLoading.containsKey(nendSpot)) {
                            final boolean loadSuccess = spotLoading.get(nendSpot);
                            // The entry stays in the map after this; only the next fetch for the
                            // same spot removes it.
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (loadSuccess) {
                                        onLoad(spotNo);
                                    } else {
                                        onFailed(spotNo);
                                    }
                                }
                            });
                            return;
                        }
                    }
                    try
                    {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // The interrupt is only printed and the loop goes on, so it shortens one
                        // wait without stopping the polling.
                        e.printStackTrace();
                    }
                }
                // Reached only when none of the 15 checks found an entry.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        onFailed(spotNo);
                    }
                });
            }
        }).start();

    }

    // 表示処理
    public boolean show(int spotNo) {

        final int nendSpot;
        synchronized (spotList) {
            if (!spotList.containsKey(spotNo) || spotList.get(spotNo) == null) {
                onStartFailed(spotNo);
                return false;
            }
            nendSpot = spotList.get(spotNo);
        }

        // DOWNLOAD maps to onClicked, CLOSE to onClose, and EXIT to onFinished(null); other click
        // types trigger nothing.
        NendAdInterstitial.NendAdInterstitialShowResult showResult =  NendAdInterstitial.showAd(activity, nendSpot, new NendAdInterstitial.OnClickListener() {

            @Override
            public void onClick(NendAdInterstitial.NendAdInterstitialClickType clickType) {
                switch (clickType) {
                    case DOWNLOAD: // 広告のダウンロード
                        onClicked();
                        break;
                    case CLOSE: // 広告を閉じる
                        onClose();
                        break;
                    case EXIT: // 広告を閉じて、アプリを終了する
                        onFinished(null);
                        break;
                }

            }
        });

        boolean result;
        // Only AD_SHOW_SUCCESS returns true; each listed failure calls onStartFailed, while an
        // unlisted result returns false with no callback.
        switch (showResult) {
            case AD_SHOW_SUCCESS: // 広告表示の成功
                onStart();
                result = true;
                break;

            case AD_LOAD_INCOMPLETE: // 広告の読み込み失敗
                onStartFailed(spotNo);
                result = false;
                break;

            case AD_REQUEST_INCOMPLETE: // サーバーから広告データが取得できない場合
                onStartFailed(spotNo);
                result = false;
                break;

            case AD_DOWNLOAD_INCOMPLETE: // サーバーから広告データをダウンロードできない場合
                onStartFailed(spotNo);
                result = false;
                break;

            case AD_FREQUENCY_NOT_RECHABLE: // 表示頻度に達しない場合
                onStartFailed(spotNo);
                result = false;
                break;

            case AD_SHOW_ALREADY: // 既に広告を表示している場合
                onStartFailed(spotNo);
                result = false;
                break;

            default:
                result = false;
                break;
        }


        return result;
    }

    public void pause() {
        // 処理なし
    }

    public void resume(Activity activity) {
        // 処理なし
    }

    public void destroy() {
        // 処理なし
    }

    // リワード動画コールバックのURLを返す
    protected String getRewardedVideoCallbackUrl() {
        // Returns null, as getSdkKey does below.
        return null;
    }

    // SDKのKeyを返す
    protected String getSdkKey() {
        return null;
    }

    // 許可されたルート広告のタイプを返す
    protected String[] getAllowedTypes() {
        return allowedTypes;
    }

}
