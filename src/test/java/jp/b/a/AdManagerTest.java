/*
 * Tests AdManager both through the static CommonFunction bridge and directly, against one AdServer
 * shared by every test in the class, while each test launches its own activity. The helpers find
 * views by child index, so they hold only for a fixed dialog layout. That layout is a panel inside
 * the content frame, an ad frame as the panel's second child and, in exit dialogs, a button row as
 * its third. If a view is added or reordered in the dialog, these indexes must change with it.
 */
package jp.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.galridex.gameengine.CommonFunction;
import com.galridex.secretlove.AppActivity;
import com.galridex.secretlove.AppLauncher;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.AdServer;

/** The ad server stand-in listens where the test Config.properties points BASE_URL. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
	/**
	 * The host and port must match the AdServer port below, or the URL assertions fail.
	 */
	private static final String BASE = "http://127.0.0.1:18765/";
	private static AdServer server;
	private AppActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new AdServer(18765);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		activity = AppLauncher.start().get();
	}

	/**
	 * Waits up to 500 rounds of 20 ms (about 10 s), idling the app between rounds. The final
	 * assert turns a timeout into a test failure instead of a silent pass.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			AppLauncher.idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static AdManager bridgeManager() throws Exception {
		// Reads CommonFunction's private static field by reflection. Renaming it or changing its
		// type breaks every test that uses this helper.
		Field field = CommonFunction.class.getDeclaredField("_aidSdkController");
		field.setAccessible(true);
		return (AdManager) field.get(null);
	}

	private static ViewGroup panel(Dialog dialog) {
		// Goes decor view, then the android content frame, then its first child, then that child's
		// first child. That last view is the panel.
		ViewGroup content = dialog.getWindow().getDecorView().findViewById(android.R.id.content);
		return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private static ViewGroup adFrame(Dialog dialog) {
		return (ViewGroup) panel(dialog).getChildAt(1);
	}

	/**
	 * Returns only after the bridge's manager reports content, so the callers can read getContent
	 * straight away.
	 */
	private static AdManager loadedBridgeManager() throws Exception {
		CommonFunction.initAID("media");
		CommonFunction.startAIDLoading();
		final AdManager manager = bridgeManager();
		await(manager::hasContent);
		return manager;
	}

	@Test
	public void exitDialogShowsLoadedContentAndTheNextContentIsAGif() throws Exception {
		AdManager manager = loadedBridgeManager();
		AdImage png = manager.getContent();
		assertEquals(1, png.getCount());
		assertEquals(AdServer.IMAGE_WIDTH, png.getImage(0).getWidth());

		CommonFunction.showAIDDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup frame = adFrame(dialog);
		assertNotNull(((ImageView) frame.getChildAt(0)).getDrawable());
		assertEquals(png.getTitle(), ((Button) frame.getChildAt(1)).getText().toString());
		assertTrue(png.getTitle().startsWith("App "));
		// The shown-report request is sent in the background, so the test waits for it before
		// closing the dialog.
		await(() -> server.requests().stream().anyMatch(r -> r.startsWith("/media/mbshown.cgi")));
		((ViewGroup) panel(dialog).getChildAt(2)).getChildAt(1).performClick();
		assertFalse(dialog.isShowing());

		// Compares by identity: the test waits until the manager swaps in a new AdImage object.
		await(() -> manager.getContent() != png);
		AdImage gif = manager.getContent();
		assertEquals(2, gif.getCount());
		// GIF frame delays are stored in hundredths of a second and read back here in
		// milliseconds. So a delay of 5 in the file would give getDelay(1) == 50.
		assertEquals(AdServer.GIF_DELAY * 10, gif.getDelay(1));
		CommonFunction.showAIDDialog();
		assertTrue(((ImageView) adFrame(ShadowDialog.getLatestDialog()).getChildAt(0)).getDrawable() instanceof AnimationDrawable);

		// After a stop the content is cleared, and startLoading returning true shows the manager
		// can be started again.
		CommonFunction.stopAIDLoading();
		assertNull(manager.getContent());
		assertTrue(manager.startLoading());
		manager.stopLoading();
	}

	@Test
	public void checkNowOpensTheLandingPageThroughJump() throws Exception {
		AdManager manager = loadedBridgeManager();
		CommonFunction.showAIDDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();

		adFrame(dialog).getChildAt(1).performClick();
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		String landing = BASE + "lp/";
		assertTrue(opened.getDataString().startsWith(BASE + "media/jump.cgi?url=" + Uri.encode(landing)));
		assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("/media/click.cgi?idx=")));
		assertFalse(dialog.isShowing());
		manager.stopLoading();
	}

	@Test
	public void quitAppFinishesTheActivity() throws Exception {
		// No loading is started here, so the quit button is tested without any ad content.
		CommonFunction.initAID("media");
		CommonFunction.showAIDDialog();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) panel(dialog).getChildAt(2)).getChildAt(0).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onDemandDialogHasCloseBoxAndSlidesTheButton() throws Exception {
		AdManager manager = new AdManager("media", activity);
		manager.showDialog(AdManager.DisplayTiming.ON_DEMAND);
		Dialog dialog = ShadowDialog.getLatestDialog();
		AppLauncher.idle();

		// An on-demand panel has no button row, only two children. Its header holds two views, and
		// the second of them closes the dialog.
		assertEquals(2, ((ViewGroup) panel(dialog).getChildAt(0)).getChildCount());
		assertEquals(2, panel(dialog).getChildCount());
		ViewGroup frame = adFrame(dialog);
		View closeButton = frame.getChildAt(0);
		assertEquals(View.INVISIBLE, closeButton.getVisibility());
		frame.getChildAt(1).performClick();
		frame.getChildAt(1).performClick();
		// idleFor moves the main looper's clock forward 800 ms, running the posted animation
		// steps. Two clicks are not enough to reveal the close box.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(View.INVISIBLE, closeButton.getVisibility());
		frame.getChildAt(1).performClick();
		// The third click starts an animation on the frame's third child, and the close box
		// becomes visible after it runs.
		assertNotNull(frame.getChildAt(2).getAnimation());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(View.VISIBLE, closeButton.getVisibility());

		((ViewGroup) panel(dialog).getChildAt(0)).getChildAt(1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void clickWithoutContentOpensTheFeaturedAppsDialog() throws Exception {
		AdManager manager = new AdManager("media", activity);
		manager.showDialog(AdManager.DisplayTiming.ON_EXIT);
		Dialog adDialog = ShadowDialog.getLatestDialog();
		// With no content loaded, the ad button opens a second dialog instead of a landing page.
		adFrame(adDialog).getChildAt(1).performClick();
		AppLauncher.idle();

		assertFalse(adDialog.isShowing());
		Dialog featured = ShadowDialog.getLatestDialog();
		assertTrue(featured.isShowing());
		ViewGroup content = featured.getWindow().getDecorView().findViewById(android.R.id.content);
		// The WebView is the second child of the featured dialog's root layout.
		WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("m=media&u="));
	}

	@Test
	public void gifFrameAfterRestoreToBackgroundKeepsNoOldPixels() {
		// 4x4 red frame, then a 2x2 blue one at the corner; both dispose by restoring the white
		// background.
		String hex = "474946383961" + "04000400f00100" + "ff0000ffffff"
				+ "21f90408000000002c000000000400040040" + "08090001081c48b020808000"
				+ "21f90408000000002c0000000002000200c0" + "0000ff0000ff080600010804101000" + "3b";
		// Each pair of hex digits becomes one byte. For example "ff" parses to 255, which the cast
		// stores as -1.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		ImageDecoder gif = new ImageDecoder();
		// The test expects 0 as the status of a successful read.
		assertEquals(0, gif.read(new ByteArrayInputStream(bytes)));
		// Pixel (3,1) lies outside the 2x2 second frame. It must be the restored white, not red
		// left over from the first frame.
		assertEquals(0xFFFFFFFF, gif.getFrame(1).getPixel(3, 1));
	}

	@Test
	public void mediaCodeRule() {
		assertTrue(AdManager.isValidMediaCode("ab"));
		assertTrue(AdManager.isValidMediaCode("media_1-a.b"));
		assertFalse(AdManager.isValidMediaCode("a"));
		// new String(new char[64]) with '\0' replaced gives 64 'a' characters, one more than the
		// longest code accepted.
		assertFalse(AdManager.isValidMediaCode(new String(new char[64]).replace('\0', 'a')));
		assertFalse(AdManager.isValidMediaCode("bad code"));
		assertFalse(AdManager.isValidMediaCode(null));
		// Returning from the catch is the pass path. If the constructor does not throw, the
		// AssertionError below fails the test.
		try {
			new AdManager("bad code", activity);
		} catch (IllegalArgumentException expected) {
			return;
		}
		throw new AssertionError("an invalid media code was taken");
	}
}
