/*
 * When run, reads a long from a.g() and passes it with b.H and true to access$6600.
 */
package com.applovin.adview;

import com.applovin.impl.adview.ao;

class h
  implements Runnable
{
  final AppLovinInterstitialActivity b;
  final ao a;

  h(AppLovinInterstitialActivity activity, ao paramao)
  {
    b = activity;
    a = paramao;
  }

  @Override
  public void run()
  {
    long l = a.g();
    AppLovinInterstitialActivity.access$6600(b, b.H, true, l);
  }
}
