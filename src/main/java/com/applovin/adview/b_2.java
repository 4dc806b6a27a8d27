package com.applovin.adview;

import android.view.View;
import android.view.animation.Animation;

/**
 * Animation listener that shows the view when the animation starts and hides it at the end unless
 * b is true.
 */
class b_2 implements Animation.AnimationListener
{
  final AppLovinInterstitialActivity c;
  final View a;
  final boolean b;

  b_2(AppLovinInterstitialActivity paramAppLovinInterstitialActivity, View paramView, boolean paramBoolean)
  {
    c = paramAppLovinInterstitialActivity;
    a = paramView;
    b = paramBoolean;
  }

  @Override
  public void onAnimationEnd(Animation paramAnimation)
  {
    // hide the view at the end unless it is meant to stay shown
    if (!b)
      a.setVisibility(4);
  }

  @Override
  public void onAnimationRepeat(Animation paramAnimation)
  {
  }

  @Override
  public void onAnimationStart(Animation paramAnimation)
  {
    // 0 is View.VISIBLE, so the view appears before the animation runs.
    a.setVisibility(0);
  }
}
