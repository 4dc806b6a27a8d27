/*
 * Row layout for the interstitial close button that ignores any child that is not a
 * CloseButtonView. All five addView overloads apply the same type check before calling the
 * LinearLayout version, so other views, null included, are dropped with no error or log. In the
 * templates shown, its size and vertical centering are set from outside.
 */
package com.socdm.d.adgeneration.interstitial.templates.layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.socdm.d.adgeneration.interstitial.templates.views.CloseButtonView;

// Accepts only close button views as children
public class CloseButtonLayout extends LinearLayout
{
    public CloseButtonLayout(Context context)
    {
        super(context);
    }

    @Override
    public void addView(View child)
    {
        if (child instanceof CloseButtonView) super.addView(child);
    }

    @Override
    public void addView(View child, int index)
    {
        if (child instanceof CloseButtonView) super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height)
    {
        if (child instanceof CloseButtonView) super.addView(child, width, height);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        if (child instanceof CloseButtonView) super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        if (child instanceof CloseButtonView) super.addView(child, params);
    }
}
