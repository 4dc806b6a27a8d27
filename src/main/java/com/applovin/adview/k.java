/*
 * Display listener that forwards ad events to AppLovinInterstitialActivity: a displayed ad is
 * stored in a.g, then access$7100 runs only while a.i is false; hidden ads go to access$6700.
 */
package com.applovin.adview;

import com.applovin.impl.sdk.AppLovinAdImpl;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

class k
  implements AppLovinAdDisplayListener
{
  final AppLovinInterstitialActivity a;

  k(AppLovinInterstitialActivity activity)
  {
    a = activity;
  }

  @Override
  public void adDisplayed(AppLovinAd ad)
  {
    a.g = (AppLovinAdImpl) ad;
    if (!a.i)
      AppLovinInterstitialActivity.access$7100(a, ad);
  }

  @Override
  public void adHidden(AppLovinAd ad)
  {
    AppLovinInterstitialActivity.access$6700(a, ad);
  }
}
