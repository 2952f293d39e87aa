/*
 * Lets the user edit the saved title and four start/end time pairs. onCreate binds the views,
 * fills them from Setting.get through load, and attaches a SetTime to each time field so that a
 * touch opens a 24-hour picker. save parses the fields back into HHMM integers, writes them,
 * reloads the form and shows a toast with the result. The system button opens the device settings
 * and closes this screen.
 */
package net.lanbeno.survey;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Calendar;

public class SettingActivity extends HideSystemUIActivity {
    @BindView(R.id.title) protected EditText title;

    @BindView(R.id.time1_start) protected EditText time1_start;
    @BindView(R.id.time1_end) protected EditText time1_end;
    @BindView(R.id.time2_start) protected EditText time2_start;
    @BindView(R.id.time2_end) protected EditText time2_end;
    @BindView(R.id.time3_start) protected EditText time3_start;
    @BindView(R.id.time3_end) protected EditText time3_end;
    @BindView(R.id.time4_start) protected EditText time4_start;
    @BindView(R.id.time4_end) protected EditText time4_end;

    @BindView(R.id.system) protected Button system;
    @BindView(R.id.save) protected Button save;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // Binding must follow setContentView, because it looks up the ids in the window's view
        // tree.
        ButterKnife.bind(this);

        load();

        new SetTime(time1_start);
        new SetTime(time1_end);
        new SetTime(time2_start);
        new SetTime(time2_end);
        new SetTime(time3_start);
        new SetTime(time3_end);
        new SetTime(time4_start);
        new SetTime(time4_end);

        system.setOnClickListener(view ->{
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showSystemUI();
            finish();
        });

        save.setOnClickListener(view -> save());
    }

    private void load() {
        Setting setting = Setting.get();

        title.setText(setting.title);
        // Puts the cursor at the end of the loaded title.
        title.setSelection(setting.title.length());

        time1_start.setText(time2string(setting.time1_start));
        time1_end.setText(time2string(setting.time1_end));
        time2_start.setText(time2string(setting.time2_start));
        time2_end.setText(time2string(setting.time2_end));
        time3_start.setText(time2string(setting.time3_start));
        time3_end.setText(time2string(setting.time3_end));
        time4_start.setText(time2string(setting.time4_start));
        time4_end.setText(time2string(setting.time4_end));
    }

    private void save() {
        // Starts from the stored object, so any field this screen does not edit keeps its saved
        // value.
        Setting setting = Setting.get();
        setting.title = title.getText().toString();
        setting.time1_start = string2time(time1_start.getText().toString());
        setting.time1_end  = string2time(time1_end.getText().toString());
        setting.time2_start = string2time(time2_start.getText().toString());
        setting.time2_end = string2time(time2_end.getText().toString());
        setting.time3_start = string2time(time3_start.getText().toString());
        setting.time3_end = string2time(time3_end.getText().toString());
        setting.time4_start = string2time(time4_start.getText().toString());
        setting.time4_end = string2time(time4_end.getText().toString());
        boolean saved = setting.save();

        // Reloading shows what the file now holds; if the write failed, the form goes back to the
        // old values.
        load();

        // The toast text reflects the boolean returned by setting.save.
        Toast toast = Toast.makeText(this, saved ? "설정 저장됨" : "설정 저장 실패", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // time is stored as HHMM, e.g. 13:05 -> 1305
    private String time2string(int time) {
        if(time < 0) return "";
        // Example: 905 gives "09:05", 1305 gives "13:05", and -1 gives an empty field.
        return String.format("%02d:%02d", time/100, time%100);
    }

    private int string2time(String time) {
        // An empty field is stored as -1, meaning unset.
        if(time.isEmpty()) return -1;

        String[] spl = time.split(":");
        // Text without exactly one ':' is also stored as unset.
        if(spl.length != 2) return -1;

        // "13:05" gives 13 * 100 + 5 = 1305.
        return (Integer.parseInt(spl[0]) * 100) + Integer.parseInt(spl[1]);
    }

    /**
     * Connects one EditText to a time picker. A chosen time writes "HH:mm" into the field, and
     * cancelling empties it, which save then stores as -1.
     */
    private class SetTime implements View.OnTouchListener, TimePickerDialog.OnTimeSetListener, DialogInterface.OnCancelListener{
        private EditText editText;

        private SetTime(EditText editText) {
            this.editText = editText;
            editText.setOnTouchListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The dialog opens only on finger lift, so each tap opens one dialog. Returning true
            // consumes every touch event, so the EditText's own touch handling never runs.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The picker starts at the current time, not at the field's value.
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                // The final true selects the 24-hour view, which matches the HH:mm format.
                TimePickerDialog dialog = new TimePickerDialog(SettingActivity.this, this, hour, minute, true);
                dialog.setOnCancelListener(this);
                dialog.show();
            }
            return true;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            editText.setText(String.format("%02d:%02d", hourOfDay, minute));
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            editText.setText("");
        }
    }
}
