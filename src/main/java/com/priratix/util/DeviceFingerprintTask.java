/*
 * Builds a DeviceInfo from the application context and the instance ID on an AsyncTask worker
 * thread. Then, on the main thread, it first saves the result through SettingsStore and afterwards
 * submits it through TaskRepository, so the stored copy is written before submission starts.
 */
package com.priratix.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.iid.InstanceID;
import com.priratix.AppContext;
import com.priratix.repository.TaskRepository;

/**
 * Reads the device fingerprint in the background, keeps it for SettingsStore.getDeviceFingerprint
 * and submits it to the backend.
 */
public class DeviceFingerprintTask extends AsyncTask<Void, Void, DeviceInfo> {

    @Override
    protected DeviceInfo doInBackground(Void... args) {
        Context context = AppContext.getContext();
        return new DeviceInfo(context, InstanceID.getInstance(context).getId());
    }

    @Override
    protected void onPostExecute(DeviceInfo info) {
        SettingsStore.saveDeviceFingerprint(AppContext.getContext(), info);
        TaskRepository.getInstance().submitEvent(info);
    }
}
