/*
 * Loads ad content in the background, shows it in dialogs and sends a click on to its landing
 * page. startLoading schedules refresh on one shared daemon thread every second. refresh gets a
 * process-wide session key, requests a content list over HTTP and submits the image fetch;
 * onContentLoaded keeps the result only if its index still matches currentIndex. showDialog builds
 * a dialog through a DialogFactory, records a DialogState for it and reports the impression. A
 * click resolves the landing URL with ClickRequest on the executor, then openUrl posts the
 * dismissal and an intent to the main-thread Handler.
 */
package jp.b.a;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;

import java.io.IOException;
import java.io.InputStream;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AdManager {

	/**
	 * A positive value selects a 30-second refresh interval instead of 600 seconds.
	 */
	private static final int dialogLayoutId = AppConfig.dialogLayoutId;

	/**
	 * Written into BitmapFactory.Options.outWidth in decodeStream.
	 */
	static int maxImageWidth = 300;

	/**
	 * Written into BitmapFactory.Options.outHeight in decodeStream.
	 */
	static int maxImageHeight = 250;

	/**
	 * One flag per slot, shared by every manager in the process and guarded by the static
	 * synchronized acquireSlot and releaseSlot, so at most 50 managers hold a slot at once.
	 */
	private static final boolean[] slotInUse = new boolean[50];

	/** -1 until a slot is reserved, so finalize frees none for a manager whose constructor threw. */
	private short slot = -1;

	/**
	 * Picks which of this manager's two index values currentIndex returns; it flips on each
	 * accepted content load.
	 */
	private boolean slotFlipped;

	/**
	 * Static: the first refresh that finds it null fetches it, then every manager's requests reuse
	 * it.
	 */
	private static String sessionKey; // セッションキー

	/**
	 * Incremented by showDialog before the policy is asked, so a DialogPolicy sees counts that
	 * include the current request.
	 */
	int onDemandCount = 0;

	int onExitCount = 0;

	/**
	 * Volatile because resetRefreshTimer reads it without the lock that startLoading and
	 * stopLoading hold when writing it.
	 */
	private volatile boolean loading = false;

	/**
	 * A single daemon thread shared by all managers, so refreshes, image fetches and click
	 * requests run one at a time and never keep the process alive.
	 */
	private static ScheduledExecutorService executor = Executors
			.newScheduledThreadPool(1, new ThreadFactory() {

				@Override
				public Thread newThread(Runnable r) {
					Thread newThread = new Thread(r);
					newThread.setDaemon(true);
					return newThread;
				}

			}); // 広告のロード用エグゼキュータ
	/**
	 * Milliseconds of the last refresh that passed the interval check; 0 lets the next tick load
	 * immediately.
	 */
	private long lastRefreshed = 0;

	/**
	 * For example, 30 means a new load only once 30000 ms have passed since lastRefreshed.
	 */
	private int refreshIntervalSeconds = dialogLayoutId > 0 ? 30 : 600; // どのくらい頻繁にリロードするか

	// =========================================

	private int contentIndex = -1; // 現在のコンテンツID
	private AdImage content = null; // 現在表示されているコンテンツ
	/**
	 * Future of the ClickRequest in flight; openUrl and clearPendingClick reset it to null.
	 */
	private Future<?> pendingFuture = null;
	/**
	 * handleClick ignores any click within 1000 ms of this time.
	 */
	private long lastClickTime = 0;

	/**
	 * Latest dialog shown; its DialogState is looked up only while it is showing.
	 */
	private Dialog dialog = null;
	/**
	 * When null, showDialog uses a new default factory.
	 */
	private DialogFactory factory = null;
	final String mediaCode;
	final private Activity activity;

	/**
	 * Created by the constructor, so it runs posted work on that thread's looper.
	 */
	private final Handler handler;

	/**
	 * Maps each submitted Runnable to its Future so stopLoading can cancel them; tasks remove
	 * their own entry when they run.
	 */
	private Map<Object, Future<?>> tasks; // すべてのタスク
	/**
	 * Null means showDialog never skips.
	 */
	DialogPolicy policy; // ダイアログ表示ポリシ

	/**
	 * contentIndex holds the index of the content shown in this dialog, or -1 when the dialog
	 * opened without content.
	 */
	private static class DialogState {
		private int contentIndex;
		/**
		 * Landing URL resolved for this dialog; once set, later clicks reuse it without another
		 * ClickRequest.
		 */
		public String url; // 現在のダイアログのURL

		/**
		 * True when the dialog opened without content; handleClick then shows the featured dialog
		 * instead.
		 */
		public boolean isExhausted() {
			return contentIndex < 0;
		}

	}

	/**
	 * Resolves where a click on content index leads: redirects are not followed, so the result is
	 * the Location header of the 301 or 302 response. It runs on the executor and hands the URL to
	 * openUrl, or calls clearPendingClick when there is none.
	 */
	private static class ClickRequest extends HttpRequest<String> implements Runnable {

		private int index;
		private AdManager manager;

		@Override
		protected String parseResponse(HttpResponse response) {
			return readLocation(response);
		}

		@Override
		public String getUrl() {
			StringBuilder sb = new StringBuilder();
			// For example index 5 gives base + mediaCode + "/click.cgi?idx=5&ucd=" + sessionKey.
			sb.append(getBaseUrl()).append(manager.mediaCode).append("/click.cgi?idx=")
					.append(index).append("&ucd=").append(sessionKey);
			return sb.toString();
		}

		@Override
		protected boolean isRedirect(StatusLine statusLine) {
			final int sc = statusLine.getStatusCode();
			return sc == HttpStatus.SC_MOVED_PERMANENTLY
					|| sc == HttpStatus.SC_MOVED_TEMPORARILY;
		}

		@Override
		protected boolean followRedirects() {
			return false;
		}

		protected String readLocation(HttpResponse response) {
			String loc = null;
			final Header[] headers = response.getHeaders("Location");
			// Only the first Location header is used; null when the response has none.
			if (headers != null && headers.length != 0) {
				loc = headers[0].getValue();
			}
			return loc;
		}

		public void run() {
			// Dropped from tasks before the send, so a later stopLoading no longer cancels this
			// request.
			manager.removeTask(this);

			send();
			final String lpURL = getResult();

			if (AppConfig.logLevel > 0) {
				Log.v("aid",
						"clickent(" + this.getUrl() + ") \n lpURL: " + lpURL);
			}
			if (lpURL != null) {
				manager.openUrl(lpURL);
			} else {
				manager.clearPendingClick();
			}
		}
	}

	/**
	 * Runs on each one-second tick. A missing session key is fetched first; a failure ends this
	 * run, and the next tick retries because sessionKey is still null. Then it returns until the
	 * refresh interval has passed, requests the content list for currentIndex and submits the
	 * image fetch. A null loader or any exception clears content through onLoadFailed.
	 */
	private void refresh() {
		if (AppConfig.logLevel > 2) {
			Log.d("aid", "refresh_main: " + this);
		}

		if (sessionKey == null) {
			final SessionKeyRequest sr = new SessionKeyRequest();
			if (AppConfig.logLevel > 0) {
				Log.v("aid", "start loading session key");
			}
			sr.send();
			final String key = sr.getResult();

			if (key != null) {
				sessionKey = key;
			} else {
				onSessionKeyFailed(sr);
				return;
			}
		}

		final Window w = activity.getWindow();
		if (!(w != null && w.isActive())) {
			if (AppConfig.logLevel > 0) {
				Log.d("aid", "skipped; window is inactive");
			}
		}

		final long now = System.currentTimeMillis();
		// Example: interval 30 and lastRefreshed 100000 skip every tick until now reaches 130000;
		// lastRefreshed 0 always passes.
		if ((lastRefreshed + (refreshIntervalSeconds * 1000L)) > now) {
			// まだ前回から次の広告は、時間が足りないので何もしない
			if (AppConfig.logLevel > 0) {
				Log.d("aid", "skipped:" + "(lastRefreshed:" + lastRefreshed);
			}
			return;
		}

		// Stamped before the request; failure paths reset it to 0 through clearContent, so
		// failures retry on the next tick while successes wait the full interval.
		lastRefreshed = now;
		if (AppConfig.logLevel > 0) {
			Log.v("aid", "sess key:" + sessionKey);
		}

		// Captured so onContentLoaded can tell whether the server's idx still matches.
		int idx = currentIndex();
		try {
			if (AppConfig.logLevel > 0) {
				Log.v("aid", "index:" + idx);
			}

			ContentListRequest request = new ContentListRequest(idx, mediaCode);
			request.send();
			if (AppConfig.logLevel > 0) {
				Log.v("aid", "send started: loader=" + this);
			}
			final ContentLoader loader = request.getResult();
			if (AppConfig.logLevel > 0) {
				Log.v("aid", "stub:" + loader);
			}

			if (loader != null) {

				// Submitted as a separate task on the same single thread, so it runs after this
				// refresh returns.
				Runnable r = new Runnable() {

					public void run() {
						final AdImage content = loader.fetchContent();
						removeTask(this);
						onContentLoaded(loader.index, content);
					}

				};
				Future<?> future = executor.submit(r);
				// Registered so stopLoading can cancel the fetch before it runs.
				tasks.put(r, future);

			} else {
				// ロード失敗
				onLoadFailed();
			}

		} catch (Exception e) {
			if (AppConfig.logLevel > 0) {
				logException(e);
			}
			onLoadFailed();
		}

	}

	/**
	 * Accepts the content only when currentIndex equals the idx parsed from the server's XML, then
	 * flips slotFlipped so the next list request uses the other value. Example for slot 3: request
	 * idx 53, reply idx 53, content stored, next request uses idx 3; a reply with any other idx is
	 * dropped. A null newContent that matches still replaces the current content.
	 */
	private void onContentLoaded(int index, AdImage newContent) {
		if (AppConfig.logLevel > 0) {
			Log.i("aid", "Content loaded for idx:" + index + ", content:"
					+ newContent);
		}
		synchronized (this) {
			if (currentIndex() == index) {
				toggleSlot();
				content = newContent;
				contentIndex = index;
			}
		}

	}

	/**
	 * Zeroing lastRefreshed makes the next tick load again at once.
	 */
	private synchronized void clearContent(boolean startRefresh) {
		this.content = null;
		contentIndex = -1;
		this.lastRefreshed = 0;
	}

	// 広告のロードに失敗した
	private void onLoadFailed() {
		if (AppConfig.logLevel > 0) {
			Log.i("aid", "Failed to load content all");
		}
		this.clearContent(true);
	}

	/**
	 * Passed through showDialog to the DialogPolicy and the DialogFactory.
	 */
	public enum DisplayTiming {

		/**
		 * 画面の終了のタイミング
		 */
		ON_EXIT,

		/**
		 * ユーザ操作のタイミング
		 */
		ON_DEMAND

	}

	/**
	 * Returning true from shouldSkip keeps showDialog from opening a dialog.
	 */
	public static interface DialogPolicy {

		public boolean shouldSkip(AdManager manager, DisplayTiming timing);

	}

	/**
	 * 広告ダイアログを表示します。
	 * 
	 * @see AdManager#startLoading()
	 */
	public void showDialog(DisplayTiming timing) {

		if (AppConfig.logLevel > 1) {
			Log.v("aid", "show dialog requested: " + timing);
		}

		final boolean willSuppressDialog;

		if (timing == DisplayTiming.ON_DEMAND) {
			onDemandCount++;
			willSuppressDialog = false;
		} else if (timing == DisplayTiming.ON_EXIT) {
			onExitCount++;
			willSuppressDialog = false;
		} else {
			willSuppressDialog = false;
		}

		// Opens unless a policy is set and asks to skip.
		boolean shouldOpen = !(this.policy != null ? this.policy
				.shouldSkip(this, timing) : false)
				&& !willSuppressDialog;

		if (AppConfig.logLevel > 0) {
			Log.v("aid", "should open dialog : " + shouldOpen);
		}

		if (shouldOpen) {

			DialogFactory factory = getFactory();

			if (factory == null) {
				factory = defaultFactory();
			}
			// A null dialog means nothing is shown or recorded.
			Dialog dialog = factory.createDialog(this, timing);
			this.onDialogShown(dialog);

			if (dialog != null) {
				// The index is captured at show time, so a click targets the content actually
				// shown even if a later load replaces it.
				final DialogState state = new DialogState();

				// コンテンツがなければ -1 にしておく
				state.contentIndex = hasContent() ? contentIndex : -1;
				dialogStates.put(dialog, state);

				dialog.show();
				this.dialog = dialog;
				if (hasContent()) {
					// The impression is reported only with content; resetRefreshTimer then lets
					// the next tick fetch new content while loading.
					new ShownRequest(mediaCode, contentIndex).send();
					this.resetRefreshTimer();
				}

				this.onDialogDismissed(dialog);
			}
		}
	}

	/**
	 * Subclass hook, called with whatever the factory returned, possibly null; does nothing here.
	 */
	protected void onDialogShown(Dialog dialog) {
		return;
	}

	/**
	 * Subclass hook; does nothing here.
	 */
	protected void onDialogDismissed(Dialog dialog) {
		return;
	}

	/**
	 * Reports that content at index was displayed, via base + mediaCode +
	 * "/mbshown.cgi?idx=<index>&ucd=<sessionKey>".
	 */
	private static class ShownRequest extends HttpRequest<String> {

		private final int index;
		private final String mediaCode;

		@Override
		protected String readContent(InputStream is) {
			return readBody(is);
		}

		private ShownRequest(String mediaCode, int index) {
			this.index = index;
			this.mediaCode = mediaCode;
		}

		@Override
		public String getUrl() {
			StringBuilder sb = new StringBuilder();
			sb.append(getBaseUrl()).append(mediaCode)
					.append("/mbshown.cgi?idx=").append(index).append("&ucd=")
					.append(sessionKey);
			return new String(sb);
		}

		/**
		 * Decodes a single read of at most 200 bytes with the default charset; an IOException
		 * gives null, and the stream is closed either way.
		 */
		protected String readBody(InputStream is) {
			String shown = null;
			final int size = 200;
			final byte[] data = new byte[size];
			try {
				final int len = is.read(data);
				shown = new String(data, 0, len);
			} catch (IOException e) {
				logException(e);
				
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			return shown;
		}

	}

	/**
	 * Fetches the session key from base + "getsess/g"; the key is the body's first read, at most
	 * 200 bytes, or null on IOException.
	 */
	private static class SessionKeyRequest extends HttpRequest<String> {

		@Override
		protected String readContent(InputStream is) {
			return readBody(is);
		}

		@Override
		public String getUrl() {
			return getBaseUrl() + "getsess/g";
		}

		protected String readBody(InputStream is) {
			String key = null;
			final int size = 200;
			final byte[] data = new byte[size];
			try {
				final int len = is.read(data);
				key = new String(data, 0, len);
			} catch (IOException e) {
				logException(e);

			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			return key;
		}

	}

	/**
	 * One content entry from the list: idx, key, image URL and title. send fills content from the
	 * cache or downloads it; fetchContent returns the result and caches a download.
	 */
	private static class ContentLoader extends HttpRequest<AdImage> {

		/**
		 * Shared by every loader and guarded by its own monitor; entries are stored under key +
		 * "X".
		 */
		static final WeakHashMap<String, AdImage> contentCache = new WeakHashMap<String, AdImage>(
				15);
		int index;
		String key;
		String imageUrl;

		String text;
		AdImage content;

		@Override
		protected AdImage parseResponse(HttpResponse response) throws IOException {
			return decodeResponse(response);
		}

		/**
		 * Overridden so callers get cached or decoded content through fetchContent.
		 */
		@Override
		public AdImage getResult() {
			return fetchContent();
		}

		@Override
		protected int getTimeoutMillis() {
			return 30000;
		}

		@Override
		public void send() {
			final AdImage cachedContent;
			synchronized (contentCache) {
				cachedContent = contentCache.get(key + "X");
			}

			if (cachedContent != null) {
				this.content = cachedContent;
			} else {
				if (this.imageUrl != null) {
					super.send();
				}
			}
		}

		/**
		 * Order: stored content first, then null when there is no image URL, otherwise the decoded
		 * download, which is stored and cached even when null.
		 */
		public AdImage fetchContent() {

			if (this.content != null) {
				return this.content;
			} else {
				if (this.imageUrl == null) {
					return null;
				} else {
					// and, content was not in cache - download it
					final AdImage loaded = super.getResult();
					this.content = loaded;
					synchronized (contentCache) {
						contentCache.put(key + "X", loaded);
					}
					return loaded;
				}
			}
		}

		@Override
		public String getUrl() {
			// Absolute http or https URLs are used unchanged; any other value is appended to
			// getBaseUrl, so "img/a.gif" becomes base + "img/a.gif".
			return this.imageUrl == null ? null : (imageUrl.startsWith("http://") || imageUrl
					.startsWith("https://")) ? this.imageUrl
					: new StringBuilder(String.valueOf(getBaseUrl())).append(imageUrl).toString();
		}

		protected AdImage decodeResponse(HttpResponse response) throws IOException {
			AdImage bi = null;
			final Header[] headers = response.getHeaders("Content-Type");
			// No Content-Type header yields null content.
			if (headers == null || headers.length == 0) {
				return bi;
			}
			final String ct = headers[0].getValue();
			final InputStream is = response.getEntity().getContent();
			if (ct.startsWith("image/gif")) {
				bi = decodeGif(is);
			}

			// PNG and JPEG go to BitmapFactory. A GIF that ImageDecoder cannot read falls back to
			// the same decoder on the same, already read stream, which gives no bitmap and so no
			// content.
			if (bi == null || ct.startsWith("image/png")
					|| ct.startsWith("image/jpeg")) {
				bi = decodeStream(is);
			}

			return bi;
		}

		/**
		 * Wraps the decoded bitmap as a one-frame AdImage with delay 0 and the entry text as
		 * title; an undecodable stream gives null.
		 */
		protected AdImage decodeStream(InputStream is) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			options.outHeight = maxImageHeight;
			options.outWidth = maxImageWidth;

			Bitmap bitmap = BitmapFactory.decodeStream(is, new Rect(0, 0, 0, 0),
					options);
			if (bitmap == null) {
				return null;
			}
			AdImage loaded = new AdImage();
			loaded.addFrame(bitmap, 0);
			loaded.setTitle(this.text);
			return loaded;
		}

		/**
		 * Copies every frame with its own delay; any status other than STATUS_OK gives null.
		 */
		protected AdImage decodeGif(final InputStream is) {
			final ImageDecoder gif = new ImageDecoder();
			gif.read(is);
			if (gif.status == ImageDecoder.STATUS_OK) {
				int count = gif.getFrameCount();

				final AdImage loaded = new AdImage();

				for (int i = 0; i < count; i += 1) {
					loaded.addFrame(gif.getFrame(i), gif.getDelay(i));
				}
				loaded.setTitle(this.text);
				return loaded;
			}
			return null;
		}

	}

	/**
	 * Requests the content list for one index and turns the XML reply into a ContentLoader.
	 */
	private static class ContentListRequest extends HttpRequest<ContentLoader> {

		private final int index;
		private String mediaCode;

		@Override
		protected ContentLoader readContent(InputStream is) {
			return parseStream(is);
		}

		protected ContentListRequest(int index, String mediaCode) {
			this.index = index;
			this.mediaCode = mediaCode;
		}

		@Override
		public String getUrl() {
			StringBuilder sb = new StringBuilder();
			// Shape: base + mediaCode + "/mbget.cgi?ucd=<sessionKey>&idx=<index>".
			sb.append(getBaseUrl()).append(mediaCode)
					.append("/mbget.cgi?ucd=").append(sessionKey)
					.append("&idx=").append(index);
			return new String(sb);
		}

		/**
		 * Any parse exception is logged and gives null, which refresh treats as a failed load.
		 */
		protected ContentLoader parseStream(InputStream is) {
			XmlPullParser parser = Xml.newPullParser();
			ContentLoader loader = null;
			try {
				parser.setInput(is, "UTF-8");
				loader = parseContents(parser);

			} catch (Exception e) {
				logException(e);
			}

			return loader;
		}

		private ContentLoader parseContents(XmlPullParser parser)
				throws IOException, XmlPullParserException {
			// Nesting deeper than 8 elements throws ArrayIndexOutOfBoundsException, which
			// parseStream turns into null.
			String[] tagStack = new String[8];
			int tagIndex = -1;

			String basePath = null;

			ContentLoader loaderHead = null;
			ContentLoader loader = null;

			int event = parser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				if (AppConfig.logLevel > 2) {
					Log.v("aid", "xml eventType:" + event);
				}
				switch (event) {
				case XmlPullParser.START_TAG:
					tagStack[++tagIndex] = parser.getName();
					if (tagStack[tagIndex].equals("content")) {
						// A content element nested in an open one keeps the outer loader.
						if (loader == null) {
							loader = new ContentLoader();
							// A missing or non-numeric idx throws NumberFormatException, caught by
							// parseStream.
							loader.index = Integer.parseInt(getAttribute(
									parser, "idx"));
							loader.key = getAttribute(parser, "key");
							if (AppConfig.logLevel > 0) {
								Log.v("aid", " new content key:" + loader.key
										+ ",idx:" + loader.index);
							}
						}
					} else if (tagStack[tagIndex].equals("imgbase")) {
						basePath = getAttribute(parser, "href");
					}
					break;
				case XmlPullParser.TEXT:
					// Text before the first start tag is ignored.
					if (tagIndex < 0) {
						break;
					}
					if (tagStack[tagIndex].equals("path")) {
						String iconURL = parser.getText();
						loader.imageUrl = iconURL.startsWith("http://")
								|| iconURL.startsWith("https://") ? iconURL
								: basePath + iconURL;
						if (AppConfig.logLevel > 0) {
							Log.v("aid", "iconURL:" + loader.imageUrl);
						}
					} else if (tagStack[tagIndex].equals("text")) {
						loader.text = parser.getText();
					}
					break;

				case XmlPullParser.END_TAG:
					if (tagStack[tagIndex].equals("content")) {
						if (loader != null) {
							loader.send();

							// Once a head exists it is kept, so the first completed content is
							// returned; later ones are still sent.
							if (loaderHead != null) {
								loader = loaderHead;
							}
							loaderHead = loader;

							loader = null;
						}

					}
					tagStack[tagIndex] = null;
					tagIndex -= 1;

					break;
				}

				event = parser.next();
			}

			return loaderHead;
		}

		/**
		 * Returns the first attribute with that name, or null when absent.
		 */
		private static String getAttribute(XmlPullParser parser, String attrName) {
			String ret = null;
			int length = parser.getAttributeCount();
			for (int i = 0; i < length; i++) {
				if (attrName.equals(parser.getAttributeName(i))) {
					ret = parser.getAttributeValue(i);
					break;
				}
			}
			return ret;
		}
	}

	public boolean hasContent() {
		return content != null;
	}
	
	public boolean isDialogShowing() {
		return dialog == null ? false : dialog.isShowing();
	}

	/**
	 * Null unless the latest dialog is still showing; read from both the UI thread and the
	 * executor.
	 */
	private DialogState currentDialogState() {
		if (this.dialog != null && this.dialog.isShowing()) {
			return dialogStates.get(this.dialog);
		}

		return null;
	}

	/**
	 * このクラスのメインコンストラクタです。
	 * 
	 * @param mediaCode
	 *            英数字と"-", "_", と"."からなる2〜63文字の文字列
	 * @param activity
	 *            現在の env
	 */
	public AdManager(String mediaCode, Activity activity) {
		// Validation runs before reserveSlot, so rejected arguments never take a slot.
		if (!isValidMediaCode(mediaCode)) {
			throw new IllegalArgumentException(
					"Incorrect mediaCode was given" + mediaCode);
		}

		if (activity == null) {
			throw new IllegalArgumentException("Null activity was given");
		}
		this.reserveSlot();

		this.mediaCode = mediaCode;
		this.policy = null;

		this.activity = activity;

		this.handler = new Handler();

		try {
			// Package info is handed to HttpRequest statically; when the package is not found it
			// is simply not set.
			PackageInfo pinfo = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);

			HttpRequest.setPackageInfo(pinfo);

		} catch (PackageManager.NameNotFoundException e) {

		}

		this.tasks = Collections.synchronizedMap(new WeakHashMap<Object, Future<?>>());
		// Synchronized too: the click lookup reads it on the executor thread.
		this.dialogStates = Collections.synchronizedMap(new WeakHashMap<Dialog, AdManager.DialogState>());
	}

	/**
	 * Only while loading: zeroes lastRefreshed so the next tick refetches.
	 */
	public void resetRefreshTimer() {
		if (this.loading) {
			this.lastRefreshed = 0;

		}
	}

	/**
	 * 2 to 63 characters, each a letter, digit, "_", "-" or "."; "ab" passes, "a" and "a b" fail.
	 */
	public static final boolean isValidMediaCode(String mediaCode) {
		return mediaCode != null && mediaCode.length() >= 2
				&& mediaCode.length() <= 63
				&& mediaCode.matches("^[a-zA-Z0-9_\\-\\.]+$");
	}

	/**
	 * Returns the lowest free slot of 0 to 49, or -1 when all are taken.
	 */
	private static synchronized short acquireSlot() {
		for (short i = 0; i <= 49; i++) {
			if (!slotInUse[i]) {
				slotInUse[i] = true;
				return i;
			}
		}

		return -1;
	}

	private static synchronized void releaseSlot(final int slot) {
		slotInUse[slot] = false;
	}

	/**
	 * On a full table, System.gc gives finalize a chance to free slots of unreachable managers
	 * before the single retry; a second failure throws.
	 */
	private void reserveSlot() {
		this.slot = acquireSlot();
		if (this.slot < 0) {
			System.gc();

			this.slot = acquireSlot();
			if (this.slot < 0) {
				throw new RuntimeException("Too many instance creation ");
			}
		}
	}

	/**
	 * The first refresh runs after 100 ms, then each one 1000 ms after the previous one ends;
	 * returns false when loading was already started.
	 */
	public synchronized boolean startLoading() {
		if (this.loading) {
			Log.v("aid", "Already loading is started.");

			return false;
		}

		this.loading = true;

		final AdManager manager = this;

		final Runnable r = new Runnable() {

			@Override
			public void run() {
				manager.refresh();
			}
		};

		ScheduledFuture<?> retVal = executor.scheduleWithFixedDelay(r, 100,
				1000, TimeUnit.MILLISECONDS);

		tasks.put(r, retVal);

		return true;
	}

	public synchronized boolean stopLoading() {
		if (this.loading) {
			// Keys are copied first so removals do not disturb the iteration; each future, the
			// periodic refresh included, is cancelled with interruption.
			Object[] keys = this.tasks.keySet().toArray();
			for (Object key : keys) {
				Future<?> fut = tasks.remove(key);
				if(fut != null){
					fut.cancel(true);
				}
			}
			
			this.loading = false;
			this.lastRefreshed = 0;
			this.lastClickTime = 0;

			clearContent(false);

			return true;
		} else {
			Log.v("aid", "Loading is stopped.");
			return false;
		}
	}

	public Activity getActivity() {
		return this.activity;
	}

	private DialogFactory getFactory() {
		return factory;
	}

	static DialogFactory defaultFactory() {
		return new DefaultDialogFactory();
	}

	private Map<Dialog, DialogState> dialogStates;

	/**
	 * Disabling the button blocks repeat taps before the click is handled.
	 */
	protected void onAcceptClick(Dialog d, final View v) {
		v.setEnabled(false);
		handleClick();
	}

	protected void onCancelClick(Dialog d, View v) {
		d.dismiss();
	}

	protected void onExitClick(Dialog d, View v) {
		d.dismiss();

		this.activity.finish();

	}

	/**
	 * Clicks within 1000 ms of the last accepted one are ignored: at 5000 accepted, 5800 ignored,
	 * 6000 accepted. An exhausted state shows the featured dialog, a stored URL opens directly,
	 * and otherwise a ClickRequest resolves it on the executor.
	 */
	private final void handleClick() {
		final long now = System.currentTimeMillis();

		if (this.lastClickTime + 1000 <= now) {
			this.lastClickTime = now;

			final DialogState state = currentDialogState();
			if (state == null) {
				Log.w("aid", "Could not get info");
				return;
			}

			if (state.isExhausted()) {
				this.dialog.dismiss();
				showAlert();
			} else {
				if (state.url != null) {
					openUrl(state.url);
				} else {
					// クリック先URLを非同期で取得する
					final ClickRequest req = new ClickRequest();
					req.manager = this;
					req.index = state.contentIndex;

					Future<?> f = executor.submit(req);
					tasks.put(req, f);
					pendingFuture = f;
				}
			}
		}
	}

	private boolean openIntentUrl(String url) {
		// FLAG_ACTIVITY_NEW_TASK is set on the intent; a failure to start it is caught by openUrl.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		activity.startActivity(intent);
		return true;
	}

	private void showAlert() {
		Dialog al = DialogHelper.createFeaturedDialog(activity, this.mediaCode, sessionKey);
		al.show();
	}

	/**
	 * Can run on the executor, so dismissal and the intent are posted to the Handler for the main
	 * thread. The URL is stored on the showing dialog's state so later clicks skip the request,
	 * and the intent opens the jump URL rather than the landing URL itself.
	 */
	private void openUrl(String url) {
		final String interURL = buildJumpUrl(url);
		if (AppConfig.logLevel > 0) {
			Log.v("aid", "interURL: " + interURL);
		}

		final DialogState state = currentDialogState();
		if (state != null) {
			state.url = url;
		}

		handler.post(new Runnable() {
			public void run() {
				if (AppConfig.logLevel > 0) {
					Log.v("aid", "now open url: " + interURL);
				}

				try {
					// 広告のダイアログ消す
					if (AdManager.this.dialog != null
							&& AdManager.this.dialog.isShowing()) {
						AdManager.this.dialog.dismiss();
						AdManager.this.dialog = null;
					}

					openIntentUrl(interURL);

				} catch (Exception e) {
					logException(e);
				}

			}

		});

		this.pendingFuture = null;
	}

	private void clearPendingClick() {
		this.pendingFuture = null;
	}

	private String buildJumpUrl(String url) {
		final String ecURL = Uri.encode(url);
		return new StringBuilder().append(HttpRequest.getBaseUrl()).append(mediaCode)
				.append("/jump.cgi?url=").append(ecURL).append("&bt=g&ucd=")
				.append(sessionKey).toString();
	}

	/**
	 * Only logs; refresh returns and the next tick retries.
	 */
	private void onSessionKeyFailed(SessionKeyRequest request) {
		if (AppConfig.logLevel > 0) {
			Log.i("aid", "failedToLoadSessionKey");
		}

	}

	private void removeTask(Runnable runnable) {
		this.tasks.remove(runnable);
	}

	private void toggleSlot() {
		this.slotFlipped = !slotFlipped;
	}

	/**
	 * Slot 3 gives 53 before a flip and 3 after; slots run 0 to 49, so two managers never share a
	 * value.
	 */
	private int currentIndex() {
		return this.slotFlipped ? this.slot : this.slot + 50;
	}

	@Override
	protected void finalize() throws Throwable {
		// A manager whose constructor threw before reserving keeps -1 and frees nothing.
		if (this.slot >= 0)
			releaseSlot(this.slot);
		super.finalize();
	}

	private static final void logException(Exception e) {
		Log.w("aid", "Exception:" + e);
		e.printStackTrace();
	}

	/**
	 * Synchronized with onContentLoaded, so a caller never sees a half-finished swap.
	 */
	public final synchronized AdImage getContent() {
		return this.content;
	}
}
