/*
 * Drives the ad networks through CommonFunction's static calls against a freshly started
 * AppActivity. Each test checks what lands in the overlay layout, which dialogs show, what
 * NativeGame is told and what gets logged. AppLauncher.start gives every test new managers. Work
 * on the main looper only runs when idle or idleFor advances it, so loads, retries and callbacks
 * happen at the points each test chooses.
 */
package com.galridex.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.galridex.secretlove.AppActivity;
import com.galridex.secretlove.AppLauncher;
import com.jalreza.interstitial.AdstirInterstitial;
import com.jalreza.webview.AdstirMraidView;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.interstitial.templates.layouts.AdgContainerLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
	private ActivityController<AppActivity> controller;
	private AppActivity activity;
	private RelativeLayout overlay;

	@Before
	public void setUp() throws Exception {
		controller = AppLauncher.start();
		activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The overlay is the last child of the content view, and the banners are read from it by
		// index.
		overlay = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
	}

	private static void idleFor(long millis) {
		// Moves the main looper's clock forward by millis and runs every task that falls due, such
		// as timed loads and reloads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static int logCount(String tag, String part) {
		// Counts the log lines under tag whose message contains part. The tests use these counts
		// to tell how many loads, failures or callbacks happened.
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(part)) {
				count++;
			}
		}
		return count;
	}

	private static void texts(View view, List<String> found) {
		// Collects the text of every TextView under view, depth first, so a built native ad can be
		// checked without knowing its layout.
		if (view instanceof TextView) {
			found.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	/** The container of a new AdGeneration banner that has answered its first start. */
	private ViewGroup createAdGenerationBanner(int id, float width, float height, String placement) {
		CommonFunction.initAdGenerationBanner();
		// The numbers after the location are position, size, two width and height pairs, then the
		// placement. Idling lets the banner's first start answer before the container is returned.
		CommonFunction.createAdGenerationBanner(id, "location", 0, 0, width, height, 640, 1136, 1080, 1920, placement);
		AppLauncher.idle();
		return (ViewGroup) overlay.getChildAt(0);
	}

	private static Context latestDialogActivity() {
		// The dialog's context wraps the activity that showed it, so unwrapping it shows which
		// activity that was.
		return ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext();
	}

	private static void dismissLatestDialog() {
		ShadowDialog.getLatestDialog().dismiss();
		// Idling after dismiss lets the close callbacks posted to the main looper run.
		AppLauncher.idle();
	}

	@Test
	public void adstirBannerIsPlacedScaledAndShown() {
		CommonFunction.initAdstirBanner("media");
		CommonFunction.createAdstirBanner(1, 0, 0, 320, 50, 640, 1136, 1080, 1920, "bottom");

		View banner = overlay.getChildAt(0);
		// A new banner stays hidden until showAdstirBanner.
		assertEquals(View.INVISIBLE, banner.getVisibility());
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		// Placement "bottom" pins the banner to the bottom edge and centres it horizontally.
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
		View ad = ((ViewGroup) banner).getChildAt(0);
		assertTrue(ad instanceof AdstirMraidView);
		float density = activity.getResources().getDisplayMetrics().density;
		// For a density d the expected scale is 1080/(320·d), so the 320-wide ad spans the
		// 1080-pixel width, and its layout width grows by the same factor.
		float scale = 1080 / (320 * density);
		assertEquals(scale, ad.getScaleX(), 0.001);
		assertEquals((int) (320 * density * scale), ad.getLayoutParams().width);

		CommonFunction.showAdstirBanner(1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		CommonFunction.hideAdstirBanner(1);
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	@Test
	public void wideScreenScalesByHeightAndUnknownPlacementGoesTop() {
		CommonFunction.initAdstirBanner("media");
		// The width and height pairs are swapped here for landscape, and the placement "somewhere"
		// matches no known position.
		CommonFunction.createAdstirBanner(2, 0, 0, 300, 250, 1136, 640, 1920, 1080, "somewhere");

		View banner = overlay.getChildAt(0);
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		float density = activity.getResources().getDisplayMetrics().density;
		// In landscape the scale comes from heights: 250·2/640 of the 1080-pixel height, divided
		// by the ad's 250·density pixels.
		assertEquals(250 * 2 / 640f * 1080 / (250 * density), ((ViewGroup) banner).getChildAt(0).getScaleY(), 0.001);
	}

	@Test
	public void adstirInterstitialShowsTellsTheGameAndReloads() {
		CommonFunction.initAdstirInterstitial("media", new int[] { 1 });
		CommonFunction.createAdstirInterstitial(1);
		// Lets the timed load finish so the first show has an ad.
		idleFor(AdstirInterstitial.LOAD_MILLIS);

		CommonFunction.showAdstirInterstitial(1);
		AppLauncher.idle();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		dismissLatestDialog();
		// One show and close tells the game started, then closed, and nothing else.
		assertEquals("[onAdsVideoStarted, onAdsVideoClosed]", NativeGame.calls().toString());

		CommonFunction.showAdstirInterstitial(1);
		AppLauncher.idle();
		// Straight after a close no new dialog appears, because the next ad needs another
		// LOAD_MILLIS to load.
		assertSame(first, ShadowDialog.getLatestDialog());
		idleFor(AdstirInterstitial.LOAD_MILLIS);
		// Even with the reload done, a show while paused opens nothing; only after resume does a
		// new dialog appear.
		controller.pause();
		CommonFunction.showAdstirInterstitial(1);
		AppLauncher.idle();
		assertSame(first, ShadowDialog.getLatestDialog());
		controller.resume();
		CommonFunction.showAdstirInterstitial(1);
		AppLauncher.idle();
		assertNotSame(first, ShadowDialog.getLatestDialog());
	}

	@Test
	public void adstirInterstitialReloadsAfterAFailure() {
		CommonFunction.initAdstirInterstitial("media", new int[] { 1 });
		CommonFunction.createAdstirInterstitial(7);
		idleFor(AdstirInterstitial.LOAD_MILLIS);
		// Each load of spot 7 logs one line tagged Spot[7]. A second line after another
		// LOAD_MILLIS shows a reload following the failure.
		assertEquals(1, logCount("AdsInterstitialAdstir", "Spot[7]"));
		idleFor(AdstirInterstitial.LOAD_MILLIS);
		assertEquals(2, logCount("AdsInterstitialAdstir", "Spot[7]"));
		// Once the activity is destroyed no reload runs, so the count stays at two.
		controller.pause().stop().destroy();
		idleFor(AdstirInterstitial.LOAD_MILLIS);
		assertEquals(2, logCount("AdsInterstitialAdstir", "Spot[7]"));
	}

	@Test
	public void adGenerationBannerIsCreatedShownAndHidden() {
		ViewGroup container = createAdGenerationBanner(5, 320, 50, "top");
		assertEquals(View.INVISIBLE, container.getVisibility());
		// The container's first child is the ADG view, carrying the location id passed at create.
		ADG adg = (ADG) container.getChildAt(0);
		assertEquals("location", adg.getLocationId());
		// The idling inside createAdGenerationBanner already let one start answer.
		assertEquals(1, logCount("AdsBannerAdGeneration", "onReceiveAd"));
		CommonFunction.showAdGenerationBanner(5);
		assertEquals(View.VISIBLE, container.getVisibility());
		CommonFunction.hideAdGenerationBanner(5);
		assertEquals(View.INVISIBLE, container.getVisibility());

		// A pause and resume starts the ad again, so a second onReceiveAd is logged.
		controller.pause().resume();
		AppLauncher.idle();
		assertEquals(2, logCount("AdsBannerAdGeneration", "onReceiveAd"));
		controller.pause().stop().destroy();
		// Destroying the activity empties the ADG view.
		assertEquals(0, adg.getChildCount());
	}

	@Test
	public void adGenerationRetriesFailuresButNotMissingConnectionLimitsOrPause() {
		ADG adg = (ADG) createAdGenerationBanner(5, 320, 50, "top").getChildAt(0);

		adg.respondWith(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
		adg.start();
		AppLauncher.idle();
		// A communication error is retried, and the retry logs the second onReceiveAd.
		assertEquals(2, logCount("AdsBannerAdGeneration", "onReceiveAd"));

		// NEED_CONNECTION and EXCEED_LIMIT are not retried, and a communication error while paused
		// is not either. That makes four failures, 1 + 2 + 1, with onReceiveAd still at two.
		for (ADGConsts.ADGErrorCode code : new ADGConsts.ADGErrorCode[] {
				ADGConsts.ADGErrorCode.NEED_CONNECTION, ADGConsts.ADGErrorCode.EXCEED_LIMIT }) {
			adg.respondWith(code);
			adg.start();
			AppLauncher.idle();
		}
		controller.pause();
		adg.respondWith(ADGConsts.ADGErrorCode.COMMUNICATION_ERROR);
		adg.start();
		AppLauncher.idle();
		assertEquals(4, logCount("AdsBannerAdGeneration", "onFailedToReceiveAd"));
		assertEquals(2, logCount("AdsBannerAdGeneration", "onReceiveAd"));
	}

	@Test
	public void nativeAdIsBuiltIntoTheBannerContainer() {
		ViewGroup container = createAdGenerationBanner(6, 300, 250, "center");
		ADG adg = (ADG) container.getChildAt(0);

		// A native ad answer is built into a second child added to the container beside the ADG
		// view.
		adg.respondWith(new NativeAd("Title", "Body", "Social", "Install"));
		adg.start();
		AppLauncher.idle();

		assertEquals(2, container.getChildCount());
		List<String> found = new ArrayList<String>();
		texts(container.getChildAt(1), found);
		// Besides the ad's own texts, the built view carries a "Sponsored" label.
		assertTrue(found.containsAll(List.of("Title", "Sponsored", "Body", "Social", "Install")));
	}

	@Test
	public void adgContainerKeepsOnlyAdgChildren() {
		AdgContainerLayout layout = new AdgContainerLayout(activity);
		// Views other than ADG are refused whether they are appended or inserted at an index.
		layout.addView(new View(activity));
		layout.addView(new TextView(activity), 0);
		layout.addView(new ADG(activity));
		assertEquals(1, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof ADG);
	}

	@Test
	public void nendInterstitialAndFullBoardShowAndTheBoardReloads() {
		CommonFunction.initNend();
		CommonFunction.createNendInterstitial("key", "101");
		CommonFunction.showNendInterstitial();
		AppLauncher.idle();
		// The Nend interstitial opens its dialog once the looper is idled.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		dismissLatestDialog();

		CommonFunction.createNendFullBoard("key", "202");
		CommonFunction.showNendFullBoard("202");
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		dismissLatestDialog();
		// After the board is closed the next show opens a new dialog, so closing the board loads
		// it again.
		CommonFunction.showNendFullBoard("202");
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		second.dismiss();
		AppLauncher.idle();

		controller.pause().stop().destroy();
		// After destroy, showing the board opens no new dialog.
		CommonFunction.showNendFullBoard("202");
		assertSame(second, ShadowDialog.getLatestDialog());
	}

	@Test
	public void initAfterTheActivityIsRecreatedTakesTheNewActivity() {
		CommonFunction.initAdstirBanner("media");
		CommonFunction.initAdGenerationBanner();
		CommonFunction.initAdstirInterstitial("media", new int[] { 1 });
		CommonFunction.initNend();
		CommonFunction.initImobile("pub", "media");
		CommonFunction.initAdfurikunVideo("app");
		// All six managers are first set up against the activity that is about to be recreated.
		AppLauncher.idle();
		AppActivity recreated = controller.recreate().get();
		ViewGroup content = recreated.findViewById(android.R.id.content);
		ViewGroup newOverlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);

		// Repeating each init after recreation must move the manager to the new activity. Banners
		// then land in the new overlay, and dialogs open on the recreated activity.
		CommonFunction.initAdstirBanner("media");
		CommonFunction.createAdstirBanner(1, 0, 0, 320, 50, 640, 1136, 1080, 1920, "bottom");
		createAdGenerationBanner(5, 320, 50, "top");
		assertEquals(2, newOverlay.getChildCount());
		CommonFunction.initAdstirInterstitial("media", new int[] { 1 });
		CommonFunction.createAdstirInterstitial(1);
		idleFor(AdstirInterstitial.LOAD_MILLIS);
		CommonFunction.showAdstirInterstitial(1);
		AppLauncher.idle();
		assertSame(recreated, latestDialogActivity());
		CommonFunction.initNend();
		CommonFunction.createNendFullBoard("key", "202");
		CommonFunction.showNendFullBoard("202");
		assertSame(recreated, latestDialogActivity());
		CommonFunction.initImobile("pub", "media");
		CommonFunction.createImobile("imobile-spot");
		CommonFunction.showImobile("imobile-spot");
		AppLauncher.idle();
		assertSame(recreated, latestDialogActivity());
		CommonFunction.initAdfurikunVideo("app");
		AppLauncher.idle();
		assertTrue(CommonFunction.isAdfurikunVideoReady());
	}

	@Test
	public void imobileShowsAndTracksTheShownFlag() {
		CommonFunction.initImobile("pub", "media");
		CommonFunction.createImobile("imobile-spot");
		// Creating the spot alone does not set the shown flag.
		assertFalse(ImobileAds.getInstance().isAdShown());

		CommonFunction.showImobile("imobile-spot");
		AppLauncher.idle();
		CommonFunction.isImobileShowing();
		assertTrue(ImobileAds.getInstance().isAdShown());
		dismissLatestDialog();
		// Closing the dialog clears the shown flag.
		assertFalse(ImobileAds.getInstance().isAdShown());
	}

	@Test
	public void adfurikunPlayTellsTheGameOnceAndRetriesWhenNotReady() {
		CommonFunction.initAdfurikunVideo("app");
		// The video reports ready straight after init, before any idling.
		assertTrue(CommonFunction.isAdfurikunVideoReady());

		CommonFunction.showAdfurikunVideo();
		AppLauncher.idle();
		// A second play before the next load is ready opens a notice dialog saying the video is
		// still loading.
		CommonFunction.showAdfurikunVideo();
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(com.galridex.secretlove.R.string.notice), shadowOf(retry).getTitle().toString());
		assertEquals(activity.getString(com.galridex.secretlove.R.string.ads_video_loading),
				shadowOf(retry).getMessage().toString());
		retry.dismiss();
		AppLauncher.idle();
		// The first dialog shown is the video itself, and closing it ends the play.
		ShadowDialog.getShownDialogs().get(0).dismiss();
		AppLauncher.idle();

		// The game hears start, reward and close once each, between the ready after init and the
		// ready after the reload.
		assertEquals("[onAdsVideoReady, onAdsVideoStarted, onAdsVideoReward, onAdsVideoClosed, onAdsVideoReady]",
				NativeGame.calls().toString());
	}
}
