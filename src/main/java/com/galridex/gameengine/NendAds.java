/*
 * Wraps two kinds of ads in a singleton: interstitials through static SDK calls, and full-board
 * ads kept as slots in a list. Every public method does nothing until init, and each one posts its
 * SDK work to the UI thread. Each slot owns a loader, loads once when created, and loads again
 * after every dismiss until it is released. destroy releases every slot, empties the list and
 * clears initialized so init can take a new activity.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.nend.android.NendAdFullBoard;
import net.nend.android.NendAdFullBoardLoader;
import net.nend.android.NendAdInterstitial;

public class NendAds {
    private Activity activity;
    /**
     * Filled and searched in UI-thread runnables, while destroy walks and clears it on the calling
     * thread.
     */
    private List<NendBoardSlot> boards;

    private boolean initialized = false;
    private static NendAds instance = null;

    public static synchronized NendAds getInstance() {
        if (instance == null) {
            instance = new NendAds();
        }
        return instance;
    }

    private NendAds() {
    }

    /**
     * Only the first call after start or destroy is used.
     */
    public synchronized void init(Activity ac) {
        if (!initialized) {
            activity = ac;
            boards = new ArrayList<NendBoardSlot>();

            initialized = true;
        }
    }

    public void destroy() {
        if (initialized) {
            for (NendBoardSlot board : boards) {
                board.release();
            }
            boards.clear();
            initialized = false;
        }
    }

    public void loadFullBoard(final String apiKey, final int spotId) {
        if (initialized) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The interstitial is loaded through the SDK's static call, not stored in
                    // boards, so destroy does not touch it.
                    NendAdInterstitial.loadAd(activity, apiKey, spotId);
                }
            });
        }
    }

    public void showInterstitial() {
        if (initialized) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The show result is only logged; the switch has no case other than default.
                    NendAdInterstitial.NendAdInterstitialShowResult result = NendAdInterstitial.showAd(activity);
                    switch (result) {
                        default:
                            Log.d("AdsNend", "NendAdInterstitialShowResult " + result.name());
                            break;
                    }
                }
            });
        }
    }

    /**
     * Repeating a spot id creates a second slot for it, and showFullBoard then shows every
     * matching slot.
     */
    public void addBoard(final String apiKey, final int spotId) {
        if (initialized) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NendBoardSlot slot = new NendBoardSlot(activity, apiKey, spotId);
                    boards.add(slot);
                }
            });
        }
    }

    public void showFullBoard(final int spotId) {
        if (initialized) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // No break after a match, unlike the lookups in the other ad classes.
                    for(NendBoardSlot slot : boards) {
                        if (slot.getSpotId() == spotId) {
                            // 広告表示
                            Log.d("AdsNend", "showFullBoard spotId[" + spotId + "]");
                            slot.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * One full-board spot; the slot is its own ad listener, so a dismiss of the board it loaded
     * triggers the next load.
     */
    class NendBoardSlot implements NendAdFullBoard.FullBoardAdListener {
        private int spotId;
        private NendAdFullBoard board;
        private NendAdFullBoardLoader loader;
        private Activity activity;

        NendBoardSlot(Activity act, String apiKey, int id) {
            activity = act;

            spotId = id;
            // The loader is kept so that dismiss can load again; the first load starts right here
            // in the constructor.
            loader = new NendAdFullBoardLoader(activity, spotId, apiKey);

            // 読み込み
            loadBoard();
        }

        public void release() {
            // After release, loader is null, so a later dismiss callback loads nothing.
            loader = null;
            // With board null, show only logs an error.
            board = null;
        }

        // boardの読み込み
        private void loadBoard() {
            loader.loadAd(new NendAdFullBoardLoader.Callback() {
                @Override
                public void onSuccess(NendAdFullBoard ad) {
                    // The listener is attached before the board is stored, so any board show can
                    // report its dismiss back to this slot.
                    ad.setAdListener(NendBoardSlot.this);

                    board = ad;
                }

                @Override
                public void onFailure(NendAdFullBoardLoader.FullBoardAdError error) {
                    // エラー時は何もしない
                    switch (error) {
                        default:
                            break;
                    }
                }
            });
        }

        public int getSpotId() {
            return spotId;
        }

        public void show() {
            // Null until the first load succeeds, and again after release.
            if (board == null) {
                Log.d("AdsNendFullBoard", "show Error - AdBoard is null.");
                return;
            }

            board.show(activity);
        }

        @Override
        public void onShowAd(NendAdFullBoard ad) {
            Log.d("AdsNendFullBoard", "onShowAd");
        }

        @Override
        public void onClickAd(NendAdFullBoard ad) {
            Log.d("AdsNendFullBoard", "onClickAd");
        }

        @Override
        public void onDismissAd(NendAdFullBoard ad) {
            Log.d("AdsNendFullBoard", "onDismissAd");
            // Loads the next board so the slot can be shown again, unless the slot was released.
            if (loader != null) {
                loadBoard();
            }
        }
    }
}
