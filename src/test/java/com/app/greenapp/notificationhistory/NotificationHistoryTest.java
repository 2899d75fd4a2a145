/*
 * Drives the recording path end to end under Robolectric: post hands a notification to a real
 * NotificationRecorderService, the store records it, and the history screen's list is read back
 * through its adapter. closeStore resets the static store after each test, so tests share no rows.
 */
package com.app.greenapp.notificationhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.app.AlertDialog;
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

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class NotificationHistoryTest {

    static final String OWN_PACKAGE = "com.app.greenapp.notificationhistory";
    static final String CHAT = "com.example.chat";

    /** Posts a notification to the recording service as the system does. */
    static void post(String packageName, String title, String text, long postTime) {
        Context context = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(context, "channel")
                .setContentTitle(title).setContentText(text).build();
        // The two-argument callback with a null ranking map falls through to the service's
        // one-argument override, as when the system delivers a notification.
        Robolectric.setupService(NotificationRecorderService.class).onNotificationPosted(
                new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                        Process.myUserHandle(), null, postTime), null);
    }

    /** Each test gets a new store: the app's one store outlives a test's application. */
    @After
    public void closeStore() throws Exception {
        // NotificationStore has no reset method, so reflection reaches the private static field.
        Field instance = NotificationStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        NotificationStore store = (NotificationStore) instance.get(null);
        if (store != null) {
            // Closing releases the database before the reference is cleared, so the next
            // getInstance opens a fresh one for the new application.
            store.close();
        }
        instance.set(null, null);
    }

    static ListView list(Notification_Activity activity) {
        return activity.findViewById(R.id.sub_listview);
    }

    static ListViewImage3lineTextImageItem row(Notification_Activity activity, int position) {
        ListView listView = list(activity);
        return (ListViewImage3lineTextImageItem) listView.getAdapter().getView(position, null, listView);
    }

    static String text(ListViewImage3lineTextImageItem row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void postedNotificationsShowByAppWithCountsAndNewestDates() {
        Notification_Activity activity = Robolectric.buildActivity(Notification_Activity.class).setup().get();
        // Before any post only the all-notifications row exists, with count 0 and an empty date
        // for post time 0.
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("All notifications (0)", text(row(activity, 0), R.id.title));
        assertEquals("", text(row(activity, 0), R.id.sub_title));

        post(CHAT, "Ann", "hi", 1000L);
        post(CHAT, "Ann", "there", 3000L);
        post(OWN_PACKAGE, "Backup", "done", 2000L);

        // The open list follows each record; the app with the newest notification comes first.
        ListAdapter adapter = list(activity).getAdapter();
        // Three rows: the all row, then chat, whose newest post is 3000, then this app at 2000.
        assertEquals(3, adapter.getCount());
        DateFormat format = DateFormat.getDateTimeInstance();
        assertEquals("All notifications (3)", text(row(activity, 0), R.id.title));
        assertEquals(format.format(new Date(3000L)), text(row(activity, 0), R.id.sub_title));
        assertEquals(CHAT, row(activity, 1).getKey());
        // The chat package is not installed, so its label is its package name. This app is
        // installed, so row 2 shows its name.
        assertEquals(CHAT + " (2)", text(row(activity, 1), R.id.title));
        assertEquals(format.format(new Date(3000L)), text(row(activity, 1), R.id.sub_title));
        assertEquals("Notification History (1)", text(row(activity, 2), R.id.title));
        assertEquals(format.format(new Date(2000L)), text(row(activity, 2), R.id.sub_title));
    }

    @Test
    public void excludedPackagesAndExcludeAllAreNotRecorded() {
        Context context = RuntimeEnvironment.getApplication();
        // apply updates the in-memory preferences at once, so the next post already sees the
        // exclusion.
        context.getSharedPreferences("ExcludingPackages", Context.MODE_PRIVATE).edit()
                .putStringSet("ExcludingPackages", Collections.singleton(CHAT)).apply();
        post(CHAT, "Ann", "hi", 1000L);
        post(OWN_PACKAGE, "Backup", "done", 2000L);
        DialogHost host = NotificationStore.getInstance(context, true).getHost();
        assertEquals(Collections.singletonList(OWN_PACKAGE), host.getPackageNames());

        context.getSharedPreferences("ExcludingPackages", Context.MODE_PRIVATE).edit()
                .putBoolean(context.getString(R.string.KeyExcludeAllInstalledAppsFromRecording), true).apply();
        // With exclude-all on, neither this app nor a new package is recorded, so the one earlier
        // row of this app stays the only one.
        post(OWN_PACKAGE, "Backup", "again", 4000L);
        post("com.example.mail", "Bob", "mail", 5000L);
        assertEquals(Collections.singletonList(OWN_PACKAGE), host.getPackageNames());
        assertEquals(1, host.queryTimeline(OWN_PACKAGE).getCount());
    }

    @Test
    public void longPressExcludesAPackageButNotTheAllRow() {
        post(CHAT, "Ann", "hi", 1000L);
        post(OWN_PACKAGE, "Backup", "done", 2000L);
        Notification_Activity activity = Robolectric.buildActivity(Notification_Activity.class).setup().get();
        ListView listView = list(activity);
        // The Play services error dialog from start is the latest dialog, and it must stay the
        // latest after the all row's long press.
        Dialog playServicesDialog = ShadowDialog.getLatestDialog();

        assertFalse(listView.getOnItemLongClickListener().onItemLongClick(listView, row(activity, 0), 0, 0));
        assertEquals(playServicesDialog, ShadowDialog.getLatestDialog());

        // Rows by newest post: 0 is all, 1 is this app (2000), 2 is chat (1000), so this long
        // press excludes chat.
        assertTrue(listView.getOnItemLongClickListener().onItemLongClick(listView, row(activity, 2), 2, 2));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm button posted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singleton(CHAT), new HashSet<>(activity.getSharedPreferences("ExcludingPackages",
                Context.MODE_PRIVATE).getStringSet("ExcludingPackages", null)));
        // refresh deleted chat's row, leaving the all row and this app, whose one notification is
        // the new total.
        assertEquals(2, list(activity).getAdapter().getCount());
        assertEquals(OWN_PACKAGE, row(activity, 1).getKey());
        assertEquals("All notifications (1)", text(row(activity, 0), R.id.title));
    }
}
