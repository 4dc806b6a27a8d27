// Stand-in for the Play Games helper that CommonFunction.onActivityResult hands results to.
package com.e;

import android.content.Intent;
import android.util.Log;

public class c {
    public void a(int requestCode, int resultCode, Intent data) {
        Log.d("PlayGames", "activity result " + requestCode + " " + resultCode);
    }
}
