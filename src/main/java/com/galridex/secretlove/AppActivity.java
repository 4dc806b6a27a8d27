/*
 * Passes each lifecycle callback it overrides, plus activity results and saved state, on to
 * CommonFunction. Every override runs the superclass first and the bridge second. In onCreate the
 * bridge is given the activity before it sees the saved state.
 */
package com.galridex.secretlove;

import android.content.Intent;
import android.os.Bundle;

import com.galridex.gameengine.CommonFunction;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: the engine runs in Cocos2dxActivity, and CommonFunction, the bridge the
 * game calls, gets this activity and its lifecycle.
 */
public class AppActivity extends Cocos2dxActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must come first, so CommonFunction already holds this activity when onCreate and
		// the later callbacks reach it.
		CommonFunction.init(this);
		CommonFunction.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		CommonFunction.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonFunction.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CommonFunction.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CommonFunction.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonFunction.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CommonFunction.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		CommonFunction.onSaveInstanceState(outState);
	}
}
