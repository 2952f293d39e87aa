/*
 * Drives MainActivity under Robolectric after writing settings and menu files into the shared app
 * folder, then checks which views show and what the day's Data file holds after button taps. start
 * idles the main looper so that the posted player start and the first check have run before any
 * assertion.
 */
package net.lanbeno.survey;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void clean() {
        Clean.delete(App.DIR);
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    @Test
    public void voteInPeriodIsCountedInTheDaysFile() throws Exception {
        Setting setting = new Setting();
        // 0 to 2359 makes lunch, period 1, current at any time of day, so the result doesn't
        // depend on when the test runs.
        setting.time2_start = 0;
        setting.time2_end = 2359;
        setting.save();
        Calendar today = Calendar.getInstance();
        // check shows the menu view for any existing file, even an empty one; period 1's file ends
        // in _2.
        new File(App.DIR_MENU, Data.date(today) + "_2.png").createNewFile();

        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.survey.getVisibility());
        assertEquals(View.VISIBLE, activity.menu.getVisibility());

        activity.survey4.performClick();
        // A score of 4 in period 1 lands in result[1][3].
        assertEquals(1, Data.fromFile(today).result[1][3]);
        assertEquals(View.VISIBLE, activity.thank.getVisibility());
        assertNotEquals(View.VISIBLE, activity.survey.getVisibility());

        // Moving the looper clock on three seconds runs thanked, which hides the thank-you and
        // calls check to show the buttons again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(View.VISIBLE, activity.thank.getVisibility());
        assertEquals(View.VISIBLE, activity.survey.getVisibility());

        activity.survey4.performClick();
        activity.survey1.performClick();
        Data data = Data.fromFile(today);
        assertEquals(2, data.result[1][3]);
        assertEquals(1, data.result[1][0]);
        assertEquals(0, data.result[0][3]);
    }

    @Test
    public void outsideEveryPeriodTheSurveyIsHidden() {
        MainActivity activity = start();
        assertNotEquals(View.VISIBLE, activity.survey.getVisibility());
        assertNotEquals(View.VISIBLE, activity.menu.getVisibility());
    }

    @Test
    public void setting1ThenSetting2OpensSettings() {
        MainActivity activity = start();
        activity.setting2.performClick();
        // A setting2 tap without setting1 before it only disarms.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.setting1.performClick();
        activity.setting2.performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
