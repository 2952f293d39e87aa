/*
 * Runs the kiosk loop: once the views are laid out after a resume, Player starts the ads and check
 * runs every minute, picking the current meal period from Setting's four time ranges and showing
 * that period's menu image and the vote buttons, or hiding both. A vote adds one to today's Data
 * cell for the period and score, saves it and shows the thank-you for three seconds, after which
 * check runs again. onPause stops the timer and the player; the settings open only on setting1
 * followed by setting2.
 */
package net.lanbeno.survey;

import android.content.Intent;
import android.os.Bundle;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.Calendar;

/**
 * The kiosk screen: loops the ads and, during a meal period, shows the period's menu and the
 * five survey buttons.
 */
public class MainActivity extends HideSystemUIActivity {
    @BindView(R.id.title) protected TextView title;
    @BindView(R.id.menu) protected ImageView menu;
    @BindView(R.id.image) protected ImageView image;
    @BindView(R.id.video) protected TextureView video;
    @BindView(R.id.survey) protected LinearLayout survey;
    @BindView(R.id.survey1) protected View survey1;
    @BindView(R.id.survey2) protected View survey2;
    @BindView(R.id.survey3) protected View survey3;
    @BindView(R.id.survey4) protected View survey4;
    @BindView(R.id.survey5) protected View survey5;
    @BindView(R.id.thank) protected ImageView thank;
    @BindView(R.id.setting1) protected View setting1;
    @BindView(R.id.setting2) protected View setting2;

    private Player player;
    // The current period (0 아침 to 3 야식), or -1 outside every period.
    private int period = -1;
    private File menuFile;
    // setting1 was tapped, so setting2 opens the settings.
    private boolean settingArmed;

    /**
     * Re-posts itself on survey, so onPause has to remove it from that same view, or the next
     * resume would start a second chain beside the first.
     */
    private final Runnable minute = new Runnable() {
        @Override
        public void run() {
            check();
            survey.postDelayed(this, 60 * 1000);
        }
    };

    /**
     * Calls check at once instead of waiting for the next minute, so the buttons come back right
     * after the thank-you, or stay hidden if the period ended meanwhile.
     */
    private final Runnable thanked = () -> {
        thank.setVisibility(View.GONE);
        check();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        player = new Player(this, image, video);

        survey1.setOnClickListener(v -> vote(1));
        survey2.setOnClickListener(v -> vote(2));
        survey3.setOnClickListener(v -> vote(3));
        survey4.setOnClickListener(v -> vote(4));
        survey5.setOnClickListener(v -> vote(5));

        setting1.setOnClickListener(v -> settingArmed = true);
        setting2.setOnClickListener(v -> {
            if (settingArmed) {
                Intent intent = new Intent(this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
            // Every setting2 tap disarms, so each opening needs a fresh setting1 tap first, and a
            // lone setting2 tap never opens anything.
            settingArmed = false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        title.setText(Setting.get().title);
        // Forgetting the shown file makes the first check after a resume load the menu image
        // again, even when the file is unchanged.
        menuFile = null;

        // Images are loaded at the views' size, which they have only after layout.
        video.post(() -> {
            // The screen may have paused before this ran; starting then would leave the player and
            // the timer going after onPause had already stopped them.
            if (!isRunning) return;
            player.start();
            minute.run();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        survey.removeCallbacks(minute);
        player.stop();
    }

    private void check() {
        period = period(Setting.get());
        if (period < 0) {
            survey.setVisibility(View.INVISIBLE);
            menu.setVisibility(View.INVISIBLE);
            menuFile = null;
            return;
        }

        if (thank.getVisibility() != View.VISIBLE) survey.setVisibility(View.VISIBLE);

        File file = menuFile(period);
        if (file == null) {
            menu.setVisibility(View.INVISIBLE);
        } else if (!file.equals(menuFile)) {
            Util.lazyLoad(menu, file, null);
            menu.setVisibility(View.VISIBLE);
        }
        menuFile = file;
    }

    private static int period(Setting setting) {
        Calendar now = Calendar.getInstance();
        // The time as HHMM in one int, as Setting stores its times: 13:05 gives 13 * 100 + 5 =
        // 1305, so the ranges compare as plain numbers.
        int time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        int[][] ranges = {
                {setting.time1_start, setting.time1_end},
                {setting.time2_start, setting.time2_end},
                {setting.time3_start, setting.time3_end},
                {setting.time4_start, setting.time4_end}};
        for (int i = 0; i < ranges.length; i++) {
            // A negative bound marks an unset range, both ends count, a range can't wrap past
            // midnight (2200 to 0200 never matches), and the first match wins when ranges overlap.
            if (ranges[i][0] >= 0 && ranges[i][1] >= 0 && ranges[i][0] <= time && time <= ranges[i][1])
                return i;
        }
        return -1;
    }

    // App.DIR_MENU/yyyyMMdd_n with .jpg, .jpeg or .png, where n is the period's number (1 to 4).
    private static File menuFile(int period) {
        String name = Data.date(Calendar.getInstance()) + "_" + (period + 1);
        for (String ext : new String[]{".jpg", ".jpeg", ".png"}) {
            File file = new File(App.DIR_MENU, name + ext);
            if (file.isFile()) return file;
        }
        return null;
    }

    private void vote(int score) {
        if (period < 0) return;

        Calendar today = Calendar.getInstance();
        // The file is read on every vote rather than kept in memory, so counts survive a restart;
        // a missing or unreadable file starts from zeros.
        Data data = Data.fromFile(today);
        if (data == null) data = new Data(today);
        // Scores 1 to 5 map to indices 0 to 4: a 4 at lunch, period 1, raises result[1][3].
        data.result[period][score - 1]++;
        data.save();

        survey.setVisibility(View.INVISIBLE);
        thank.setVisibility(View.VISIBLE);
        thank.removeCallbacks(thanked);
        thank.postDelayed(thanked, 3000);
    }
}
