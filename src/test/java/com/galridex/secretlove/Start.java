/*
 * Drives one run from start to finish. It launches the activity and replays the start-up calls
 * into CommonFunction in order. It then waits until the ad loader has asked the local AdServer for
 * an image, opens the exit dialog, and prints the visible view tree, the scheduled notifications,
 * the server's request log and NativeGame's call log. The server is stopped in finally, so it
 * stops even when a step throws.
 */
package com.galridex.secretlove;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galridex.gameengine.CommonFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServer;
import standin.NativeGame;

/**
 * Starts the program: AppActivity under Robolectric, with the ad server stand-in where
 * Config.properties points, then makes the calls the game's C++ side makes at start and prints
 * what the player would see and what the game was told. Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		AdServer server = new AdServer(18765);
		try {
			AppActivity activity = AppLauncher.start().get();
			System.out.println("started " + CommonFunction.getPackageName() + " " + CommonFunction.getPackageVersion()
					+ " on Android " + CommonFunction.getOSVersion());

			CommonFunction.scheduleNotification("Your daily reward is waiting", "ABSOLUTE_DAILY", 0, 30, false, 1440);
			CommonFunction.initAdGenerationBanner();
			CommonFunction.createAdGenerationBanner(1, "location", 0, 0, 320, 50, 640, 1136, 1080, 1920, "bottom");
			CommonFunction.showAdGenerationBanner(1);
			CommonFunction.initAdfurikunVideo("app");
			CommonFunction.initAID("media");
			CommonFunction.startAIDLoading();
			// Polls at most 100 times, 50 ms apart (about 5 s), until some request path starts
			// with /img/, calling AppLauncher.idle each round. If none arrives, the run goes on
			// without failing.
			for (int i = 0; i < 100 && server.requests().stream().noneMatch(r -> r.startsWith("/img/")); i++) {
				Thread.sleep(50);
				AppLauncher.idle();
			}
			Thread.sleep(500);
			AppLauncher.idle();
			CommonFunction.showAIDDialog();

			System.out.println("notifications: " + CommonFunction.getScheduledNotifications().trim());
			System.out.println("screen:");
			print(activity.getWindow().getDecorView(), "  ");
			Dialog dialog = ShadowDialog.getLatestDialog();
			// getLatestDialog can be null, or a dialog already dismissed, so only one still
			// showing is printed.
			if (dialog != null && dialog.isShowing()) {
				System.out.println("exit dialog:");
				print(dialog.getWindow().getDecorView(), "  ");
			}
			System.out.println("ad server asked: " + server.requests());
			System.out.println("the game was told: " + NativeGame.calls());
			CommonFunction.stopAIDLoading();
		} finally {
			server.stop();
		}
	}

	/**
	 * Walks the tree depth first, two more spaces per level. A view that is INVISIBLE or GONE is
	 * skipped together with its whole subtree. TextView and its subclasses, Button among them, add
	 * their text in quotes.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
