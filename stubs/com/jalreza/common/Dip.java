// Stand-in for the Adstir SDK's dp helper: pixels from the display density.
package com.jalreza.common;

import android.content.Context;

public class Dip {
    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
