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

  b_2(AppLovinInterstitialActivity activity, View view, boolean keepShown)
  {
    c = activity;
    a = view;
    b = keepShown;
  }

  @Override
  public void onAnimationEnd(Animation animation)
  {
    // hide the view at the end unless it is meant to stay shown
    if (!b)
      a.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }

  @Override
  public void onAnimationStart(Animation animation)
  {
    // the view appears before the animation runs
    a.setVisibility(View.VISIBLE);
  }
}
