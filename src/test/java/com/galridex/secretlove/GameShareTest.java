/*
 * Tests the share calls that CommonFunction passes to GameShareManager, using a 60 by 200 PNG
 * written to the app's files folder before each test. The checks cover the chooser and intents
 * started, and the text joined from message and link. They also cover the FileProvider content URI
 * with its read grant, the cropping form that takes an extra number, and the onShareSuccess the
 * game hears for each share started.
 */
package com.galridex.secretlove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.galridex.gameengine.CommonFunction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class GameShareTest {
	private AppActivity activity;
	private File shot;

	@Before
	public void setUp() throws Exception {
		activity = AppLauncher.start().get();
		shot = new File(activity.getFilesDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(60, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		CommonFunction.initGameShare();
	}

	@Test
	public void shareOffersTextAndImageThroughTheChooserAndTellsTheGame() {
		CommonFunction.setGameShareInfo("My score", "I scored 10", "http://example.com/game", shot.getPath());
		CommonFunction.showGameShare();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("My score", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// Message and link are joined with a single space.
		assertEquals("I scored 10 http://example.com/game", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image goes as a content URI under the app's .fileprovider authority, and the
		// receiver is granted read access.
		assertEquals("content://com.galridex.secretlove.fileprovider/files/shot.png", stream.toString());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertEquals("[onShareSuccess]", NativeGame.calls().toString());
	}

	@Test
	public void scoreFormCropsScorePlus80RowsAndBlankPathSkipsTheCrop() {
		CommonFunction.setGameShareInfo("s", "m", "u", shot.getPath(), 40);
		// With 40 the 200-row image is cropped to 80 rows.
		assertEquals(80, BitmapFactory.decodeFile(shot.getPath()).getHeight());
		CommonFunction.setGameShareInfo("s", "m", "u", shot.getPath(), 40);
		// A second call leaves the image at 80 rows, so it does not shrink further.
		assertEquals(80, BitmapFactory.decodeFile(shot.getPath()).getHeight());
		// A path to a missing file is accepted without an error.
		CommonFunction.setGameShareInfo("s", "m", "u", new File(shot.getParent(), "none.png").getPath(), 40);

		CommonFunction.setGameShareInfo("s", "m", "u", " ", 40);
		CommonFunction.showGameShare();
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// A blank path gives a text-only share with no stream.
		assertEquals("text/plain", share.getType());
		assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void appSharesAimAtTheirAppOrFallBackToTheChooser() {
		CommonFunction.setGameShareInfo("s", "m", "u", shot.getPath());
		Runnable[] calls = { CommonFunction::showGameShareTwitter, CommonFunction::showGameShareFacebook,
				CommonFunction::showGameShareLine, CommonFunction::showGameShareInstagram };
		String[] apps = { "com.twitter.android", "com.facebook.katana", "jp.naver.line.android", "com.instagram.android" };

		calls[0].run();
		// Before Twitter is installed its call falls back to the chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		for (int i = 0; i < apps.length; i++) {
			PackageInfo app = new PackageInfo();
			app.packageName = apps[i];
			shadowOf(activity.getPackageManager()).installPackage(app);
			calls[i].run();
			Intent share = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, share.getAction());
			// Once its app is installed, each call sends straight to that package.
			assertEquals(apps[i], share.getPackage());
		}

		CommonFunction.showGameShareMail();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:", mail.getDataString());
		// Mail carries message and link as its text. Six shares were started in all, so the game
		// heard onShareSuccess six times.
		assertEquals("m u", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(6, NativeGame.calls().size());
	}

	@Test
	public void fileProviderQueryAddsTheDataColumn() {
		CommonFunction.setGameShareInfo("s", "m", "u", shot.getPath());
		CommonFunction.showGameShare();
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);

		Cursor cursor = activity.getContentResolver().query(stream, null, null, null, null);
		// Querying the shared URI gives the display name and size columns plus _data, and the
		// display name is the file name.
		assertEquals(Arrays.asList("_display_name", "_size", "_data"), Arrays.asList(cursor.getColumnNames()));
		assertTrue(cursor.moveToFirst());
		assertEquals("shot.png", cursor.getString(0));
	}
}
