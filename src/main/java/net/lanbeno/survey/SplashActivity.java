/*
 * Shows a version label, makes sure the storage write permission is granted, then waits two
 * seconds and opens LicenseActivity or MainActivity depending on Util.checkLicense. The check runs
 * in onResume, so it repeats whenever this screen returns to the front. A denial closes the app,
 * and Back opens the device settings.
 */
package net.lanbeno.survey;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SplashActivity extends HideSystemUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        TextView ver = findViewById(R.id.ver);
        ver.setText("1.6");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the request made in onResume.
        if (requestCode != 1) return;

        boolean granted = true;
        // Only the WRITE_EXTERNAL_STORAGE entry counts. If the result lacks it, for example
        // because the arrays are empty, granted stays true and onResume asks again.
        for (int i = 0; i < permissions.length; i++) {
            if (!permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) continue;

            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            break;
        }

        if (!granted) {
            Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            finish();
            // finish is followed by System.exit, which ends the whole process.
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Returns early; onResume runs again after the permission dialog closes and checks
            // again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }

        setEnableSwipeSystemUi(false);

        // The wait runs on a background thread, so the UI thread keeps running. isShowing is read
        // before the wait and isRunning after it, and either being false skips the switch.
        new Thread(()->{
            if(!isShowing) return;

            SystemClock.sleep(2000);

            runOnUiThread(()->{
                if(!isRunning) return;

                if(!Util.checkLicense(getApplicationContext())) {
                    Intent intent = new Intent(this, LicenseActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // NO_HISTORY keeps LicenseActivity out of the back stack once the user leaves
                    // it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                }
            });
        }).start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setEnableSwipeSystemUi(true);

        // NEW_TASK starts the settings screen in a task of its own.
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        showSystemUI();
    }
}
