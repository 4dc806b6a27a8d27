// Stand-in for the nend SDK's full-board ad: a plain dialog that reports onShowAd when it shows
// and onDismissAd when it is dismissed.
package net.nend.android;

import android.app.Activity;

import standin.AdDialog;

public class NendAdFullBoard {
    public interface FullBoardAdListener {
        void onShowAd(NendAdFullBoard ad);

        /**
         * Never called in this stub, unlike the nend SDK, which calls it when the ad is tapped.
         */
        void onClickAd(NendAdFullBoard ad);

        void onDismissAd(NendAdFullBoard ad);
    }

    private final int spotId;
    private FullBoardAdListener listener;

    NendAdFullBoard(int spotId) {
        this.spotId = spotId;
    }

    public void setAdListener(FullBoardAdListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        AdDialog.show(activity, "nend full board " + spotId, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShowAd(NendAdFullBoard.this);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDismissAd(NendAdFullBoard.this);
                }
            }
        });
    }
}
