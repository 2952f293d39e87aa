/*
 * Builds a satisfaction report for a date range: a worker thread reads one data record per day,
 * writes a spreadsheet file, copies it to USB storage, then closes the screen after a countdown.
 * The date parts arrive as intent extras, and the worker thread is started once, from onResume.
 * All progress text goes through message() and toast(), which post to the UI thread and then pause
 * the worker, so the steps appear one by one on screen.
 */
package net.lanbeno.survey;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class SurveyActivity extends HideSystemUIActivity {
    @BindView(R.id.text)
    protected TextView text;
    /**
     * Assigned once in onResume and never cleared, so the report runs at most once per activity
     * instance even when onResume is called again.
     */
    private Thread thread;
    /**
     * Kept so that each new toast can cancel the one still showing; read and written only on the
     * UI thread.
     */
    private Toast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        ButterKnife.bind(this);
    }

    /**
     * Meant for the worker thread: the append runs on the UI thread through post, and the 500 ms
     * sleep then blocks the caller so that each line stays readable before the next one appears.
     */
    private void message(String msg) {
        text.post(() -> {
            text.setText(String.format("%s%s", text.getText(), msg));
            text.invalidate();
        });
        SystemClock.sleep(500);
    }

    /**
     * Cancels the previous toast before showing the next, so quick calls replace each other
     * instead of queuing; the 100 ms sleep paces the calling worker thread.
     */
    private void toast(String text) {
        runOnUiThread(() -> {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        });
        SystemClock.sleep(100);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each extra holds the year, month and day strings that UsbActivity split from a
        // "/"-separated field.
        final String[] date_start = getIntent().getStringArrayExtra("date_start");
        final String[] date_end = getIntent().getStringArrayExtra("date_end");

        // Without exactly three parts per date, the method returns before any thread is started
        // and the screen stays empty.
        if (date_start.length != 3 || date_end.length != 3)
            return;

        // The date parts are joined with no separator, start and end split by an underscore, for
        // example parts Y, M, D for both ends give "YMD_YMD".
        String filename = date_start[0] + date_start[1] + date_start[2] + "_" + date_end[0] + date_end[1] + date_end[2];

        // The guard stops a second run when the activity resumes again while the first thread is
        // still working.
        if (thread == null) {
            text.setText("※ 리포팅 실행 중입니다.\n※ 이 화면이 사라질 때까지 절대로 USB 메모리를 제거하지 마세요.");
            thread = new Thread() {
                @Override
                public void run() {
                    message("\n\n" + date_start[0] + "/" + date_start[1] + "/" + date_start[2] + " ~ " + date_end[0] + "/" + date_end[1] + "/" + date_end[2]);
                    message("\n\n리포트 파일 생성 시작 ... ");

                    WritableWorkbook workbook = null;
                    try {
                        Calendar cal_start = Calendar.getInstance();
                        Calendar cal_end = Calendar.getInstance();
                        // Months are 0-based in Calendar, hence the minus one; the start is
                        // midnight and the end is 23:59, so the end day itself is still before
                        // cal_end and gets included.
                        cal_start.set(Integer.parseInt(date_start[0]), Integer.parseInt(date_start[1]) - 1, Integer.parseInt(date_start[2]), 0, 0);
                        cal_end.set(Integer.parseInt(date_end[0]), Integer.parseInt(date_end[1]) - 1, Integer.parseInt(date_end[2]), 23, 59);

                        File file = new File(App.DIR, filename + ".xls");

                        WorkbookSettings settings = new WorkbookSettings();
                        settings.setLocale(new Locale("ko", "KR"));
                        workbook = Workbook.createWorkbook(file, settings);

                        // Row 0 is the header: date, meal slot, five rating counts from 5 down to
                        // 1, participants, and average.
                        WritableSheet sheet = workbook.createSheet(filename, 0);
                        int line = 0, column = 0, count = 0;
                        sheet.addCell(new Label(column++, line, "날짜"));
                        sheet.addCell(new Label(column++, line, "시간"));
                        sheet.addCell(new Label(column++, line, "매우 만족 (5)"));
                        sheet.addCell(new Label(column++, line, "만족 (4)"));
                        sheet.addCell(new Label(column++, line, "보통 (3)"));
                        sheet.addCell(new Label(column++, line, "불만족 (2)"));
                        sheet.addCell(new Label(column++, line, "매우 불만족 (1)"));
                        sheet.addCell(new Label(column++, line, "참여자"));
                        sheet.addCell(new Label(column++, line, "평점"));
                        line++;

                        // Indices 0 to 4 total the rating columns in sheet order (5 down to 1),
                        // and index 5 totals the participants.
                        int[] total = new int[]{0, 0, 0, 0, 0, 0};
                        // Steps one day at a time; if start and end are the same day, the loop
                        // runs exactly once.
                        while (cal_start.before(cal_end)) {
                            Data data = Data.fromFile(cal_start);
                            // days without data are skipped
                            if (data != null) {
                                // Turns the eight-digit date string into year/month/day with
                                // slashes for display.
                                final String output_date = data.date.substring(0, 4) + "/" + data.date.substring(4, 6) + "/" + data.date.substring(6, 8);
                                toast(output_date);
                                sheet.addCell(new Label(0, line, output_date));
                                sheet.addCell(new Label(0, line + 1, output_date));
                                sheet.addCell(new Label(0, line + 2, output_date));
                                sheet.addCell(new Label(0, line + 3, output_date));
                                sheet.addCell(new Label(1, line, "아침"));
                                sheet.addCell(new Label(1, line + 1, "점심"));
                                sheet.addCell(new Label(1, line + 2, "저녁"));
                                sheet.addCell(new Label(1, line + 3, "야식"));
                                // Each day takes four rows, one for each of the four meal slots;
                                // count is reset for every row.
                                for (int i = 0; i < 4; i++) {
                                    count = 0;
                                    for (int j = 0; j < 5; j++) {
                                        count += data.result[i][j];
                                        // The sheet shows result[i] in reverse, so column 2 holds
                                        // result[i][4], the weight-5 count, matching the header
                                        // order.
                                        total[j] += data.result[i][4 - j];
                                        sheet.addCell(new Number(2 + j, line + i, data.result[i][4 - j]));
                                    }
                                    total[5] += count;
                                    sheet.addCell(new Number(2 + 5, line + i, count));

                                    double rate;
                                    // Weighted mean with weights 1 to 5 by index; for counts
                                    // {0,0,1,2,1} it is (3+8+5)/4 = 4.0, and 0.0 when nobody
                                    // answered, which avoids dividing by zero.
                                    if (count == 0)
                                        rate = 0.0d;
                                    else
                                        rate = ((data.result[i][0] * 1.0d) + (data.result[i][1] * 2.0d) + (data.result[i][2] * 3.0d) + (data.result[i][3] * 4.0d) + (data.result[i][4] * 5.0d)) / count;
                                    sheet.addCell(new Number(2 + 6, line + i, rate));
                                }
                                line += 4;
                            }
                            cal_start.add(Calendar.DAY_OF_MONTH, 1);
                        }

                        // The totals row goes directly under the last day's block, or under the
                        // header if no day had data.
                        sheet.addCell(new Label(0, line, "합계"));
                        sheet.addCell(new Label(1, line, "합계"));
                        for (int i = 0; i < 5; i++) {
                            sheet.addCell(new Number(2 + i, line, total[i]));
                        }
                        sheet.addCell(new Number(2 + 5, line, total[5]));
                        double rate;
                        if (total[5] == 0)
                            rate = 0.0d;
                        else
                            rate = ((total[0] * 5.0d) + (total[1] * 4.0d) + (total[2] * 3.0d) + (total[3] * 2.0d) + (total[4] * 1.0d)) / total[5];
                        sheet.addCell(new Number(2 + 6, line, rate));

                        // The file must be written and closed before it is copied to USB.
                        workbook.write();
                        workbook.close();
                        message("생성 완료");

                        message("\n\nUSB 메모리에 저장 ... ");

                        File usb_file = null;
                        // If the copy throws, the failure is shown and the local file is kept; the
                        // local file is deleted only after a copy succeeds.
                        try {
                            usb_file = Util.copyToUsbDir(file);
                        } catch (Exception e) {
                            message("저장 실패 : " + e.getMessage());
                        }
                        if (usb_file != null) {
                            file.delete();
                            SystemClock.sleep(1000);
                            message("저장 완료");
                            message("\n\n저장된 파일 : [USB] → ysurvey → " + usb_file.getName());
                        }
                    } catch (Exception e) {
                        // Any failure while parsing or writing closes the workbook if it was
                        // opened, so no file handle stays open.
                        e.printStackTrace();
                        if (workbook != null) {
                            try {
                                workbook.close();
                            } catch (Exception ignored) {
                            }
                        }
                        message("저장 실패");
                    }

                    // Each step takes about one second (500 ms here plus 500 ms in message()),
                    // then the activity finishes on the UI thread.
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
