/*
 * Sits between the table NotificationStore creates and its users: NotificationRecorderService
 * calls record, the list screens read through getPackageNames, queryNotifications and
 * queryTimeline, and refresh deletes one package. Every write then runs refreshListeners, which
 * calls each registered DialogHostListener's onPackagesChanged so that open screens reload. A
 * listener added after a write sees only later changes. Callers own the cursors the query methods
 * return and must close them.
 */
package com.app.greenapp.notificationhistory;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads and writes the NotificationStore for the screens and the recording service, and tells the
 * registered screens when the stored packages change.
 */
public class DialogHost {

    /**
     * A screen that shows the store's contents.
     */
    public interface DialogHostListener {
        void setProgressDialog(Dialog dialog);

        void onPackagesChanged();
    }

    /**
     * The package name under which the screens ask for every package's notifications at once.
     */
    private static final String ALL_PACKAGES = "com.codococo.timeline.allpackages";

    private final NotificationStore store;
    /**
     * Copy-on-write, so a listener may add or remove itself inside onPackagesChanged without
     * breaking the loop in refreshListeners, which walks a snapshot.
     */
    private final List<DialogHostListener> listeners = new CopyOnWriteArrayList<>();

    DialogHost(NotificationStore store) {
        this.store = store;
    }

    public void addListener(DialogHostListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DialogHostListener listener) {
        listeners.remove(listener);
    }

    /**
     * The packages with stored notifications, the one with the newest notification first.
     */
    public ArrayList<String> getPackageNames() {
        ArrayList<String> packageNames = new ArrayList<>();
        // Example: posts from com.example.chat at 1000 and 3000 and from another package at 2000
        // give [com.example.chat, other], since 3000 beats 2000. An empty table gives an empty
        // list.
        Cursor cursor = store.getReadableDatabase().rawQuery("SELECT package_name FROM notifications "
                + "GROUP BY package_name ORDER BY MAX(post_time) DESC", null);
        while (cursor.moveToNext()) {
            packageNames.add(cursor.getString(0));
        }
        cursor.close();
        return packageNames;
    }

    /**
     * For ALL_PACKAGES one row: the total count at 1 and the newest post time at 2, 0 when the
     * store is empty. For a package: its label at 1, its count at 2 and its newest post time at 3,
     * and no row when it has no notifications.
     */
    public Cursor queryNotifications(String packageName) {
        // The sentinel is bound back as column 0, so in both shapes column 0 holds the row's key.
        if (ALL_PACKAGES.equals(packageName)) {
            return store.getReadableDatabase().rawQuery("SELECT ?, COUNT(*), IFNULL(MAX(post_time), 0) "
                    + "FROM notifications", new String[]{packageName});
        }
        // SQLite takes app_label from the row that holds MAX(post_time), so the newest label.
        return store.getReadableDatabase().rawQuery("SELECT package_name, app_label, COUNT(*), MAX(post_time) "
                + "FROM notifications WHERE package_name = ? GROUP BY package_name", new String[]{packageName});
    }

    /**
     * The title, text and post time of a package's notifications (of all, for ALL_PACKAGES),
     * newest first.
     */
    public Cursor queryTimeline(String packageName) {
        if (ALL_PACKAGES.equals(packageName)) {
            // _id DESC breaks ties of equal post_time, putting the later-inserted row first.
            return store.getReadableDatabase().rawQuery("SELECT title, text, post_time FROM notifications "
                    + "ORDER BY post_time DESC, _id DESC", null);
        }
        return store.getReadableDatabase().rawQuery("SELECT title, text, post_time FROM notifications "
                + "WHERE package_name = ? ORDER BY post_time DESC, _id DESC", new String[]{packageName});
    }

    public void record(String packageName, String appLabel, String title, String text, long postTime) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("app_label", appLabel);
        values.put("title", title);
        values.put("text", text);
        values.put("post_time", postTime);
        store.getWritableDatabase().insert("notifications", null, values);
        // No dialog is passed here, so listeners get only onPackagesChanged.
        refreshListeners(null);
    }

    /**
     * Deletes a package's notifications, as after the user excluded it, and tells the listeners.
     * A progressDialog, where given, is handed to each listener to dismiss with its screen.
     */
    public void refresh(String packageName, Dialog progressDialog) {
        // Deleting before notifying lets the listeners reload without the package's rows. A
        // package that has no rows still notifies.
        store.getWritableDatabase().delete("notifications", "package_name = ?", new String[]{packageName});
        refreshListeners(progressDialog);
    }

    private void refreshListeners(Dialog progressDialog) {
        for (DialogHostListener listener : listeners) {
            // The same dialog goes to every listener, before that listener's onPackagesChanged.
            if (progressDialog != null) {
                listener.setProgressDialog(progressDialog);
            }
            listener.onPackagesChanged();
        }
    }
}
