/*
 * Checks what starting AppActivity sets up: a RelativeLayout overlay added last to the content
 * view, and the schedule restored from the saved NotifList preference. It also checks that the
 * Imobile and video managers follow the activity's pause, resume and destroy.
 */
package com.galridex.secretlove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.RelativeLayout;


import com.galridex.gameengine.CommonFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void startAddsOverlayRestoresNotificationsAndReachesManagers() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("NotifList", "ABSOLUTE_DAILY,0:").commit();

		ActivityController<AppActivity> controller = AppLauncher.start();
		AppActivity activity = controller.get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof RelativeLayout);
		assertEquals("ABSOLUTE_DAILY 0\n", CommonFunction.getScheduledNotifications());

		CommonFunction.initImobile("pub", "media");
		CommonFunction.createImobile("spot");
		CommonFunction.initAdfurikunVideo("app");
		AppLauncher.idle();
		// Idling after the video init tells the game the video is ready.
		assertEquals("[onAdsVideoReady]", NativeGame.calls().toString());

		controller.pause();
		CommonFunction.showImobile("spot");
		AppLauncher.idle();
		// While paused, showing the spot opens no dialog; after resume it does.
		assertNull(ShadowDialog.getLatestDialog());
		controller.resume();
		CommonFunction.showImobile("spot");
		AppLauncher.idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		controller.pause().stop().destroy();
		// Destroying the activity leaves the video no longer ready.
		assertFalse(CommonFunction.isAdfurikunVideoReady());
	}
}
