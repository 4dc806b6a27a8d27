// Stand-in for the Adfurikun SDK's rewarded movie: no ad network is reached here. It is prepared
// once started and resumed (reporting onPrepareSuccess), and a play is a plain dialog: started
// when it shows, finished then closed when it is dismissed, after which it prepares again.
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;

import standin.AdDialog;

public class AdfurikunMovieReward {
    private final String appId;
    private final Activity activity;
    private AdfurikunMovieRewardListener listener;
    private boolean started = false;
    private boolean resumed = false;
    private boolean prepared = false;
    private boolean playing = false;

    public AdfurikunMovieReward(String appId, Activity activity) {
        this.appId = appId;
        this.activity = activity;
    }

    public void setAdfurikunMovieRewardListener(AdfurikunMovieRewardListener listener) {
        this.listener = listener;
    }

    public void onStart() {
        started = true;
        prepare();
    }

    public void onResume() {
        resumed = true;
        prepare();
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        listener = null;
        prepared = false;
    }

    private void prepare() {
        if (started && resumed && !prepared && !playing && listener != null) {
            prepared = true;
            listener.onPrepareSuccess();
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Nothing here calls onFailedPlaying, unlike the Adfurikun SDK, which reports a play that
     * fails.
     */
    public void play() {
        if (!prepared || playing) {
            return;
        }
        prepared = false;
        playing = true;
        final MovieRewardData data = new MovieRewardData(appId, "standin");
        AdDialog.show(activity, "Adfurikun " + appId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStartPlaying(data);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                playing = false;
                if (listener != null) {
                    listener.onFinishedPlaying(data);
                    listener.onAdClose(data);
                }
                prepare();
            }
        });
    }
}
