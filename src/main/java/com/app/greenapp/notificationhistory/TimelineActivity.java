/*
 * Reads the whole timeline into memory in createAdapter and closes the cursor at once, so the
 * adapter holds plain string arrays. Each row is then drawn in the shared three-line row layout.
 * Items take no clicks and no long presses.
 */
package com.app.greenapp.notificationhistory;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the stored notifications of the PACKAGE_NAME extra (of every package for the
 * all-notifications sentinel), newest first, under the APP_LABEL extra as title.
 */
public class TimelineActivity extends SubActivityListView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing APP_LABEL extra gives a null title.
        setTitle(getIntent().getStringExtra("APP_LABEL"));
    }

    @Override
    protected ArrayAdapter<?> createAdapter() {
        // Each row holds a notification's title, text and post time.
        ArrayList<String[]> rows = new ArrayList<>();
        Cursor cursor = NotificationStore.getInstance(getApplicationContext(), true).getHost()
                .queryTimeline(getIntent().getStringExtra("PACKAGE_NAME"));
        while (cursor.moveToNext()) {
            // getString on the INTEGER post_time yields its decimal text, such as "3000", which
            // getView parses back.
            rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
        }
        cursor.close();

        return new ArrayAdapter<String[]>(this, R.layout.listview_image_3line_text_image_item, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused. Otherwise a new one is inflated without being attached
                // to the list.
                ListViewImage3lineTextImageItem item = (ListViewImage3lineTextImageItem) convertView;
                if (item == null) {
                    item = (ListViewImage3lineTextImageItem) getLayoutInflater().inflate(R.layout.listview_image_3line_text_image_item, parent, false);
                }
                String[] row = getItem(position);
                item.setTitle(row[0]);
                item.setDescription(row[1]);
                // Example: "3000" becomes 3000 ms after the epoch, formatted in the device's
                // default date-time style.
                item.setSubTitle(DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(row[2]))));
                return item;
            }
        };
    }

    @Override
    protected CursorAdapter createEmptyAdapter() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
