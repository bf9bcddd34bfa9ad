/*
 * Handles incoming push broadcasts whose extras carry a JSON payload under "com.parse.Data", from
 * which it reads an integer type and a message. Depending on the type and on whether the app
 * reports a logged-in user, it either posts a system notification and raises BadgeCounter counts,
 * or sends in-process local broadcasts so that running screens refresh badges and task lists.
 * Flags in AppPreferences record that an accept-type or reject-type push arrived. Malformed JSON
 * is logged and otherwise ignored.
 */
package com.priratix.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.priratix.R;
import com.priratix.PriratixApplication;
import com.priratix.activity.MainActivity;
import com.priratix.badge.BadgeCounter;
import com.priratix.telemetry.Logger;
import com.priratix.util.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom styling for push notifications
 */
public class PushNotificationBroadcastReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        // Fetch data payload from the Push Notification
        if (intent.getExtras() != null) {
            try {
                String pushData = intent.getExtras().getString("com.parse.Data");
                if (pushData != null) {
                    JSONObject pushJSON = new JSONObject(pushData);
                    // optInt yields 0 when "type" is missing or not numeric, so such a payload is
                    // handled as type 0, and optString yields an empty string when "message" is
                    // missing.
                    int type = pushJSON.optInt("type");
                    String message = pushJSON.optString("message");
                    // Login state is read once, so every branch below decides with the same value.
                    boolean hasLoggedIn = PriratixApplication.isLoggedIn();
                    AppPreferences appPreferences = AppPreferences.getInstance();
                    switch (type) {
                        // Type 0 with a non-empty message notifies and raises the count when
                        // logged out, or broadcasts instead when logged in. An empty message skips
                        // the branch entirely, including the accept flag.
                        case 0:
                            if (!TextUtils.isEmpty(message)) {
                                if (!hasLoggedIn) {
                                    showNotification(context,MainActivity.class,message);
                                    // Read-then-set raises the count by one, e.g. a count of 3
                                    // becomes 4.
                                    BadgeCounter.WITHDRAW_REWARDS.setCount(BadgeCounter.WITHDRAW_REWARDS.getCount() + 1);
                                }
                                else {
                                    sendBadgeBroadcast(context, "com.priratix.WITHDRAW_REWARDS");
                                    sendBroadcast(context, "com.priratix.SHOULD_UPDATE_MY_TASKS");
                                }
                                appPreferences.setAcceptPushCame(true);
                            }
                            break;
                        // Type 1 never shows a notification; it only raises MY_TASKS or broadcasts
                        // a badge increment, and it always sets the reject flag.
                        case 1:
                            if (!hasLoggedIn) BadgeCounter.MY_TASKS.setCount(BadgeCounter.MY_TASKS.getCount() + 1);
                            else sendBadgeBroadcast(context, "com.priratix.MY_TASK_BADGE");
                            appPreferences.setRejectPushCame(true);
                            break;
                        // Any other type, e.g. 7, is ignored when logged out and otherwise only
                        // triggers a task-list refresh.
                        default:
                            if (!hasLoggedIn) return;
                            else sendBroadcast(context, "com.priratix.SHOULD_UPDATE_MY_TASKS");
                            break;
                    }

                }
            } catch (JSONException e) {
                // A malformed payload drops the whole push, so no notification, counter or flag is
                // touched.
                Logger.e(e);
            }
        }
    }

    private void showNotification(Context context, Class<?> cls,String message) {
        String title = context.getString(R.string.app_name);
        Intent notificationIntent = new Intent(context, cls);
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity to the top
        // and reuses it rather than stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // With request code 0 and no flags, a later call with an equal intent gets the existing
        // PendingIntent back.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setTicker(message);
        builder.setSmallIcon(R.drawable.appicon);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setContentIntent(pIntent);
        // Pattern means wait 500 ms, then vibrate 500 ms.
        builder.setVibrate(new long[]{500,500});
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setAutoCancel(true);
        // Green light is on for 300 ms and off for 100 ms, repeating.
        builder.setLights(Color.GREEN, 300, 100);
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 makes each new notification from this method replace the previous one instead
        // of stacking.
        notificationManager.notify(0, notification);
    }

    /**
     * Delivered only inside this app's process through LocalBroadcastManager, with
     * EXTRA_BADGE_INCREMENT always carrying 1.
     */
    private void sendBadgeBroadcast(Context context, String action) {
        Intent badgeIncrementationIntent = new Intent();
        badgeIncrementationIntent.setAction(action);
        badgeIncrementationIntent.putExtra("EXTRA_BADGE_INCREMENT", 1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(badgeIncrementationIntent);
    }

    /**
     * Same local delivery as sendBadgeBroadcast but without extras, used as a plain signal for the
     * given action.
     */
    private void sendBroadcast(Context context, String action) {
        Intent actionIntent = new Intent();
        actionIntent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(actionIntent);
    }


}
