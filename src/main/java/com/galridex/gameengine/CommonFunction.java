/*
 * Static bridge between the native game layer and the Android activity. init stores the activity,
 * adds a full-screen overlay layout for banner managers to draw into, and reloads the saved
 * notification list from default shared preferences. The lifecycle methods forward to the ad
 * manager singletons, and onResume also cancels pending notifications whose tag lacks "ABSOLUTE".
 * Notifications are alarms that broadcast to NotificationCenter, keyed by an integer request code.
 * The in-memory tag/ID list and its "tag,id:" string in preferences are rewritten together after
 * every schedule or cancel. init has to run first, because most methods read the stored activity
 * or overlay.
 */
package com.galridex.gameengine;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.galridex.secretlove.GameShareManager;
import jp.b.a.AdManager;
import org.cocos2dx.lib.Cocos2dxHelper;

public class CommonFunction {
	/**
	 * Set by init. Methods that build intents, dialogs, alarms or runOnUiThread tasks dereference
	 * it, so calling them before init throws NullPointerException.
	 */
	private static Activity _activity = null;
	private static final String TAG = "CommonFunction";
	
	/**
	 * Pairs of (tag, request code as a decimal string), one per alarm this class has set and not
	 * yet cancelled. The list is mirrored in preferences under "NotifList".
	 */
	static List<Pair<String,String>> _notifList;
	/**
	 * Next request code to try. scheduleNotification moves it past codes already in the list, and
	 * cancelAllNotifications resets it to 0.
	 */
	static int _notifID;
	
	/**
	 * Overlay created in init. initAdstirBanner and initAdGenerationBanner pass it to the banner
	 * managers as their parent.
	 */
	private static RelativeLayout _relativeLayout = null;
	private static com.e.c _playServices = null;
	private static AdManager _aidSdkController = null;
	
