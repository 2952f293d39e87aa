/*
 * Exercises SettingActivity under Robolectric: a touch on a time field opens a TimePickerDialog
 * whose OK button writes the time as HH:mm and whose cancel empties the field, Save turns the
 * fields into Setting values that a new screen reads back, and the system button hands over to
 * Android's settings. Saved settings land in the shared app folder, which clean empties after each
 * test.
 */
package net.lanbeno.survey;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @After
    public void clean() {
        Clean.delete(App.DIR);
    }

    private static SettingActivity start() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void timePickerWritesOrClearsTheField() {
        SettingActivity activity = start();
        // A bare ACTION_UP touch event is sent, since the field opens its picker on touch.
        activity.time1_start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7 h 5 min appears zero-padded as 07:05.
        dialog.updateTime(7, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("07:05", activity.time1_start.getText().toString());

        activity.time1_start.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Cancelling empties the field instead of keeping the earlier 07:05.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertEquals("", activity.time1_start.getText().toString());
    }

    @Test
    public void saveStoresTitleAndTimes() {
        SettingActivity activity = start();
        activity.title.setText("식당");
        activity.time1_start.setText("07:30");
        activity.time4_end.setText("23:59");
        // 13 isn't in HH:mm form, so save stores -1, the same as the empty time1_end.
        activity.time2_start.setText("13");
        activity.save.performClick();

        Setting setting = Setting.get();
        assertEquals("식당", setting.title);
        assertEquals(730, setting.time1_start);
        assertEquals(2359, setting.time4_end);
        assertEquals(-1, setting.time2_start);
        assertEquals(-1, setting.time1_end);

        // A new screen reads the saved Setting back and shows -1 as an empty field.
        activity = start();
        assertEquals("식당", activity.title.getText().toString());
        assertEquals("07:30", activity.time1_start.getText().toString());
        assertEquals("", activity.time2_start.getText().toString());
    }

    @Test
    public void systemButtonOpensAndroidSettings() {
        SettingActivity activity = start();
        activity.system.performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The screen finishes itself once the system settings start.
        assertTrue(activity.isFinishing());
    }
}
