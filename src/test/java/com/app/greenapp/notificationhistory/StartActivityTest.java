/*
 * Checks that the start screen's button launches Home_Activity, reading the intent it started
 * instead of running the next activity.
 */
package com.app.greenapp.notificationhistory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startButtonOpensHome() {
        Start_Activity activity = Robolectric.buildActivity(Start_Activity.class).setup().get();

        activity.findViewById(R.id.btn_start).performClick();

        // getNextStartedActivity gives the intent, or null if the button started nothing.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Home_Activity.class.getName(), started.getComponent().getClassName());
    }
}
