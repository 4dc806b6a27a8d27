// Stand-in for the Facebook Audience Network SDK's media view: a plain frame naming the ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setContentDescription(nativeAd.getAdTitle());
    }
}
