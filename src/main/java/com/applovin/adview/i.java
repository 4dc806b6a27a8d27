/*
 * When run, reads a long from a.h() and passes it with b.H and false to access$6600.
 */
package com.applovin.adview;

import com.applovin.impl.adview.ao;

class i
  implements Runnable
{
  final AppLovinInterstitialActivity b;
  final ao a;

  i(AppLovinInterstitialActivity activity, ao paramao)
  {
    b = activity;
    a = paramao;
  }

  @Override
  public void run()
  {
    long l = a.h();
    AppLovinInterstitialActivity.access$6600(b, b.H, false, l);
  }
}
