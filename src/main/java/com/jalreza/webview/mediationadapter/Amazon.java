/*
 * Amazon banner adapter. fetch reads appId and a dp width and height, builds an AdLayout of that
 * size and starts a load, reporting onRecived on success. getAdView returns the layout, or null
 * before fetch or after destroy.
 */
package com.jalreza.webview.mediationadapter;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalreza.common.Dip;
import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;

import java.util.Map;

public class Amazon extends AdapterBase {

  public Amazon(Map<String, String> parameters) {
    super(parameters);
  }

  private AdLayout adView;
  private String appId;

  @Override
  public void fetch(Activity activity) {
    appId = getParameters().get("appId");
    // Integer.parseInt throws NumberFormatException when a size parameter is missing or not a
    // number, so both must be present.
    int adSizeH = Integer.parseInt(getParameters().get("adsizeH"));
    int adSizeW = Integer.parseInt(getParameters().get("adsizeW"));
    AdSize adType;

    // The six listed pairs map to predefined sizes; any other pair, say 320x100, becomes a custom
    // AdSize.
    if (adSizeW == 300 && adSizeH == 50) {
      adType = AdSize.SIZE_300x50;
    }
    else if (adSizeW == 320 && adSizeH == 50) {
      adType = AdSize.SIZE_320x50;
    }
    else if (adSizeW == 300 && adSizeH == 250) {
      adType = AdSize.SIZE_300x250;
    }
    else if (adSizeW == 600 && adSizeH == 90) {
      adType = AdSize.SIZE_600x90;
    }
    else if (adSizeW == 728 && adSizeH == 90) {
      adType = AdSize.SIZE_728x90;
    }
    else if (adSizeW == 1024 && adSizeH == 50) {
      adType = AdSize.SIZE_1024x50;
    }
    else {
      adType = new AdSize(adSizeW, adSizeH);
    }

    adView = new AdLayout(activity, adType);
    // The sizes are treated as dp and converted to pixels, so the view matches the ad size on any
    // screen density.
    FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(
        Dip.dipToPx(activity, adSizeW),
        Dip.dipToPx(activity, adSizeH));
    adView.setLayoutParams(adLayoutParams);

    adView.setListener(new DefaultAdListener() {
      @Override
      public void onAdLoaded(Ad ad, AdProperties adProperties) {
        onRecived();
      }

      @Override
      public void onAdFailedToLoad(Ad ad, AdError error) {
        // Only a failure naming AdRegistration.setAppKey is retried: the key is set from appId and
        // the same request is loaded again. A null error or message reports onFailed.
        if (error != null && error.getMessage() != null && error.getMessage().contains("AdRegistration.setAppKey")) {
          AdRegistration.setAppKey(appId);
          adView.loadAd(new AdTargetingOptions().setAdvancedOption("appId", appId));
        } else {
          onFailed();
        }
      }
    });

    adView.loadAd(new AdTargetingOptions().setAdvancedOption("appId", appId));
  }

  @Override
  public ViewGroup getAdView() {
    return adView;
  }

  @Override
  public void destroy() {
    // Destroys and clears the layout, so a second destroy does nothing.
    if (adView != null) {
      adView.destroy();
      adView = null;
    }
  }
}
