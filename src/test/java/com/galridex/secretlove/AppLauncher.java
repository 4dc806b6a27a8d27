package com.galridex.secretlove;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.NativeGame;

/**
 * Starts AppActivity under Robolectric the way the system does. Robolectric keeps static fields
 * between tests, so the bridge's singletons are let go first and each start gets fresh managers,
 * and the support FileProvider forgets the files folder of an earlier test. Robolectric's clock,
 * which the instrumented bridge reads, is set to this machine's time.
 */
public final class AppLauncher {
	private static final String[] SINGLETONS = {
			"com.galridex.gameengine.AdBannerManager", "com.galridex.gameengine.BannerAds",
			"com.galridex.gameengine.AdstirInterstitialManager", "com.galridex.gameengine.NendAds",
			"com.galridex.gameengine.ImobileAds", "com.galridex.gameengine.AdfurikunVideoAds",
			"com.galridex.secretlove.GameShareManager" };

	private AppLauncher() {
	}

	public static ActivityController<AppActivity> start() throws Exception {
		for (String name : SINGLETONS) {
			// Every listed class needs a static field named "instance", or setup fails with
			// NoSuchFieldException.
			Field instance = Class.forName(name).getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
		// Empties the recorded game calls so each test's list starts empty.
		NativeGame.clear();
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// setup runs the whole launch through resume, and idle then runs the work the managers
		// posted during it.
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
		idle();
		return controller;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
