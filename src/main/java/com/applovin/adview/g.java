/*
 * Runnable that, when run, passes the activity, int and UUID given at construction to
 * AppLovinInterstitialActivity.access$6100.
 */
package com.applovin.adview;

import java.util.UUID;

class g
  implements Runnable
{
  final AppLovinInterstitialActivity c;
  final int a;
  final UUID b;

  g(AppLovinInterstitialActivity activity, int paramInt, UUID paramUUID)
  {
    c = activity;
    a = paramInt;
    b = paramUUID;
  }

  @Override
  public void run()
  {
    AppLovinInterstitialActivity.access$6100(c, a, b);
  }
}
