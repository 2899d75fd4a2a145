package com.app.greenapp.notificationhistory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/*
CheckBox that carries a key, such as a package name, identifying the item it belongs to
 */
public class TCheckBox extends CheckBox {
    private String key;

    /**
     * Only the layout-inflation constructor exists, so boxes come from XML. The key stays null
     * until setKey is called.
     */
    public TCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.checkboxStyle);
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String _key){
        key = _key;
    }
}
