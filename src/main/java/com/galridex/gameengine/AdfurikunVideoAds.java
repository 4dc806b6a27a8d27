/*
 * Wraps one rewarded-video SDK object in a process-wide singleton that forwards SDK events to
 * CommonFunction. init builds the SDK object on the UI thread and attaches a listener that reports
 * prepare, start, finish and close events. play sets a pending-reward flag before it starts a
 * prepared video, and the finish callback consumes that flag, so each play yields at most one
 * reward call. The lifecycle methods forward to the SDK object while it exists. onDestroy drops
 * the object and clears initialized, so a later init builds a fresh one, and when no ad is ready
 * play shows a notice dialog instead.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.galridex.secretlove.R;

import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieReward;
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieRewardListener;
import jp.tjkapp.adfurikunsdk.moviereward.MovieData;
import jp.tjkapp.adfurikunsdk.moviereward.MovieRewardData;

public class AdfurikunVideoAds {
    /**
     * Created inside a runnable posted to the UI thread, so it can still be null after init
     * returns; every method here checks it for null before use.
     */
    private AdfurikunMovieReward movieReward;
    private Activity activity;

    /**
     * Shared between play, which sets it on the calling thread, and the finish callback, which
     * clears it on the SDK's callback thread.
     */
    private boolean rewardPending;

    /**
     * Set as soon as the creation runnable is posted, before movieReward exists, and cleared again
     * by onDestroy.
     */
    private boolean initialized = false;
    private static AdfurikunVideoAds instance = null;

    /**
     * Lazily creates the single instance; synchronized so that two threads calling at once cannot
     * each build one.
     */
    public static synchronized AdfurikunVideoAds getInstance() {
        if (instance == null) {
            instance = new AdfurikunVideoAds();
        }
        return instance;
    }

    private AdfurikunVideoAds() {
    }

    public void init(Activity ac, final String appId)
    {
        // Repeated calls do nothing until onDestroy clears the flag, so the first activity and app
        // id passed are kept.
        if (!initialized) {
            activity = ac;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    movieReward = new AdfurikunMovieReward(appId, activity);
                    AdfurikunMovieRewardListener listener = new AdfurikunMovieRewardListener() {
                        @Override
                        public void onAdClose(MovieData movieData) {
                            notifyClosed((MovieRewardData)movieData);
                        }

                        @Override
                        public void onFailedPlaying(MovieData movieData) {
                            notifyFailed((MovieRewardData)movieData);
                        }

                        @Override
                        public void onFinishedPlaying(MovieData movieData) {
                            notifyFinished((MovieRewardData)movieData);
                        }

                        @Override
                        public void onStartPlaying(MovieData movieData) {
                            notifyStarted((MovieRewardData)movieData);
                        }

                        @Override
                        public void onPrepareSuccess() {
                            // Only this callback tells the game that a video is ready; play still
                            // asks isPrepared itself rather than relying on it.
                            Log.d("AdsVideoAdfurikun", "動画広告の準備が完了しました。");

                            CommonFunction.onAdsVideoReady();
                        }

                        public void notifyStarted(MovieRewardData movieRewardData) {
                            Log.d("AdsVideoAdfurikun", "動画広告の再生を開始しました。(" + movieRewardData.adnetworkKey + ":" + movieRewardData.adnetworkName + ")");

                            CommonFunction.onAdsVideoStarted();
                        }

                        public void notifyFinished(MovieRewardData movieRewardData) {
                            Log.d("AdsVideoAdfurikun", "動画広告の再生が完了しました。(" + movieRewardData.adnetworkKey + ":" + movieRewardData.adnetworkName + ")");
                            // A finish without a preceding play, or a second finish for the same
                            // play, finds the flag false and grants nothing.
                            if (rewardPending) {
                                rewardPending = false;
                                CommonFunction.onAdsVideoReward();
                            }
                        }

                        // Only logs; the game gets no callback when playback fails.
                        public void notifyFailed(MovieRewardData movieRewardData) {
                            Log.d("AdsVideoAdfurikun", "動画広告の再生が中断しました。(" + movieRewardData.adnetworkKey + ":" + movieRewardData.adnetworkName + ")");
                        }

                        public void notifyClosed(MovieRewardData movieRewardData) {
                            Log.d("AdsVideoAdfurikun", "動画広告を閉じました。(" + movieRewardData.adnetworkKey + ":" + movieRewardData.adnetworkName + ")");

                            CommonFunction.onAdsVideoClosed();
                        }
                    };
                    movieReward.setAdfurikunMovieRewardListener(listener);
                    // The new object is started and resumed at once, because any wrapper onStart
                    // or onResume that ran before this point found movieReward null and did
                    // nothing.
                    movieReward.onStart();
                    movieReward.onResume();
                }
            });
            // Reset on the calling thread right away, without waiting for the posted runnable.
            rewardPending = false;

            initialized = true;
        }
    }

    /**
     * Each lifecycle forward is a no-op until the UI-thread runnable has created movieReward, and
     * again after onDestroy.
     */
    public void onStart() {
        if (movieReward != null) {
            movieReward.onStart();
        }
    }

    public void onResume() {
        if (movieReward != null) {
            movieReward.onResume();
        }
    }

    public void onPause() {
        if (movieReward != null) {
            movieReward.onPause();
        }
    }

    public void onStop() {
        if (movieReward != null) {
            movieReward.onStop();
        }
    }

    /**
     * The destroyed ad object is let go, so the next init builds one for the next activity.
     */
    public void onDestroy() {
        if (movieReward != null) {
            movieReward.onDestroy();
            movieReward = null;
        }
        // Cleared even when movieReward was already null, so init can always run again after a
        // destroy.
        initialized = false;
    }

    /**
     * Returns false before init, during the window before the UI thread has built the object, and
     * after onDestroy.
     */
    public boolean isPrepared()
    {
        if (!initialized) {
            return false;
        }

        if (movieReward == null) {
            Log.d("AdsVideoAdfurikun", "AdsVideoAdfurikun show _adfurikunVideo is null");
            return false;
        }

        return movieReward.isPrepared();
    }

    public void play()
    {
        // Before init, play returns silently; after init but before the object exists, it shows
        // the notice dialog instead.
        if (!initialized) {
            return;
        }

        if(movieReward == null) {
            Log.d("AdsVideoAdfurikun", "show: _adfurikunVideo is null");
            showRetryDialog();
        } else {
            Log.d("AdsVideoAdfurikun", "show");

            if (movieReward.isPrepared()) {
                // Set before play is called so that the finish callback, whenever it arrives, sees
                // the request.
                rewardPending = true;
                movieReward.play();
            } else {
                showRetryDialog();
            }
        }
    }

    /**
     * Builds a dialog on the UI thread with a single OK button that only dismisses it; nothing
     * retries the ad automatically.
     */
    private void showRetryDialog() {
        if (activity == null) {
            Log.d("AdsVideoAdfurikun", "showRetryDialog: _activity is null");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.notice);
                builder.setMessage(R.string.ads_video_loading);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }
}