	//*****************************************
	// Init function
	//*****************************************
	public static void init(Activity activity) {
		Log.d(TAG, "check init: ");
		
		_activity = activity;
		_relativeLayout = new RelativeLayout(_activity);
		// The overlay covers the whole screen, so it is kept from taking focus.
		_relativeLayout.setFocusable(false);
		_activity.addContentView(_relativeLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		
		//Create arraylist + get Notification list
    	_notifList = new ArrayList<Pair<String,String>>();
		
		// Parses the "tag,id:" format that the save loops write. For example, "a,0:b,1:" splits on
		// ":" into "a,0" and "b,1" (split drops the trailing empty piece), and each of those
		// splits on "," into the pair ("a","0") or ("b","1").
		String saveList = PreferenceManager.getDefaultSharedPreferences(_activity).getString("NotifList","");
		if (!saveList.isEmpty()) {
			String[] list = saveList.split(":");
			for (String i : list) {
				String[] arr = i.split(",");
				_notifList.add(new Pair<String,String>(arr[0],arr[1]));
			}
		}
		
		// Restarts at 0 on every init. The stored IDs just loaded are skipped later by the bump
		// loop in scheduleNotification.
		_notifID = 0;
		_playServices = null;
		_aidSdkController = null;
	}
	
	public static void onCreate(Bundle savedInstanceState) {
	}
	
	public static void onStart() {
		AdfurikunVideoAds.getInstance().onStart();
	}
	
	public static void onResume() {		
		// Each return to the foreground cancels every pending alarm whose tag lacks "ABSOLUTE" and
		// resets the ID counter.
		cancelAllNotifications();
		
		AdBannerManager.getInstance().onResume();
		
		ImobileAds.getInstance().onResume();
		
		//Adstir interstitial
		AdstirInterstitialManager.getInstance().resume();
		
		//Adfurikun Rewarded Video
		AdfurikunVideoAds.getInstance().onResume();
	}
	
	public static void onPause() {
		//AdGeneration banner
		AdBannerManager.getInstance().onPause();
		
		//I-Mobile
		ImobileAds.getInstance().onPause();
				
		//Adstir interstitial
		AdstirInterstitialManager.getInstance().pause();
		
		//Adfurikun Rewarded Video
		AdfurikunVideoAds.getInstance().onPause();
	}
	
	public static void onStop() {
		AdfurikunVideoAds.getInstance().onStop();
	}
	
	public static void onDestroy() {
		Log.d(TAG, "check onDestroy: ");
		
		//AdGenerationBanner
		AdBannerManager.getInstance().onDestroy();
		
		//I-mobile
		ImobileAds.getInstance().onDestroy();

		//Adstir interstitial
		AdstirInterstitialManager.getInstance().destroy();
		
		//Nend
		NendAds.getInstance().destroy();
		
		//Adfurikun Rewarded Video
		AdfurikunVideoAds.getInstance().onDestroy();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// init sets _playServices to null, so the result is forwarded only once it has been
		// assigned.
		if (_playServices != null) {
			_playServices.a(requestCode, resultCode, data);
		}
	}
	
	public static void onSaveInstanceState(Bundle outState) {
	}

	public static String getPackageName() {
		return Cocos2dxHelper.getCocos2dxPackageName();
	}
	
	public static String getPackageVersion() {
		String v = " ";
		// On any lookup failure the method returns the single space " " it started with.
		try { v = _activity.getPackageManager().getPackageInfo(Cocos2dxHelper.getCocos2dxPackageName(), 0).versionName; }
		catch(Exception e) { e.getMessage(); }
        return v;
	}
	
	public static String getOSVersion() {
		return String.valueOf(android.os.Build.VERSION.RELEASE);
	}
	
	public static String getModelName() {
		// Model names of 25 characters or more are cut to their first 25. A 30-character name
		// keeps 25, and shorter names pass through unchanged.
		return Build.MODEL.length() >= 25 ? Build.MODEL.substring(0, 25) : Build.MODEL;
	}
	
	public static long getCurrentTime() {
		// Wall-clock time in whole seconds, with the milliseconds discarded by integer division.
		return System.currentTimeMillis() / 1000;
	}
	
	public static boolean isAppInstalled(String packageName) {
	    List<PackageInfo> packages = _activity.getPackageManager().getInstalledPackages(0);
	    
	    // Linear scan that logs every package name and stops at the first exact match.
	    for (PackageInfo pi : packages) {
	    	Log.d(TAG, "check packagename " + pi.packageName);
	    	if (pi.packageName.compareTo(packageName) == 0){
	    		Log.d(TAG, "check true packagename " + pi.packageName);
	    		return true;
	    	}
	    }
	    return false;
	}
	
	public static boolean isTablet()
	{
		// Masks screenLayout down to its size bits. The size constants rise from small to xlarge,
		// so large and xlarge screens count as tablets.
		return ((_activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
	
	public static void scheduleNotification(String notifMsg, String notifTag, int mins, int secs, boolean isRoundToMin, int setDay ) {
		
		Calendar cal = Calendar.getInstance();
		
		Log.d("Notifications", "scheduleNotification now time " + System.currentTimeMillis());
		// Fire time is now plus mins and secs. For example, at 10:15:40 with mins 5 and secs 30
		// the alarm is set for 10:21:10.
		cal.setTimeInMillis(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(mins) + TimeUnit.SECONDS.toMillis(secs));
		Log.d("Notifications", "scheduleNotification set time " + cal.getTime());

		if (isRoundToMin) {
			// Re-sets the date fields with seconds at 0, so 10:21:10 becomes 10:21:00. The
			// MILLISECOND field is not touched by this overload.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), 0);
			Log.d("Notifications", "scheduleNotification set round sec time " + cal.getTime());
		}
		
		//Increase ID if exist
		for (int k = 0; k < _notifList.size(); k++)
		{
			// Starts the pass over after each match, so stored IDs in any order are skipped; e.g.
			// stored IDs 1,0 move _notifID from 0 to 1 to 2.
			if (Integer.valueOf(_notifList.get(k).second) == _notifID)
			{
				_notifID++;
				k = -1;
			}
		}
		
		//Create Intent
		Intent intent = new Intent(_activity, NotificationCenter.class);
		// The receiver gets the ID as a string extra, alongside the message and tag. It is also
		// published through the static NotificationCenter.notifId.
		intent.putExtra("NotifID", Integer.toString(_notifID));
		intent.putExtra("NotifMsg", notifMsg);
		intent.putExtra("NotifTag", notifTag);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		NotificationCenter.notifId = _notifID;
		
		// Intent equality ignores extras, so the request code is what separates alarms.
		// FLAG_CANCEL_CURRENT replaces an existing PendingIntent with the same code, so the new
		// extras are used. The cancel and check methods rebuild a PendingIntent for the same
		// component and code to find this one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(_activity, _notifID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);
		
		if (setDay > 0) {
			// setDay is divided by 60 in integer arithmetic before scaling an hour. For example,
			// 1440 repeats every 24 hours and 90 repeats every hour.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_HOUR * (setDay/60), pendingIntent);
		}
		else {
			// A one-shot alarm at wall-clock time that wakes the device.
			alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
		}
		
		// The pair is recorded only after the alarm is set, then the whole list is re-serialized.
		_notifList.add(new Pair<String,String>(notifTag,Integer.toString(_notifID)));
		
		//Save to file
		String toPush = "";
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_activity).edit();
		
		// Writes one "tag,id:" entry per pair. For example, [(a,0),(b,1)] becomes "a,0:b,1:", the
		// format init parses.
		for (Pair<String,String> i : _notifList)
		{
			toPush += i.first;
			toPush += ",";
			toPush += i.second;
			toPush += ":";
		}
		// apply() commits in memory at once and writes to disk in the background.
		editor.putString("NotifList", toPush).apply();
		Log.d("Notifications", "Schedule " + notifTag + " " + intent.getStringExtra("NotifMsg"));
		Log.d("Notifications", "saveList " + toPush);
		
	}
	
	public static boolean isNotificationScheduled(String notifTag) {
		// Tags are matched by substring, and only the first matching pair is checked. Its result
		// is returned even if later pairs also match.
		for (Pair<String,String> i : _notifList)
		{
			if (i.first.contains(notifTag))
			{
				Log.d("Notifications", notifTag + " is on the list");
				Intent newIntent = new Intent(_activity, NotificationCenter.class);
				// FLAG_NO_CREATE returns null instead of creating a PendingIntent. A listed tag
				// whose alarm has already fired once or been cleared can therefore report false.
				PendingIntent checkAlarm = PendingIntent.getBroadcast(_activity, Integer.valueOf(i.second), newIntent, PendingIntent.FLAG_NO_CREATE);
				if (checkAlarm != null)
				{
					return true;
				}
				return false;
			}
		}
		
		return false;
	}
	
	public static String getScheduledNotifications() {
		// One "tag id" line per pair, or an empty string when nothing is listed.
		String allNotif = "";
		for (Pair<String,String> i : _notifList) {
			allNotif += i.first + " " + i.second + "\n";
		}
		Log.d("Notifications", "All notifications: \n" + allNotif);
		
		return allNotif;
	}
	
	public static void cancelNotification(String notifTag) {
		for (Pair<String,String> i : _notifList)
		{
			// Matches tags by substring and cancels only the first match.
			if (i.first.contains(notifTag))
			{	
				Intent newIntent = new Intent(_activity, NotificationCenter.class);
				
				AlarmManager alarmMgr = (AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);
				// Same component and request code as in scheduleNotification, so this
				// PendingIntent matches the scheduled one and cancel removes that alarm.
				PendingIntent pi = PendingIntent.getBroadcast(_activity, Integer.valueOf(i.second), newIntent, 0);
				alarmMgr.cancel(pi);
				
				_notifList.remove(i);
				Log.d("Notifications", "Cancel " + i.first + " " + i.second);
				// The break must follow the remove: continuing the for-each after changing the
				// list would throw ConcurrentModificationException.
				break;
			}
		}
		
		//Need save
		String toPush = "";
		// The list is saved even when no tag matched, which rewrites the same content.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_activity).edit();
		
		for (Pair<String,String> i : _notifList)
		{
			toPush += i.first;
			toPush += ",";
			toPush += i.second;
			toPush += ":";
		}
		editor.putString("NotifList", toPush).apply();
		Log.d("Notifications", "saveList " + toPush);
	}
	
	public static void cancelAllNotifications() {
		// Matches are collected first and removed after the loop, because removing inside the
		// for-each would throw ConcurrentModificationException.
		List<Pair<String,String>> deletedTagList = new ArrayList<Pair<String,String>>();
		
		for (Pair<String,String> i : _notifList)
		{
			//Don't cancel absolute notification
			if (!i.first.contains("ABSOLUTE"))
			{	
				Intent newIntent = new Intent(_activity, NotificationCenter.class);
				
				AlarmManager alarmMgr = (AlarmManager)_activity.getSystemService(Context.ALARM_SERVICE);
				PendingIntent pi = PendingIntent.getBroadcast(_activity, Integer.valueOf(i.second), newIntent, 0);
				Log.d("Notifications", "Cancel all... " + pi.toString());
				
			    alarmMgr.cancel(pi);
				deletedTagList.add(i);
			}
		}

		for (Pair<String,String> i : deletedTagList) {
			_notifList.remove(i);
		}
		deletedTagList.clear();
		
		//Need save
		String toPush = "";
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_activity).edit();
		
		for (Pair<String,String> i : _notifList)
		{
			toPush += i.first;
			toPush += ",";
			toPush += i.second;
			toPush += ":";
		}
		editor.putString("NotifList", toPush).apply();
		// Back to 0. The next schedule skips any IDs still held by surviving ABSOLUTE entries.
		_notifID = 0;
		Log.d("Notifications", "Cancel all notifications");
		Log.d("Notifications", "saveList " + toPush);
	}
	
	//*****************************************
	// GameShare
	//*****************************************
	public static void initGameShare() {
		GameShareManager.getInstance().init(_activity);
	}
	
	public static void setGameShareInfo(final String subject, final String message, final String uri, final String filePath) {
		GameShareManager.getInstance().setShareInfo(subject, message, uri, filePath);
	}
		
	public static void setGameShareInfo(final String subject, final String message, final String uri, final String filePath, final int score) {
		
		// With a null or blank path, cropping is skipped and the share info is set directly.
		if(filePath != null && !filePath.trim().equals("") && !filePath.isEmpty()) {
			
		    try {
			Bitmap originalImage = BitmapFactory.decodeFile(filePath);
		    // Cuts score + 80 pixel rows off the bottom, e.g. a 1000-pixel-high image with score
		    // 120 keeps 800 rows, then replaces the same file with the PNG once it is whole.
		    Bitmap croppedImage = Bitmap.createBitmap(originalImage, 0, 0,
		    		                        		  originalImage.getWidth(), 
		    		                        		  originalImage.getHeight() - score - 80);
		    
		    // The PNG goes to a sibling ".crop" file first. If compression reports failure or the
		    // rename fails, that temporary file is deleted.
		    File file = new File(filePath + ".crop");
		    	FileOutputStream stream = new FileOutputStream(file);
		    	boolean written = croppedImage.compress(Bitmap.CompressFormat.PNG, 100, stream);
		    	stream.flush();
			    stream.close();
			    if (!written || !file.renameTo(new File(filePath))) {
			    	file.delete();
			    }
			    
			    originalImage.recycle();
			    croppedImage.recycle();
			
		    } catch (Exception e) {
		    	// A missing or undecodable image, or a score as high as the image, leaves the file
		    	// as it was.
		    }
		}
		
		// Runs even if cropping failed, and shares the uncropped image then.
		GameShareManager.getInstance().setShareInfo(subject, message, uri, filePath);
		
	}
	
	public static void showGameShare() {
		GameShareManager.getInstance().show();
	}
	
	public static void showGameShareMail() {
		GameShareManager.getInstance().showMail();
	}
	
	public static void showGameShareTwitter() {
		GameShareManager.getInstance().showTwitter();
	}
	
	public static void showGameShareFacebook() {
		GameShareManager.getInstance().showFacebook();
	}
	
	public static void showGameShareLine() {
		GameShareManager.getInstance().showLine();
	}
	
	public static void showGameShareInstagram() {
		GameShareManager.getInstance().showInstagram();
	}
	
	//*****************************************
	// Amazon
	//*****************************************
	public static void initAmazon(String appKey, boolean enableLog) {
	}
	
	public static void showAmazon() {
	}
	
	public static void hideAmazon() {
	}
	
	public static void showAmazonDialog() {
	}
	
	public static void showDialogAds(final String title, final String message,
									 final String noButtonTitle, final String yesButtonTitle, final String url)
	{
		// The dialog is built and shown on the UI thread, so the method may be called from the
		// game thread.
		_activity.runOnUiThread(new Runnable() {
			public void run() {
			    AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
				
			    builder.setMessage(message)
			           .setTitle(title);
			    
			    builder.setPositiveButton(yesButtonTitle, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
				        intent.setData(Uri.parse("http://" + url));
				        _activity.startActivity(intent);
					}
				});
			    builder.setNegativeButton(noButtonTitle, new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                       dialog.cancel();
			                   }
			               });
			    AlertDialog dialog = builder.create(); 
			    dialog.show();
			}
		});
	}
	
	//*****************************************
	// Adstir Banner
	//*****************************************
	public static void initAdstirBanner(final String mediaId) {
		// Uses the overlay from init as the parent, so init has to run first.
		BannerAds.getInstance().init(_activity, _relativeLayout, mediaId);
	}
	
	public static void createAdstirBanner(final int tableTag, final float posX, final float posY, final float width, 
										  final float height, final float anchorX, final float anchorY, float pixelToDP,
										  final float visibleHeight, final String mediaId) {
		BannerAds.getInstance().showBanner(tableTag, posX, posY, width, height, anchorX, anchorY, pixelToDP, visibleHeight, mediaId);
	}
	
	public static void showAdstirBanner(final int tableTag) {
		BannerAds.getInstance().displayBanner(tableTag);
	}
	
	public static void hideAdstirBanner(final int tableTag) {
		BannerAds.getInstance().hideBanner(tableTag);
	}
	
	//*****************************************
	// Adstir Interstitial
	//*****************************************
	public static void initAdstirInterstitial(final String mediaId, final int[] tagList) {
		AdstirInterstitialManager.getInstance().init(_activity, mediaId, tagList);
	}
	
	public static void createAdstirInterstitial(final int tag) {
		AdstirInterstitialManager.getInstance().loadInterstitial(tag);
	}
	
	public static void showAdstirInterstitial(final int tag) {
		AdstirInterstitialManager.getInstance().showInterstitial(tag);
	}
	
	
	//*****************************************
	// AdGenerationBanner
	//*****************************************
	public static void initAdGenerationBanner() {
		// Uses the overlay from init as the parent, so init has to run first.
		AdBannerManager.getInstance().init(_activity, _relativeLayout);
	}
	
	public static void createAdGenerationBanner(final int tableTag, final String frequencyCap, final float posX, final float posY, final float width, final float height, 
			final float anchorX, final float anchorY, float pixelToDP, final float visibleHeight, final String mediaId) {
		Log.d(TAG, "create  adge " + tableTag + frequencyCap);
		Log.d(TAG, "check createAdGenerationBanner");
		AdBannerManager.getInstance().createBanner(tableTag, frequencyCap, posX, posY, width, height, anchorX, anchorY, pixelToDP, visibleHeight, false, mediaId);
	}
	
	public static void showAdGenerationBanner(final int tableTag) {
		Log.d(TAG, "find adge " + tableTag);
		AdBannerManager.getInstance().showBanner(tableTag);
	}
	
	public static void hideAdGenerationBanner(final int tableTag) {
		AdBannerManager.getInstance().hideBanner(tableTag);
	}
	
    //*****************************************
    // AID 
    //*****************************************
    public static void initAID(final String mediaCode) {
        // The null check runs on the caller's thread, but the field is assigned later on the UI
        // thread. Until then, the show, start and stop methods do nothing. A constructor exception
        // is printed and leaves the field null.
        if (_aidSdkController == null) {
            _activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        _aidSdkController = new AdManager(mediaCode, _activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void showAIDDialog() {
        if (_aidSdkController != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A dialog with ON_EXIT timing is requested only when none is already
                        // showing.
                        if (!_aidSdkController.isDialogShowing()) {
                            _aidSdkController.showDialog(AdManager.DisplayTiming.ON_EXIT);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void startAIDLoading() {
        if (_aidSdkController != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	_aidSdkController.startLoading();
                }
            });
        }
    }

    public static void stopAIDLoading() {
        if (_aidSdkController != null) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	_aidSdkController.stopLoading();
                }
            });
        }
    }

	//*****************************************
	// Nend
	//*****************************************
	public static void initNend() {
		NendAds.getInstance().init(_activity);
	}

	public static void createNendInterstitial(final String apiKey, final String spotId) {
		// spotId arrives as a string and is parsed here. A non-numeric value throws
		// NumberFormatException.
		NendAds.getInstance().loadFullBoard(apiKey, Integer.parseInt(spotId));
	}
	
	public static void showNendInterstitial() {
		NendAds.getInstance().showInterstitial();
	}
	
	public static void createNendFullBoard(final String apiKey, final String spotId) {
		NendAds.getInstance().addBoard(apiKey, Integer.parseInt(spotId));
	}
	
	public static void showNendFullBoard(final String spotId) {
		// spotId is parsed the same way as in the create methods, so it should match the value
		// passed to createNendFullBoard.
		NendAds.getInstance().showFullBoard(Integer.parseInt(spotId));
	}	
	
	//*****************************************
	// I-mobile
	//*****************************************
	public static void initImobile(final String pubId, final String mediaId) {
		ImobileAds.getInstance().init(_activity, pubId, mediaId);
	}
	
	public static void createImobile(final String spotId) {
		ImobileAds.getInstance().registerSpot(spotId);
	}
	
	public static void showImobile(final String spotId) {
		ImobileAds.getInstance().showSpot(spotId);
	}
	
	public static void isImobileShowing() {
		ImobileAds.getInstance().isAdShown();
	}
	
	//*****************************************
	// Website
	//*****************************************
	public static void showWebSite(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://" + url));
        _activity.startActivity(intent);
	}
	
	//*****************************************
	// Adfurikun Rewarded Video
	//*****************************************
	public static void initAdfurikunVideo(final String appId) {
		AdfurikunVideoAds.getInstance().init(_activity, appId);
	}
	
	public static boolean isAdfurikunVideoReady() {
		// Asks the rewarded video manager whether a video is loaded. Check this before
		// showAdfurikunVideo.
		return AdfurikunVideoAds.getInstance().isPrepared();
	}
	
	public static void showAdfurikunVideo() {
		AdfurikunVideoAds.getInstance().play();
	}
	
	//*****************************************                                                                
	// EXTERN CALL BACK                                                        
	//***************************************** 
	
	public static native void onCommonCallback(String key, String value);
	/**
	 * These are implemented in native code. Calling any of them before the library that defines
	 * them is loaded throws UnsatisfiedLinkError.
	 */
	public static native void onShareSuccess();
	public static native void onAdsVideoStarted();
	public static native void onAdsVideoReady();
	public static native void onAdsVideoClosed();
	public static native void onAdsVideoReward();
}
