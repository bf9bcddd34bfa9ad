/*
 * Builds one list of task rows from TaskRepository's cached lists and rebuilds it when any of
 * three local broadcasts arrives or location permission is granted. Each refresh draws at once
 * from the cache, then starts five fetches that each redraw the whole list when they succeed. The
 * row labels and their task ids live in two parallel lists, so a tap finds the id to pass to
 * TaskOverviewActivity. The nearby work fetch also registers one proximity alert per located task,
 * for ProximityIntentReceiver.
 */
package com.priratix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.priratix.R;
import com.priratix.callback.GifCallback;
import com.priratix.model.CompletedTask;
import com.priratix.model.ParseUserProxy;
import com.priratix.model.PlayTask;
import com.priratix.model.WatchTask;
import com.priratix.model.WorkTask;
import com.priratix.network.ProximityIntentReceiver;
import com.priratix.offerwall.banner.BannerAdWaterfall;
import com.priratix.repository.TaskRepository;
import com.priratix.telemetry.Logger;
import com.priratix.util.LocationFinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tasks (play and offerwall, watch, nearby work, completed), runs the banner waterfall,
 * registers a proximity alert per nearby work task and opens TaskOverviewActivity for a tapped task.
 */
public class MainActivity extends Activity {

    /**
     * The radius passed to fetchNearbyWorkTasks, together with the last known location.
     */
    public static final double NEARBY_RADIUS_MILES = 25.0;
    /**
     * The radius of each proximity alert; addProximityAlert takes it in meters.
     */
    public static final float GEOFENCE_RADIUS_METERS = 200f;
    private static final int REQUEST_LOCATION = 1;

    /**
     * The adapter shows this list directly, so it changes only together with rowTaskIds and is
     * followed by notifyDataSetChanged.
     */
    private final List<String> rows = new ArrayList<>();
    /**
     * Shares indexes with rows; it holds null for watch and completed tasks, whose rows do nothing
     * when tapped.
     */
    private final List<String> rowTaskIds = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private BannerAdWaterfall bannerAdWaterfall;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any of the three actions registered in onCreate triggers a full refresh; the intent
            // itself is not read.
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        ListView taskList = (ListView) findViewById(R.id.task_list);
        taskList.setAdapter(adapter);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes rowTaskIds directly, which holds because showTasks refills
                // both lists in the same order.
                String taskId = rowTaskIds.get(position);
                if (taskId != null) {
                    Intent intent = new Intent(MainActivity.this, TaskOverviewActivity.class);
                    intent.putExtra("EXTRA_TASK_ID", taskId);
                    startActivity(intent);
                }
            }
        });

        IntentFilter filter = new IntentFilter("com.priratix.SHOULD_UPDATE_MY_TASKS");
        filter.addAction("com.priratix.WITHDRAW_REWARDS");
        filter.addAction("com.priratix.MY_TASK_BADGE");
        // Registered with the local broadcast manager, so only broadcasts sent through it within
        // the app reach the receiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);

        bannerAdWaterfall = new BannerAdWaterfall(this, (LinearLayout) findViewById(R.id.banner_container));
        bannerAdWaterfall.start();

        // The request is asynchronous: refresh runs now anyway and again from
        // onRequestPermissionsResult once the permission is granted.
        if (!hasLocationPermission()) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        refresh();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant of fine location counts; a denial leaves the list as the first refresh
        // built it.
        if (requestCode == REQUEST_LOCATION && hasLocationPermission()) {
            refresh();
        }
    }

    private boolean hasLocationPermission() {
        // Checks fine location only, though coarse location is requested too.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        // Undoes the banner waterfall started in onCreate, before super.onDestroy.
        bannerAdWaterfall.destroy();
        super.onDestroy();
    }

    private void refresh() {
        final TaskRepository repository = TaskRepository.getInstance();
        // One callback serves four fetches: it ignores the list it is given and redraws everything
        // from the repository.
        GifCallback showTasks = new GifCallback() {
            @Override
            public void onSuccess(List list) {
                showTasks();
            }

            @Override
            public void onFailure(String message, int statusCode) {
                Logger.e(message + " statusCode " + statusCode);
            }
        };
        repository.fetchOfferwallTasks(showTasks);
        repository.fetchPlayTasks(showTasks);
        repository.fetchWatchTasks(showTasks);
        repository.fetchMyTasks(showTasks);
        repository.fetchNearbyWorkTasks(LocationFinder.getInstance().getLastKnownLocation(), NEARBY_RADIUS_MILES, false, new GifCallback() {
            @Override
            public void onSuccess(List list) {
                // Alerts come from the repository's work tasks before the redraw, and every
                // refresh registers them again.
                registerProximityAlerts(repository.getWorkTasks());
                showTasks();
            }

            @Override
            public void onFailure(String message, int statusCode) {
                Logger.e(message + " statusCode " + statusCode);
            }
        });
        // Draws the cached lists at once, before any fetch answers.
        showTasks();
    }

    private void showTasks() {
        TaskRepository repository = TaskRepository.getInstance();
        // Both lists are cleared together, so a redraw never appends to older rows and the indexes
        // stay paired.
        rows.clear();
        rowTaskIds.clear();
        for (PlayTask task : repository.getAllPlayTasks()) {
            // A play task with no title is labeled with its offerwall name.
            addRow(task.getTitle() != null ? task.getTitle() : task.getOfferwallName(), task.getParseId());
        }
        for (WatchTask task : repository.getWatchTasks()) {
            addRow(task.getHeader(), null);
        }
        // The work and completed lists may be null and are then skipped; the play and watch lists
        // are iterated without a check.
        if (repository.getWorkTasks() != null) {
            for (WorkTask task : repository.getWorkTasks()) {
                addRow(task.getTitle(), task.getParseId());
            }
        }
        if (repository.getCompletedTasks() != null) {
            for (CompletedTask task : repository.getCompletedTasks()) {
                addRow(task.getBusinessName(), null);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void addRow(String label, String taskId) {
        rows.add(label);
        rowTaskIds.add(taskId);
    }

    /**
     * One proximity alert per work task with a location, carrying the extras
     * ProximityIntentReceiver reads. The task's data uri keeps each alert's PendingIntent apart.
     */
    private void registerProximityAlerts(List<WorkTask> tasks) {
        // Returns with nothing registered when the list is null or fine location is missing, since
        // addProximityAlert needs the location permission.
        if (tasks == null || !hasLocationPermission()) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (WorkTask task : tasks) {
            if (task.hasLocation()) {
                Intent intent = new Intent(this, ProximityIntentReceiver.class);
                // Without the uri, every intent would share request code 0 and match as one
                // PendingIntent, and FLAG_UPDATE_CURRENT would leave every alert carrying the last
                // task's extras.
                intent.setData(Uri.parse("priratix://task/" + task.getParseId()));
                intent.putExtra("EXTRA_TASK_ID", task.getParseId());
                intent.putExtra("EXTRA_FIRST_NAME", ParseUserProxy.getFirstName());
                intent.putExtra("EXTRA_REWARD_AMOUNT", ParseUserProxy.getAutoFormattedCurrency(task.getRewardAmount(), true));
                intent.putExtra("EXTRA_STORE_NAME", task.getTitle());
                PendingIntent proximityIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // An expiration of -1 means the alert never expires on its own.
                locationManager.addProximityAlert(task.getLatitude(), task.getLongitude(), GEOFENCE_RADIUS_METERS, -1, proximityIntent);
            }
        }
    }
}
