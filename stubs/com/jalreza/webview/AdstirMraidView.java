// Stand-in for the Adstir SDK's banner view: no ad network is reached here, so the banner is a
// plain labelled view of the requested size that the manager sizes, scales, places and shows.
package com.jalreza.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdstirMraidView extends TextView {
    public enum AdSize {
        Size320x50(320, 50),
        Size300x100(300, 100),
        Size300x250(300, 250);

        private final int width;
        private final int height;

        AdSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth(Context context) {
            return width;
        }

        public int getHeight(Context context) {
            return height;
        }
    }

    public AdstirMraidView(Activity activity, String siteId, int spotNo, AdSize adSize, long interval) {
        super(activity);
        setText("Ad " + siteId + " " + spotNo);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
    }
}
