/*
 * Registers a licence key typed by the operator: empty input is refused with a toast before
 * anything is stored, otherwise the key is stored through Util.saveLicense and checked with
 * Util.checkLicense. A valid key replaces this screen with the main screen; an invalid one only
 * shows a toast and stays stored.
 */
package net.lanbeno.survey;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the device's ANDROID_ID, from which the licence key is made, and registers a key.
 */
public class LicenseActivity extends HideSystemUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        TextView androidId = findViewById(R.id.android_id);
        androidId.setText(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        EditText key = findViewById(R.id.key);
        findViewById(R.id.register).setOnClickListener(v -> {
            // trim strips leading and trailing spaces before the empty check, so a key of blanks
            // counts as empty.
            String text = key.getText().toString().trim();
            if (text.isEmpty()) {
                Toast.makeText(this, "라이선스 키를 입력하세요", Toast.LENGTH_SHORT).show();
                return;
            }

            Util.saveLicense(text);
            if (Util.checkLicense(getApplicationContext())) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the main screen
                // can't return to it.
                finish();
            } else {
                Toast.makeText(this, "라이선스 키가 올바르지 않습니다", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
