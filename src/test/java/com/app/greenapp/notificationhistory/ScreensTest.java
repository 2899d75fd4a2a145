/*
 * Exercises the screens beyond the store: Home_Activity's three buttons, the hand-off from history
 * to timeline, the app exclusion list with its check boxes and exclude-all row, and the Play
 * services check when history starts. Intents are caught with getNextStartedActivity instead of
 * being run, and each target activity is then built from the caught intent. The store reset from
 * NotificationHistoryTest runs after each test.
 */
package com.app.greenapp.notificationhistory;

import static com.app.greenapp.notificationhistory.NotificationHistoryTest.CHAT;
import static com.app.greenapp.notificationhistory.NotificationHistoryTest.OWN_PACKAGE;
import static com.app.greenapp.notificationhistory.NotificationHistoryTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void closeStore() throws Exception {
        // Reuses the reflective reset so the static store carries no rows into the next test.
        new NotificationHistoryTest().closeStore();
    }

    private static Intent click(Home_Activity home, int buttonId) {
        home.findViewById(buttonId).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is read once and in
        // order.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeButtonsOpenTheirScreens() throws InterruptedException {
        PackageInfo chat = new PackageInfo();
        chat.packageName = CHAT;
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = CHAT;
        // Installs the chat package in the shadow package manager so the exclusion list has an app
        // besides this one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(chat);
        Home_Activity home = Robolectric.buildActivity(Home_Activity.class).setup().get();

        assertEquals(Notification_Activity.class.getName(), click(home, R.id.btn_history).getComponent().getClassName());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, click(home, R.id.btn_access).getAction());

        // The exclusion screen loads the installed apps behind a waiting dialog.
        Intent exclude = click(home, R.id.btn_exclude);
        assertEquals(SelectAppsActivity.class.getName(), exclude.getComponent().getClassName());
        assertEquals("SelectAppsToExcludeFromRecording", exclude.getStringExtra("SELECTION_MODE"));
        assertEquals("SHOW_WAITING_DIALOG", exclude.getStringExtra("DIALOG_MODE"));
        SelectAppsActivity apps = Robolectric.buildActivity(SelectAppsActivity.class, exclude).setup().get();
        ListView list = apps.findViewById(R.id.sub_listview);
        // The list gets its adapter only once the load ends. Polling up to 100 times at 50 ms,
        // about five seconds, and idling the main looper each time lets the result reach the list
        // before the asserts.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Row 0 is the all-apps row, as the exclusion test below clicks it.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(CHAT, text(list, 1, R.id.title_text));
    }

    @Test
    public void historyRowOpensItsTimelineNewestFirst() {
        post(CHAT, "Ann", "first", 1000L);
        post(OWN_PACKAGE, "Backup", "done", 2000L);
        post(CHAT, "Ann", "second", 3000L);
        Notification_Activity history = Robolectric.buildActivity(Notification_Activity.class).setup().get();
        ListView historyList = history.findViewById(R.id.sub_listview);

        // Row 1 is chat, whose newest post at 3000 beats this app's 2000. Row 0 is the all row.
        historyList.performItemClick(historyList.getAdapter().getView(1, null, historyList), 1, 1);

        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(CHAT, intent.getStringExtra("PACKAGE_NAME"));
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        // The title shows the package name because chat is not installed and so has no other
        // label.
        assertEquals(CHAT, timeline.getTitle().toString());
        ListView list = timeline.findViewById(R.id.sub_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: second at 3000 comes before first at 1000.
        assertEquals("second", text(list, 0, R.id.description));
        assertEquals("first", text(list, 1, R.id.description));
        assertEquals("Ann", text(list, 1, R.id.title));
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void checkingAppRowsSavesExclusionsAndExcludeAllDisablesThem() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectAppsActivity.class)
                .putExtra("SELECTION_MODE", "SelectAppsToExcludeFromRecording");
        // Here the adapter is taken straight after setup, unlike the polled load in the first
        // test.
        SelectAppsActivity activity = Robolectric.buildActivity(SelectAppsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.sub_listview);
        ListAdapter adapter = list.getAdapter();
        SharedPreferences preferences = activity.getSharedPreferences("ExcludingPackages", Context.MODE_PRIVATE);

        // Clicking row 1 toggles this app's exclusion on. A second click turns it off, leaving an
        // empty set rather than null.
        View appRow = adapter.getView(1, null, list);
        list.performItemClick(appRow, 1, 1);
        assertEquals(Collections.singleton(OWN_PACKAGE), new HashSet<>(preferences.getStringSet("ExcludingPackages", null)));

        // The all-apps row that reuses a checked app row's view leaves that app's exclusion alone.
        adapter.getView(0, appRow, list);
        assertEquals(Collections.singleton(OWN_PACKAGE), new HashSet<>(preferences.getStringSet("ExcludingPackages", null)));

        list.performItemClick(adapter.getView(1, null, list), 1, 1);
        assertTrue(preferences.getStringSet("ExcludingPackages", null).isEmpty());

        // Clicking row 0 sets exclude-all, after which the app rows show disabled check boxes.
        list.performItemClick(adapter.getView(0, null, list), 0, 0);
        assertTrue(preferences.getBoolean(activity.getString(R.string.KeyExcludeAllInstalledAppsFromRecording), false));
        assertFalse(adapter.getView(1, null, list).findViewById(R.id.checkbox).isEnabled());
    }

    @Test
    public void historyStartShowsPlayServicesErrorWhereTheyAreMissing() {
        Robolectric.buildActivity(Notification_Activity.class).setup();

        // Robolectric has no Play services, so starting history shows their error dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Google Play services"));
    }
}
