/*
 * Runs a three-stage update from USB storage on a worker thread: menu files, media files, then the
 * program package. Each stage looks for a USB folder named after the matching App directory and
 * copies it over, and after each step the result is appended to the screen. A successful install
 * reboots the device. In every other case, a countdown runs and the activity closes.
 */
package net.lanbeno.survey;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;

public class UpdateActivity extends HideSystemUIActivity {
    @BindView(R.id.text)
    protected TextView text;
    /**
     * Started once in onResume and never reset, so resuming the activity does not start a second
     * update.
     */
    private Thread thread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        ButterKnife.bind(this);
    }

    /**
     * Appends on the UI thread, then blocks the worker thread for 500 ms so that the stages appear
     * one at a time.
     */
    private void message(String msg) {
        text.post(() -> {
            text.setText(String.format("%s%s", text.getText(), msg));
            text.invalidate();
        });
        SystemClock.sleep(500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (thread == null) {
            text.setText("※ 업데이트 실행 중입니다.\n※ 이 화면이 사라질 때까지 절대로 USB 메모리를 제거하지 마세요.");
            thread = new Thread() {
                @Override
                public void run() {
                    // An empty message adds no text; it only delays the start by the 500 ms sleep.
                    message("");
                    message("\n\n1. 메뉴 업데이트 ... ");
                    // A null result means the USB stick has no such folder; a null return from
                    // copyFromUsbDir counts as a failed copy.
                    File updateDir = Util.checkUsbDir(App.DIR_MENU.getName());
                    if (updateDir != null) {
                        if (Util.copyFromUsbDir(updateDir) != null)
                            message("성공");
                        else
                            message("실패");
                    } else
                        message("없음");

                    message("\n\n2. 미디어 업데이트 ... ");
                    updateDir = Util.checkUsbDir(App.DIR_PLAY.getName());
                    if (updateDir != null) {
                        if (Util.copyFromUsbDir(updateDir) != null)
                            message("성공");
                        else
                            message("실패");
                    } else
                        message("없음");

                    message("\n\n3. 프로그램 업데이트 ... ");
                    updateDir = Util.checkUsbDir(App.DIR_APP.getName());
                    if (updateDir != null) {
                        // The copied folder is passed on to the installer; a failed copy shows the
                        // same message as a missing folder.
                        File appDir = Util.copyFromUsbDir(updateDir);
                        if (appDir != null) {
                            message("준비됨\n\n※ 프로그램 설치가 끝나면 재부팅 됩니다.\n\n※ 프로그램 설치중 ... ");
                            SystemClock.sleep(5000);
                            if (Util.install(appDir)) {
                                message("성공");
                                for (int i = 5; i > 0; i--) {
                                    message("\n\n※ " + i + "초 후에 재부팅 됩니다.");
                                    SystemClock.sleep(500);
                                }
                                // The return skips the countdown and finish(), because the device
                                // is rebooting.
                                Util.reboot();
                                return;
                            } else
                                message("실패");
                        } else
                            message("없음");
                    } else
                        message("없음");

                    // Reached after any stage result except a successful install: five steps of
                    // about one second each, then the activity closes on the UI thread.
                    for (int i = 5; i > 0; i--) {
                        message("\n\n※ " + i + "초 후에 이전 화면으로 돌아갑니다.");
                        SystemClock.sleep(500);
                    }
                    runOnUiThread(() -> finish());
                }
            };
            thread.start();
        }
    }
}
