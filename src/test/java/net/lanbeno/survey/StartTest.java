/*
 * Checks the start path without a licence: the splash screen, given storage permission, opens the
 * licence screen, and the licence screen refuses an empty key without writing anything and refuses
 * a wrong key after storing it.
 */
package net.lanbeno.survey;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void clean() {
        Clean.delete(App.DIR);
    }

    @Test
    public void splashOpensLicenseScreenWithoutLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("1.6", ((TextView) splash.findViewById(R.id.ver)).getText().toString());

        Intent next = null;
        // The next screen starts only after posted or background work runs, so real sleeps
        // alternate with looper idles, up to 100 rounds of 20 ms.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(LicenseActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongOrEmptyKeyIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID makes the key check repeatable; the key entered below is one the
        // check rejects for it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "1234abcd");
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        EditText key = activity.findViewById(R.id.key);
        File license = new File(App.DIR_DATA, "license");

        key.setText("");
        activity.findViewById(R.id.register).performClick();
        assertEquals("라이선스 키를 입력하세요", ShadowToast.getTextOfLatestToast());
        // The empty check returns before saveLicense, so no licence file appears.
        assertFalse(license.exists());

        key.setText("0123456789ab");
        activity.findViewById(R.id.register).performClick();
        assertEquals("라이선스 키가 올바르지 않습니다", ShadowToast.getTextOfLatestToast());
        // The wrong key is still written to the data folder, and checkLicense keeps returning
        // false with it there.
        assertTrue(license.isFile());
        assertFalse(Util.checkLicense(app));
        // After a rejected key no screen starts and this one stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
