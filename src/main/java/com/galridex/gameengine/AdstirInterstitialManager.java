/*
 * Manages interstitial ad slots for one media id in a singleton. init passes the spot ids to the
 * SDK on the UI thread and starts a fresh shared list. loadInterstitial builds a slot on the UI
 * thread, loads it and appends it to the list. The slot's listener loads again after a failed
 * load, a failed show and a close, so each slot keeps itself reloading, and it reports start and
 * close to CommonFunction. showInterstitial shows the first slot whose spot number matches, while
 * resume, pause and destroy walk every slot; all of these return at once before init.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.util.Log;

import com.jalreza.interstitial.AdstirInterstitial;
import com.jalreza.interstitial.AdstirInterstitialListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdstirInterstitialManager {
    private Activity activity;
    private String mediaId;
    /**
     * Static, yet replaced by every init that takes effect; destroy leaves the destroyed slots in
     * it until then.
     */
    private static List<AdstirInterstitialSlot> interstitials;

    private boolean initialized = false;
    private static AdstirInterstitialManager instance = null;

    public static synchronized AdstirInterstitialManager getInstance() {
        if (instance == null) {
            instance = new AdstirInterstitialManager();
        }
        return instance;
    }

    private AdstirInterstitialManager() {
    }

    /**
     * The spot ids go to the SDK init on the UI thread. Only the first call after start or destroy
     * counts, and later ones are only logged.
     */
    public synchronized void init(Activity ac, String mediaId, final int[] spotIds) {
        if (initialized) {
            Log.d("AdsInterstitialAdstir", "initInstance can only execute once.");
        } else {
            activity = ac;
            this.mediaId = mediaId;

            // A new list per session, so slots destroyed in an earlier session are no longer
            // reached by later loops.
            interstitials = new CopyOnWriteArrayList<AdstirInterstitialSlot>();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdstirInterstitial.init(activity, mediaId, spotIds);
                }
            });
            initialized = true;
        }
    }

    public void loadInterstitial(final int spotNo) {
        if (!initialized) {
            return;
        }

        // Calling this twice with the same spot number adds a second slot; showInterstitial only
        // ever finds the earlier one.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AdstirInterstitialSlot interstitial = new AdstirInterstitialSlot(activity, mediaId, spotNo);
                interstitial.setAdstirInterstitialListener (new AdstirInterstitialListener() {
                    // 広告読み込み完了時の処理
                    @Override
                    public void onLoad(int spotNo) {
                        // ログを出力
                        Log.d("AdsInterstitialAdstir", "広告の読み込みが完了しました Spot[" + spotNo + "]");
                    }

                    // 広告読み込み失敗時の処理
                    @Override
                    public void onFailed(int spotNo) {
                        // ログを出力
                        Log.d("AdsInterstitialAdstir", "広告の読み込みに失敗しました Spot[" + spotNo + "]");

                        // Loads again right away after a failed load.
                        interstitial.load();
                    }

                    // 広告表示開始成功時の処理
                    @Override
                    public void onStart(int spotNo) {
                        // ログを出力
                        Log.d("AdsInterstitialAdstir", "広告が表示されました Spot[" + spotNo + "]");
                        // Start is reported through the same CommonFunction hook that the video ad
                        // classes use.
                        CommonFunction.onAdsVideoStarted();
                    }

                    // 広告表示開始失敗時の処理
                    @Override
                    public void onStartFailed(int spotNo) {
                        // ログを出力
                        Log.d("AdsInterstitialAdstir", "広告の表示に失敗しました Spot[" + spotNo + "]");

                        // A slot that failed to show is loaded again so it can be shown later.
                        interstitial.load();
                    }

                    // 広告表示完了時の処理
                    @Override
                    public void onFinished(int spotNo) {
                        // ログを出力
                        Log.d("AdsInterstitialAdstir", "広告が表示完了しました Spot[" + spotNo + "]");
                    }

                    // 広告を閉じた際の処理
                    @Override
                    public void onClose(int spotNo) {
                        // ログを出力
                        Log.d("AdsInterstitialAdstir", "広告が閉じられました Spot[" + spotNo + "]");

                        // Reloads before telling the game, so the slot is already loading when the
                        // game reacts to the close.
                        interstitial.load();
                        CommonFunction.onAdsVideoClosed();
                    }
                });
                interstitial.load();

                // Added only after the UI runnable runs, so a showInterstitial issued right after
                // loadInterstitial can still log the spot as not found.
                interstitials.add(interstitial);
            }
        });
    }

    public void resume() {
        if (!initialized) {
            return;
        }

        // These lifecycle loops run on the calling thread while loadInterstitial adds on the UI
        // thread, so the list is a copy-on-write list.
        for(AdstirInterstitialSlot interstitial : interstitials) {
            interstitial.resume();
        }
    }

    public void pause() {
        if (!initialized) {
            return;
        }

        // Walks the copy-on-write list, so a slot added meanwhile on the UI thread does not break
        // the loop.
        for(AdstirInterstitialSlot interstitial : interstitials) {
            interstitial.pause();
        }
    }
    public void destroy() {
        if (!initialized) {
            return;
        }

        // Slots are destroyed but stay in the list; only the next init replaces it.
        for(AdstirInterstitialSlot interstitial : interstitials) {
            interstitial.destroy();
        }
        initialized = false;
    }

    public void showInterstitial(final int spotNo) {
        if (!initialized) {
            return;
        }

        AdstirInterstitialSlot target = null;
        // Stops at the first match, which for a repeated spot number is the slot added first.
        for(AdstirInterstitialSlot interstitial : interstitials) {
            if (interstitial.getSpotNo() == spotNo) {
                target = interstitial;
                break;
            }
        }

        if (target == null) {
            Log.d("AdsInterstitialAdstir", "Spot[" + spotNo + "] not found.");
            return;
        }

        // canShow is checked on the calling thread, and only the show itself is posted to the UI
        // thread.
        if (target.canShow()) {
            final AdstirInterstitialSlot interstitial = target;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitial.show();
                }
            });
        } else {
            Log.d("AdsInterstitialAdstir", "Spot[" + spotNo + "] cannot show.");
        }
    }

    /**
     * Exposes the spot number field inherited from the SDK class so the manager can match slots by
     * spot.
     */
    class AdstirInterstitialSlot extends AdstirInterstitial {
        AdstirInterstitialSlot(Activity act, String siteId, int spotNo) {
            super(act, siteId, spotNo);
        }

        int getSpotNo() { return spotNo; }
    }
}
