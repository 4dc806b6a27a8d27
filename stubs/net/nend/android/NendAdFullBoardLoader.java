// Stand-in for the nend SDK's full-board loader: no ad network is reached here. A load with an
// api key and a spot id gives a NendAdFullBoard; otherwise it fails with FAILED_AD_REQUEST.
package net.nend.android;

import android.content.Context;

public class NendAdFullBoardLoader {
    public enum FullBoardAdError {
        FAILED_AD_REQUEST
    }

    public interface Callback {
        void onSuccess(NendAdFullBoard ad);

        void onFailure(FullBoardAdError error);
    }

    private final int spotId;
    private final String apiKey;

    public NendAdFullBoardLoader(Context context, int spotId, String apiKey) {
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    /**
     * Answers before returning, unlike the nend SDK, which answers after its request completes.
     */
    public void loadAd(Callback callback) {
        if (apiKey != null && !apiKey.isEmpty() && spotId > 0) {
            callback.onSuccess(new NendAdFullBoard(spotId));
        } else {
            callback.onFailure(FullBoardAdError.FAILED_AD_REQUEST);
        }
    }
}
