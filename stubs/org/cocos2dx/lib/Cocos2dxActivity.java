// Stand-in for the Cocos2d-x engine's activity (the engine is not part of this repository).
// It sets up Cocos2dxHelper and puts a plain frame where the engine's GL surface would be.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
        setContentView(new FrameLayout(this));
    }
}
