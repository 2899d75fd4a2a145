/*
 * Called by the system for every posted notification, it filters by the exclusion preferences,
 * resolves the app's label and hands one row to DialogHost.record, which also refreshes any open
 * list.
 */
package com.app.greenapp.notificationhistory;

import android.app.Notification;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.HashSet;

/**
 * Records each notification posted on the phone in the NotificationStore, except those of the
 * packages in the "ExcludingPackages" preferences, and none while all apps are excluded. The user
 * grants it notification access from Home_Activity.
 */
public class NotificationRecorderService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        String packageName = statusBarNotification.getPackageName();
        SharedPreferences sharedPreferences = getSharedPreferences("ExcludingPackages", MODE_PRIVATE);
        // The preferences are read on every notification, so a change from the exclusion screen
        // applies to the very next one. Exclude-all wins over the set, and its default comes from
        // a boolean resource.
        if (sharedPreferences.getBoolean(getString(R.string.KeyExcludeAllInstalledAppsFromRecording),
                getResources().getBoolean(R.bool.ValExcludeAllInstalledAppsFromRecording))
                || sharedPreferences.getStringSet("ExcludingPackages", new HashSet<String>()).contains(packageName)) {
            return;
        }

        String label = packageName;
        try {
            PackageManager pm = getPackageManager();
            // An installed app gets its visible name, for example Notification History for this
            // app itself, while an app that is not installed keeps com.example.chat as its label.
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An app that is gone keeps its package name as its label.
        }
        Bundle extras = statusBarNotification.getNotification().extras;
        // A missing or null title or text is stored as an empty string.
        NotificationStore.getInstance(getApplicationContext(), true).getHost().record(packageName, label,
                extras.getCharSequence(Notification.EXTRA_TITLE, "").toString(),
                extras.getCharSequence(Notification.EXTRA_TEXT, "").toString(),
                statusBarNotification.getPostTime());
    }
}
