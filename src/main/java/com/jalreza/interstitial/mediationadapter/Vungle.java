package com.jalreza.interstitial.mediationadapter;

import android.app.Activity;

import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Log;
import com.jalreza.interstitial.AdstirInterstitialConfig;
import com.jalreza.videoreward.AdstirVideoRewardResult;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mediation adapter that fetches and shows Vungle interstitial or rewarded video ads through the
 * shared VunglePub singleton.
 */
public class Vungle extends AdapterBase {
  private static final String NAME = "Vungle";
  private static final String REWARDED_VIDEO_CALLBACK_URL = "http://vr.mediation.example/video/reward/callback/vungle_sdk?spid=%d&nid=%d&user=%s&ifa=%s&rwd_id=%s&rwd_currency=%s&rwd_amount=%s&validation=%s";

  /**
   * Only "vrm" and "instl" ad types are served; init clears isAllowed for any other type and sets
   * it for these.
   */
  private static String[] allowedTypes = { "vrm", "instl" };
  private String placement;
  /**
   * Static so the SDK is initialised once per process with the first app id seen; later fetches
   * must use the same id.
   */
  private static String vungleAppId;
  private static VunglePub vunglePub = VunglePub.getInstance();

  private static boolean isAllowed = true;

  public static boolean isAllowedAdapter() {
    return isAllowed;
  }
  /**
   * Marks the adapter as disallowed for unsupported ad types, and as allowed with the media user id
   * stored otherwise.
   */
  public static void init(Activity activity, ArrayList<AdstirInterstitialConfig> listInterstitialConfig, String adType, String mediaUserId) {
    if (!AdapterBase.isAllowedType(allowedTypes, adType)) {
      isAllowed = false;
    }else{
      isAllowed = true;
      AdapterBase.mediaUserId = mediaUserId;
    }
  }

  @Override
  public void fetch(int spot_no) {
    HashMap<String, String> mediationParameters = getDistResponse().getMediationParameters();
    if (mediationParameters == null) return;
    String appId = mediationParameters.get("vungleAppId");
    placement = mediationParameters.get("placement");
    // AndroidManifestに必要な定義があるか確認する
    if (!AndroidManifest.hasActivities(activity.getApplicationContext(), "com.vungle.publisher.FullScreenAdActivity")) {
      Log.e("There has no definition of the Vungle's activitiy in AndroidManifest.xml. Please check the manual.");
      onFailed(spot_no);
      return;
    }
    if(appId == null) {
      onFailed(spot_no);
      return;
    }
    // Initialisation happens only on the first fetch. Every fetch for that app id registers this
    // adapter's listener with its spot_no, so a new adapter after destroy hears the SDK again.
    if (vungleAppId == null) {
      vungleAppId = appId;
      vunglePub.init(activity.getApplicationContext(), vungleAppId);
    }
    if (vungleAppId.equals(appId)) {
      final EventListener listener = new EventListener() {
        @Override
        public void onAdStart() {
          onStart();
        }

        @Override
        public void onAdUnavailable(String reason) {
          Log.d("reason" + reason);
          onStartFailed(spot_no);
        }

        // The SDK calls this when the user leaves the ad; its flag tells whether the call to
        // action was clicked. Every end is reported as a close, after the click if there was one.
        public void onAdEnd(boolean wasCallToActionClicked) {
          if (wasCallToActionClicked) {
            onClicked();
          }
          onClose();
        }

        @Override
        public void onAdPlayableChanged(boolean isAdPlayable) {
          Log.d("onAdPlayable:" + isAdPlayable);
        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
          // The finished result is reported before the reward or cancel callback runs.
          AdstirVideoRewardResult result = new AdstirVideoRewardResult();
          onFinished(result);
          if (isCompletedView) {
            // The reward callback thread is started only for a fully watched video.
            getRewardCallbackThread().start();
            onReward();
          } else {
            onRewardCanceled();
          }

        }
      };

      vunglePub.setEventListeners(listener);
    }

    // A fetch asking for a different app id than the one already initialised fails, because the
    // SDK is not initialised again.
    if (!vungleAppId.equals(appId)) {
      onFailed(spot_no);
      return;
    }

    if (vunglePub.isAdPlayable()) {
      onLoad(spot_no);
    } else {
      // Polls off the UI thread once a second for up to 10 tries, about 10 seconds, then reports
      // failure on the UI thread.
      new Thread(new Runnable() {
      @Override
      public void run() {
        // Vungleの読み込み待ち
        for (int i = 0; i < 10; i++) {
          if (vunglePub.isAdPlayable()) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                onLoad(spot_no);
              }
            });
            return;
          }

          // An interrupt is only logged, and the loop goes on to its next try.
          try {
            Thread.sleep(1000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            onFailed(spot_no); // 広告の読み込み失敗
          }
        });
      }
      }).start();
    }
    return;
  }

  @Override
  public boolean show(int spot) {
    AdConfig config = new AdConfig();
    config.setImmersiveMode(true);

    if (placement != null) {
      config.setPlacement(placement);
    }

    // Rewarded ads are incentivised and keep the back button disabled at first; interstitials
    // allow back at once.
    if (getType().equals("vrm")) {
      config.setIncentivized(true);
      config.setBackButtonImmediatelyEnabled(false);
    }else{
      config.setIncentivized(false);
      config.setBackButtonImmediatelyEnabled(true);
    }

    vunglePub.playAd(config);
    return true;
  }

  @Override
  public void pause() {
    vunglePub.onPause();
  }

  @Override
  public void resume(Activity activity) {
    vunglePub.onResume();
  }


  @Override
  public void destroy() {
    vunglePub.clearEventListeners();
  }

  @Override
  protected String[] getAllowedTypes() {
    return allowedTypes;
  }

  @Override
  protected String getRewardedVideoCallbackUrl() {
    return REWARDED_VIDEO_CALLBACK_URL;
  }

  /**
   * The placement is returned as the SDK key, so it is null until a fetch has read mediation
   * parameters.
   */
  @Override
  protected String getSdkKey() {
    return placement;
  }
}
