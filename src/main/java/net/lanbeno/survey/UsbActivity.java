/*
 * Main screen shown while USB storage is attached. It shows the remaining space, starts the update
 * screen, and collects a start and end date for the report screen. The dates come from date-picker
 * dialogs attached to two text fields. An unmount receiver is active only between onResume and
 * onPause.
 */
package net.lanbeno.survey;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

public class UsbActivity extends HideSystemUIActivity {
    @BindView(R.id.storage)
    protected TextView storage;
    @BindView(R.id.update)
    protected Button update;
    @BindView(R.id.date_start)
    protected EditText date_start;
    @BindView(R.id.date_end)
    protected EditText date_end;
    @BindView(R.id.report)
    protected Button report;

    /**
     * Created in onResume and released in onPause, so each registration is matched by one
     * unregistration.
     */
    private UsbUnMountReceiver unmountReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usb);
        ButterKnife.bind(this);

        new SetDate(date_start);
        new SetDate(date_end);

        // Bytes divided by 1024³ give GB; 8589934592 bytes shows as 8.00.
        float totalSpace = (float) App.DIR.getTotalSpace() / (1024 * 1024 * 1024);
        float freeSpace = (float) App.DIR.getFreeSpace() / (1024 * 1024 * 1024);
        storage.setText(String.format("저장 공간 %.2f GB 중 %.2f GB 남음", totalSpace, freeSpace));

        update.setOnClickListener(v -> {
            Intent activity = new Intent(this, UpdateActivity.class);
            activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            activity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(activity);
        });

        report.setOnClickListener(v -> {
            // An empty or cancelled field splits into one part, which fails the three-part check
            // below.
            String[] date_start = UsbActivity.this.date_start.getText().toString().split("/");
            String[] date_end = UsbActivity.this.date_end.getText().toString().split("/");
            if (date_start.length != 3 || date_end.length != 3) {
                Toast toast = Toast.makeText(this, "날짜를 지정하세요", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            Intent activity = new Intent(this, SurveyActivity.class);
            activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // NO_HISTORY drops the report screen from the back stack once the user leaves it.
            activity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // The split parts are passed as string arrays, and SurveyActivity reads them back by
            // the same keys.
            activity.putExtra("date_start", date_start);
            activity.putExtra("date_end", date_end);
            startActivity(activity);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        // Unmount broadcasts carry a file: URI, so without this data scheme the filter would not
        // match them.
        intentFilter.addDataScheme("file");
        unmountReceiver = new UsbUnMountReceiver();
        registerReceiver(unmountReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so this relies on the
        // registration done in onResume.
        unregisterReceiver(unmountReceiver);
        unmountReceiver = null;
    }

    /**
     * Turns an EditText into a date field: a touch opens a picker set to today, choosing a date
     * fills in the field, and cancelling clears it.
     */
    private class SetDate implements View.OnTouchListener, DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {
        private EditText editText;

        private SetDate(EditText editText) {
            this.editText = editText;
            this.editText.setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(UsbActivity.this, this, year, month, day);
                dialog.setOnCancelListener(this);
                dialog.show();
            }
            // Every touch event is consumed, so the EditText never handles touches itself; only
            // ACTION_UP opens a dialog.
            return true;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            editText.setText("");
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The picker's month is 0-based, hence the plus one; the result is year/MM/dd, which
            // gives the three parts the report button checks for.
            editText.setText(String.format("%02d/%02d/%02d", year, month + 1, dayOfMonth));
        }
    }
}
