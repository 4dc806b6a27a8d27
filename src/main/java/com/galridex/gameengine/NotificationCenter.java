/*
 * Handles a scheduled local-notification broadcast: it posts a notification with the message from
 * the intent, which opens AppActivity, then drops the matching entry from the saved list of
 * pending notifications. The pending list is CommonFunction._notifList when that is non-null;
 * otherwise it is rebuilt from the NotifList preference. Either way, the remaining entries are
 * written back to that preference as "first,second:" pairs.
 */
package com.galridex.gameengine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Pair;

import com.galridex.secretlove.AppActivity;
import com.galridex.secretlove.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationCenter extends BroadcastReceiver {
    /**
     * Overwritten on every broadcast with the id from the intent, and used as both the
     * PendingIntent request code and the notification id.
     */
    static int notifId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NotificationCenter", "Received");
        NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // NotifID arrives as a string extra and is parsed to an int here.
        notifId = Integer.valueOf(intent.getStringExtra("NotifID"));
        Log.d("NotificationCenter", "NotifID " + notifId);
        String notifMsg = intent.getStringExtra("NotifMsg");
        Log.d("NotificationCenter", "NotifMsg " + notifMsg);
        String notifTag = intent.getStringExtra("NotifTag");
        Log.d("NotificationCenter", "NotifTag " + notifTag);

        Intent activityIntent = new Intent(context, AppActivity.class);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A request code per id plus FLAG_CANCEL_CURRENT gives each notification its own
        // PendingIntent and replaces any older one with the same id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notifId, /*Request code*/activityIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setColor(context.getResources().getColor(R.color.cyberorange))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notifMsg)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        Notification notification = builder.build();
        // Posting with an id already in use replaces the earlier notification that has that id.
        notificationManager.notify(notifId, notification);

        if (CommonFunction._notifList != null) {
            for (Pair<String, String> notifInfo : CommonFunction._notifList) {
                // Matches by substring of the first field, not by equality, and removes only the
                // first hit; the break right after remove stops the loop before its iterator is
                // used again.
                if (notifInfo.first.contains(notifTag)) {
                    CommonFunction._notifList.remove(notifInfo);
                    break;
                }
            }

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            StringBuilder notifListStr = new StringBuilder();
            for (Pair<String, String> notifInfo : CommonFunction._notifList) {
                notifListStr.append(notifInfo.first);
                notifListStr.append(",");
                notifListStr.append(notifInfo.second);
                notifListStr.append(":");
            }
            prefs.edit().putString("NotifList", notifListStr.toString()).apply();
        }
        else {
            List<Pair<String, String>> notifList = new ArrayList<Pair<String, String>>();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String notifListStr = prefs.getString("NotifList", "");
            if (!notifListStr.isEmpty()) {
                // Example: "a,1:b,2:" splits into "a,1" and "b,2", because split drops the
                // trailing empty piece; each piece then splits on the comma into the pair's two
                // fields.
                String[] notifListInfo = notifListStr.split(":");
                for (String notifInfoStr : notifListInfo)
                {
                    String[] notifInfo = notifInfoStr.split(",");
                    notifList.add(new Pair<String, String>(notifInfo[0], notifInfo[1]));
                }
            }

            for (Pair<String, String> notifInfo : notifList) {
                if (notifInfo.first.contains(notifTag)) {
                    notifList.remove(notifInfo);
                    break;
                }
            }

            // An emptied list is saved as an empty string, which the isEmpty check above reads
            // back as no entries.
            StringBuilder notifListSB = new StringBuilder();
            for (Pair<String, String> notifInfo : notifList) {
                notifListSB.append(notifInfo.first);
                notifListSB.append(",");
                notifListSB.append(notifInfo.second);
                notifListSB.append(":");
            }
            notifListStr = notifListSB.toString();

            prefs.edit().putString("NotifList", notifListStr).apply();
        }
    }
}
