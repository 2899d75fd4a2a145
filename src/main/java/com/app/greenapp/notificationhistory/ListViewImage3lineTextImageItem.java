/*
 * Holds a list row's two hidden strings and fills its text children, looking each one up by id on
 * every call.
 */
package com.app.greenapp.notificationhistory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of the history and timeline lists: first_image, a title, a description line that shows once
 * set, a sub title and the detail image. The key (a package name) and sub key (its label) are kept
 * for the click handlers and not shown.
 */
public class ListViewImage3lineTextImageItem extends LinearLayout {
    /**
     * Both stay null until their setters run.
     */
    private String key;
    private String subKey;

    /**
     * The only constructor takes attributes, so rows come from inflating the XML layout.
     */
    public ListViewImage3lineTextImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String _key) {
        key = _key;
    }

    public String getSubKey() {
        return subKey;
    }

    public void setSubKey(String _subKey) {
        subKey = _subKey;
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
    }

    public void setDescription(String description) {
        TextView descriptionView = findViewById(R.id.description);
        descriptionView.setText(description);
        // Nothing here hides the line again, so a reused row keeps it shown.
        descriptionView.setVisibility(VISIBLE);
    }

    public void setSubTitle(String subTitle) {
        ((TextView) findViewById(R.id.sub_title)).setText(subTitle);
    }
}
