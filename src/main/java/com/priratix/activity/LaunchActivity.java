/*
 * Chains two asynchronous steps: a token login when no user is signed in, then the mobile config
 * fetch. Only a successful fetch starts the device task and moves on to MainActivity. Either
 * failure leaves the activity open with its message shown, and nothing is retried.
 */
package com.priratix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.priratix.R;
import com.priratix.callback.ResolvedTagListener;
import com.priratix.model.MobileConfig;
import com.priratix.model.ParseUserProxy;
import com.priratix.repository.TaskRepository;
import com.priratix.util.DeviceInfo;

/**
 * The launcher: signs the user in with a login token unless signed in, fetches the mobile config,
 * starts the device fingerprint and opens MainActivity. A failure shows its message and stays.
 */
public class LaunchActivity extends Activity {

    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        statusView = (TextView) findViewById(R.id.launch_status);

        // A user who is already signed in skips the token login and goes straight to the config
        // fetch.
        if (ParseUserProxy.isUserLoggedIn()) {
            fetchConfig();
        } else {
            TaskRepository.getInstance().loginWithToken(new ResolvedTagListener<String>() {
                @Override
                public void onSuccess(String token) {
                    fetchConfig();
                }

                @Override
                public void onFailure(String message, int statusCode) {
                    statusView.setText(message);
                }
            });
        }
    }

    /**
     * Runs only after a user is signed in, whether they already were or just logged in with the
     * token.
     */
    private void fetchConfig() {
        TaskRepository.getInstance().fetchMobileConfig(new ResolvedTagListener<MobileConfig>() {
            @Override
            public void onSuccess(MobileConfig config) {
                DeviceInfo.startBackgroundTask();
                startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                // Finishing removes the launcher from the back stack, so Back from MainActivity
                // does not return here.
                finish();
            }

            @Override
            public void onFailure(String message, int statusCode) {
                // Shown in the same status view as a login failure; the config is not fetched
                // again.
                statusView.setText(message);
            }
        });
    }
}
