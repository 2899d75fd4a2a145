/*
 * Two static helpers: one turns a drawable into a bitmap, the other checks Google Play services
 * and shows the dialog that can resolve a problem.
 */
package com.app.greenapp.notificationhistory;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesUtils {

    /**
     * Draws any drawable, such as an app icon, into a new bitmap of its intrinsic size (1 px where
     * it has none). The bitmap is the caller's own, free to scale or recycle.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // getIntrinsicWidth and getIntrinsicHeight give -1 for drawables without a size, such as a
        // plain colour, and createBitmap throws for sizes below 1, hence the floor of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds span the whole canvas so the drawable fills the bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns null where Google Play services can be used. Else shows and returns Play services'
     * error dialog, whose resolution comes back to the activity's onActivityResult with
     * requestCode.
     */
    public static Dialog getErrorDialog(Activity activity, int requestCode) {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(activity);
        if (result == ConnectionResult.SUCCESS) {
            return null;
        }
        // GoogleApiAvailability gives null for an error the user cannot resolve, so callers may
        // get null even when Play services are missing.
        Dialog dialog = availability.getErrorDialog(activity, result, requestCode);
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }
}
