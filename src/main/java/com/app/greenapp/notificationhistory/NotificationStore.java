/*
 * Owns the one SQLite helper for notifications.db, created lazily through a synchronized
 * getInstance, together with the one DialogHost that all readers and writers share.
 */
package com.app.greenapp.notificationhistory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one store of recorded notifications, in its own SQLite database. Screens and the
 * recording service reach its contents through getHost().
 */
public class NotificationStore extends SQLiteOpenHelper {

    private static NotificationStore instance;

    private final DialogHost host = new DialogHost(this);

    private NotificationStore(Context context) {
        super(context, "notifications.db", null, 1);
    }

    /**
     * Returns the store, making it first when create is true; with create false it stays null
     * until someone has made it.
     */
    public static synchronized NotificationStore getInstance(Context context, boolean create) {
        if (instance == null && create) {
            // The application context is kept, so the store does not hold on to the activity or
            // service that first asked for it.
            instance = new NotificationStore(context.getApplicationContext());
        }
        return instance;
    }

    public DialogHost getHost() {
        return host;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. post_time and package_name may not be
        // null.
        db.execSQL("CREATE TABLE notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name TEXT NOT NULL, "
                + "app_label TEXT, title TEXT, text TEXT, post_time INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
