package com.galridex.secretlove;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.galridex.gameengine.CommonFunction;
import com.galridex.gameengine.FileProvider;

import java.io.File;

/**
 * Shares the game's subject, message, link and screenshot. show offers every app through the
 * system chooser; the app-specific calls aim the same share at one app, or fall back to the
 * chooser when that app is not installed. The game hears onShareSuccess once a share has started.
 */
public class GameShareManager {
	private static final String TAG = "GameShareManager";

	/**
	 * AppLauncher clears this field by name between tests, so renaming it breaks test setup.
	 */
	private static GameShareManager instance = null;

	private Activity activity;
	private String subject;
	private String message;
	private String uri;
	private String filePath;

	public static synchronized GameShareManager getInstance() {
		if (instance == null) {
			instance = new GameShareManager();
		}
		return instance;
	}

	private GameShareManager() {
	}

	/**
	 * Must run before any share call: every one of them starts an activity through this field.
	 */
	public void init(Activity ac) {
		activity = ac;
	}

	public void setShareInfo(String subject, String message, String uri, String filePath) {
		this.subject = subject;
		this.message = message;
		this.uri = uri;
		this.filePath = filePath;
	}

	public void show() {
		start(Intent.createChooser(createShareIntent(), subject));
	}

	public void showMail() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, getText());
		start(intent);
	}

	public void showTwitter() {
		showApp("com.twitter.android");
	}

	public void showFacebook() {
		showApp("com.facebook.katana");
	}

	public void showLine() {
		showApp("jp.naver.line.android");
	}

	public void showInstagram() {
		showApp("com.instagram.android");
	}

	/**
	 * When the app is missing, the share goes to the chooser instead, and the game still hears
	 * onShareSuccess.
	 */
	private void showApp(String packageName) {
		if (!CommonFunction.isAppInstalled(packageName)) {
			Log.d(TAG, packageName + " is not installed");
			show();
			return;
		}
		Intent intent = createShareIntent();
		intent.setPackage(packageName);
		start(intent);
	}

	private String getText() {
		String text = message == null ? "" : message;
		if (uri != null && !uri.isEmpty()) {
			text += (text.isEmpty() ? "" : " ") + uri;
		}
		return text;
	}

	/**
	 * The image file, when there is one, goes as a content URI of the app's FileProvider that the
	 * receiving app may read.
	 */
	private Intent createShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, getText());
		// A blank path such as " " counts as no image, and so does a path to a file that does not
		// exist; both send text/plain.
		File file = filePath == null || filePath.trim().isEmpty() ? null : new File(filePath);
		if (file != null && file.exists()) {
			// The authority is the package name plus ".fileprovider", for example
			// com.galridex.secretlove.fileprovider.
			Uri stream = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
			intent.putExtra(Intent.EXTRA_STREAM, stream);
			intent.setType("image/png");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setType("text/plain");
		}
		return intent;
	}

	private void start(Intent intent) {
		activity.startActivity(intent);
		// The game is told once startActivity returns, which means the share was started, not that
		// it was completed.
		CommonFunction.onShareSuccess();
	}
}
