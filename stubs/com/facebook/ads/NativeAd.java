// Stand-in for the Facebook Audience Network SDK's native ad: no ad network is reached here, so
// an ad holds the texts it was made with, and its icon shows as a plain coloured square.
package com.facebook.ads;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    public static class Image {
        private final int color;

        public Image(int color) {
            this.color = color;
        }
    }

    private final String title;
    private final String body;
    private final String socialContext;
    private final String callToAction;
    private final Image icon = new Image(Color.rgb(11, 144, 255));
    private final List<View> interactionViews = new ArrayList<View>();

    public NativeAd(String title, String body, String socialContext, String callToAction) {
        this.title = title;
        this.body = body;
        this.socialContext = socialContext;
        this.callToAction = callToAction;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null) {
            imageView.setImageDrawable(new ColorDrawable(image.color));
        }
    }

    public Image getAdIcon() {
        return icon;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdSocialContext() {
        return socialContext;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public void registerViewForInteraction(View view) {
        interactionViews.add(view);
    }
}
