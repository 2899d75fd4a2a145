/*
 * Turns taps on the three home buttons into screen launches, with one click handler shared by all
 * of them.
 */
package com.app.greenapp.notificationhistory;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Opened by Start_Activity. Leads to the notification history, to the apps to exclude from
 * recording, and to the system's notification-access settings, where the user lets
 * NotificationRecorderService record.
 */
public class Home_Activity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        findViewById(R.id.btn_history).setOnClickListener(this);
        findViewById(R.id.btn_exclude).setOnClickListener(this);
        findViewById(R.id.btn_access).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.btn_history) {
            intent = new Intent(this, Notification_Activity.class);
        } else if (v.getId() == R.id.btn_exclude) {
            intent = new Intent(this, SelectAppsActivity.class);
            intent.putExtra("SELECTION_MODE", "SelectAppsToExcludeFromRecording");
            intent.putExtra("DIALOG_MODE", "SHOW_WAITING_DIALOG");
        } else {
            // Any other view given this listener falls through to the system settings screen.
            intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        }
        startActivity(intent);
    }
}
