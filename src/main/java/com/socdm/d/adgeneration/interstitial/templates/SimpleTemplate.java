/*
 * Builds the simple interstitial layout: a vertical 315 by 300 dp container with 10 dp top padding
 * that stacks a 300 by 250 dp ad area above a 300 by 40 dp close button row. Every size is
 * converted from dp to pixels with the current resources. Unlike the default template, it never
 * moves the close button on small displays, so the fixed sizes stay as they are on any screen.
 */
package com.socdm.d.adgeneration.interstitial.templates;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.socdm.d.adgeneration.interstitial.templates.layouts.AdgContainerLayout;
import com.socdm.d.adgeneration.interstitial.templates.layouts.CloseButtonLayout;
import com.socdm.d.adgeneration.interstitial.templates.partsfactory.BackgroundPartsFactory;
import com.socdm.d.adgeneration.interstitial.templates.partsfactory.CloseButtonFactory;
import com.socdm.d.adgeneration.utils.DisplayUtils;

public class SimpleTemplate extends BaseTemplate
{
    public SimpleTemplate(Context context)
    {
        super(context);
        this.setBackgroundFactory(new BackgroundPartsFactory(context));
        this.setCloseButtonFactory(new CloseButtonFactory(context));
    }

    @Override
    public void initTemplate()
    {
        final int containerWidth = DisplayUtils.dpToPx(this.getResources(), 315);
        final int containerHeight = DisplayUtils.dpToPx(this.getResources(), 300 );
        final int containerTopPadding = DisplayUtils.dpToPx(this.getResources(), 10);
        final LinearLayout container = new LinearLayout(this.getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setPadding(0, containerTopPadding, 0, 0);
        container.setLayoutParams(new RelativeLayout.LayoutParams(containerWidth, containerHeight));

        final AdgContainerLayout adgLayout = this.getAdgLayout();
        final int adWidth = DisplayUtils.dpToPx(this.getContext().getResources(), 300);
        final int adHeight = DisplayUtils.dpToPx(this.getContext().getResources(), 250);
        // When a child is added to the LinearLayout container, its RelativeLayout params are
        // converted to LinearLayout params, and the given width and height are kept.
        adgLayout.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, adHeight));
        container.addView(adgLayout);

        final CloseButtonLayout closeButtonLayout = this.getCloseButtonLayout();
        final int closeButtonWidth = DisplayUtils.dpToPx(this.getContext().getResources(), 300);
        final int closeButtonHeight = DisplayUtils.dpToPx(this.getContext().getResources(), 40);
        closeButtonLayout.setLayoutParams(new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight));
        closeButtonLayout.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(closeButtonLayout);

        // setContainer receives the container only after both children have been added.
        this.setContainer(container);
    }
}
