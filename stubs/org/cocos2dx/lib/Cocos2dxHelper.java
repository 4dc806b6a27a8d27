// Stand-in for the Cocos2d-x engine's helper: only the package name that the bridge asks for.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static String sPackageName;

    static void init(Activity activity) {
        sPackageName = activity.getApplicationInfo().packageName;
    }

    public static String getCocos2dxPackageName() {
        return sPackageName;
    }
}
