/*
 * Layout for the interstitial ad area. Each of the five addView overloads checks the child's type
 * before delegating to LinearLayout, so a rejected child is neither added nor reported.
 */
package com.socdm.d.adgeneration.interstitial.templates.layouts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.socdm.d.adgeneration.ADG;

// Accepts only ADG views as children
public class AdgContainerLayout extends LinearLayout
{
    public AdgContainerLayout(Context context)
    {
        super(context);
    }

    @Override
    public void addView(View child)
    {
        // A null child fails the instanceof test and is dropped without an error.
        if (child instanceof ADG) super.addView(child);
    }

    @Override
    public void addView(View child, int index)
    {
        if (child instanceof ADG) super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height)
    {
        if (child instanceof ADG) super.addView(child, width, height);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        if (child instanceof ADG) super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        if (child instanceof ADG) super.addView(child, params);
    }
}
