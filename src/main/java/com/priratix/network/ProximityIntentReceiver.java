package com.priratix.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.util.Log;

import com.priratix.R;
import com.priratix.PriratixApplication;
import com.priratix.activity.TaskOverviewActivity;
import com.priratix.telemetry.Logger;
import com.priratix.util.AppPreferences;

import java.util.Date;

/**
 * Receives proximity alerts when entering/exiting a geofence
 */
public class ProximityIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alerts that still arrive after tracking is turned off are dropped here, before any
        // stored time changes.
        if(!AppPreferences.getInstance().isLocationTrackingEnabled()) {
            return;
        }

        String id = intent.getStringExtra("EXTRA_TASK_ID");

        //no point in continuing if we don't know the taskId
        if (id != null) {

            // A missing "entering" extra reads as false, so the broadcast is treated as an exit
            // and only logged.
            boolean entering = intent.getBooleanExtra("entering", false);

            if(entering) {
                // The suppression check runs first. A suppressed alert leaves the proximity alert
                // registered, so it can fire again on a later entry.
                if(!isAlertSuppressed(id)) {

                    // Unregistering only works if this PendingIntent matches the registered one.
                    // It is rebuilt from the received intent with request code 0.
                    removeProximityAlert(context, intent);

                    Log.d(getClass().getSimpleName(), "Entering Location: " + id);

                    showGeofenceNotification(context, intent, id);
                }
            } else {
                Log.d(getClass().getSimpleName(), "Exiting Location: " + id);
            }

        } else {
            Log.e(Logger.getClassTag(getClass()), "No parseID set for proximity alert!");
        }
    }


    /**
     * Returns true if the user was already alerted for this task within the last week,
     * otherwise records the current time as the alert time for the task.
     */
    private boolean isAlertSuppressed(String id) {

        Date lastTaskTriggerTime =  AppPreferences.getInstance().getTaskTime(id);

        Date now = new Date();

        // A week is 604,800,000 ms. A trigger 3 days after the last gives about 259,200,000, so it
        // is suppressed.
        long delta = now.getTime() - lastTaskTriggerTime.getTime();

        //don't alert the user twice within a week.
        if (delta < DateUtils.WEEK_IN_MILLIS) {
            Log.d(Logger.getClassTag(getClass()), "Not triggering alert for " + id + " time delta is " + delta);
            return true;
        }

        // The time is stored only when an alert goes through, so suppressed triggers never push
        // the week further out.
        AppPreferences.getInstance().setTaskTime(id, new Date());

        return false;
    }

    private void removeProximityAlert(Context context, Intent intent){
        LocationManager locationManager = (LocationManager) PriratixApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        PendingIntent proximityIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        locationManager.removeProximityAlert(proximityIntent);
        Log.d(Logger.getClassTag(getClass()), "ProximityAlert removed");
    }

    private void showGeofenceNotification(Context context, Intent intent, String id) {
        // fire the notification
        NotificationManager notiManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, TaskOverviewActivity.class);
        //placing the task id in the intent so we know where to navigate to
        notificationIntent.putExtra("EXTRA_TASK_ID", id);
        notificationIntent.putExtra("EXTRA_IF_FROM_GEOFENCE", true);

        // Request code 0 with FLAG_UPDATE_CURRENT means a newer notification replaces the extras
        // of an older one's pending intent. Either notification then opens the latest task id.
        PendingIntent pendingIntent = PendingIntent.getActivity(PriratixApplication.getAppContext(),0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        // builds the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(PriratixApplication.getAppContext());

        // retrieve the details to display in our message to the user
        String firstName = intent.getStringExtra("EXTRA_FIRST_NAME");
        String rewardAmount = intent.getStringExtra("EXTRA_REWARD_AMOUNT");
        String storeName = intent.getStringExtra("EXTRA_STORE_NAME");


        String alert =  context.getString(R.string.notification_geofence_title) ;
        String messageBody = String.format(context.getString(R.string.notification_geofence_text_format),  firstName, rewardAmount, storeName);
        String alertShortMessage = String.format(context.getString(R.string.notification_geofence_short_text_format), rewardAmount, storeName);

        builder.setContentIntent(pendingIntent).setSmallIcon(R.drawable.appicon).setContentText(messageBody).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(alert).setTicker(alertShortMessage);

        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

        Notification notification = builder.build();

        // setting the push notification sound
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound);
        // setting the default vibrate and lights
        notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        // With the fixed id 1008, each geofence notification replaces the one before it.
        notiManager.notify(1008, notification);
    }
}
