/*
 * Builds the default interstitial layout: a vertical 315 by 300 dp container with 10 dp top
 * padding that stacks the 300 by 250 dp ad area above a 300 by 40 dp close button row. The
 * background and close button parts come from the factories set in the constructor. A posted task
 * then asks getGapForDisplay how far the 300 dp of content overflows the display and, if it does,
 * pulls the close button up by that amount with a negative top margin. The finished container goes
 * to the base class through setContainer.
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

public class DefaultTemplate extends BaseTemplate
{
    public DefaultTemplate(Context context)
    {
        super(context);
        setBackgroundFactory(new BackgroundPartsFactory(context));
        setCloseButtonFactory(new CloseButtonFactory(context));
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
        container.setLayoutParams(new LinearLayout.LayoutParams(containerWidth, containerHeight));

        final AdgContainerLayout adgLayout = this.getAdgLayout();
        final int adWidth = DisplayUtils.dpToPx(this.getContext().getResources(), 300);
        final int adHeight = DisplayUtils.dpToPx(this.getContext().getResources(), 250);
        adgLayout.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, adHeight));
        container.addView(adgLayout);

        final CloseButtonLayout closeButtonLayout = this.getCloseButtonLayout();
        final int closeButtonWidth = DisplayUtils.dpToPx(this.getContext().getResources(), 300);
        final int closeButtonHeight = DisplayUtils.dpToPx(this.getContext().getResources(), 40);
        closeButtonLayout.setLayoutParams(new RelativeLayout.LayoutParams(closeButtonWidth, closeButtonHeight));
        closeButtonLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Pull the close button up when the display is too small for the ad height
        this.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Example: if the gap is 20, the button gets a top margin of -20 and overlaps the
                // bottom 20 pixels of the ad area; a gap of zero or less leaves it alone.
                final int gap = getGapForDisplay(300);

                if (gap > 0)
                {
                    // The cast holds because, when the button was added to the LinearLayout
                    // container, addView converted the RelativeLayout params set above into
                    // LinearLayout params.
                    final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) closeButtonLayout.getLayoutParams();
                    layoutParams.setMargins(0, -gap, 0, 0);
                    closeButtonLayout.setLayoutParams(layoutParams);
                }
            }
        });
        container.addView(closeButtonLayout);

        this.setContainer(container);
    }
}
