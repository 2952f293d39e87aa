/*
 * Points Util's USB path at a new temporary folder holding a ysurvey folder before each test, then
 * runs the stick receivers and screens against it: mount and unmount broadcasts, the USB screen's
 * storage line and buttons, the update screen copying menu, play and app files from the stick, and
 * the survey screen writing an xls report from saved Data days. Screens that work in the
 * background are awaited by polling their text until they finish or show a given phrase.
 */
package net.lanbeno.survey;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 9: the USB stick screens, started directly behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class UsbTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application app;
    private File stick;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        stick = tmp.newFolder("stick");
        // Every test starts with the stick's ysurvey folder present; the last test switches to an
        // empty folder to cover a missing one.
        new File(stick, "ysurvey").mkdirs();
        Util.setUsbDir(stick.getAbsolutePath());
    }

    @After
    public void clean() {
        Clean.delete(App.DIR);
    }

    /** Writes a file on the stick under ysurvey/{path}. */
    private void put(String path) throws Exception {
        File f = new File(stick, "ysurvey/" + path);
        f.getParentFile().mkdirs();
        // Each file's content is its own path, so a copied file can be checked by reading it back.
        Files.write(f.toPath(), path.getBytes());
    }

    /** Idles the main looper (bounded) until the activity finishes or its text shows {@code until}. */
    private static String await(Activity activity, TextView text, String until) throws Exception {
        // Up to 300 rounds of 20 ms, about six seconds; a null until waits only for the screen to
        // finish.
        for (int i = 0; i < 300 && !activity.isFinishing()
                && (until == null || !text.getText().toString().contains(until)); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        return text.getText().toString();
    }

    private static int count(String text, String word) {
        // split with limit -1 keeps trailing empty strings, so a word at the very end still
        // counts: a성공b성공 splits into a, b and an empty string, giving 3 - 1 = 2.
        return text.split(word, -1).length - 1;
    }

    @Test
    public void mountAndUnmountWithoutLicenceOpenNothing() {
        // No licence has been registered in the shared folder at this point.
        assertFalse(Util.checkLicense(app));
        Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(stick));
        intent.setClass(app, UsbMountReceiver.class);
        // Confirms the manifest routes the mount broadcast to UsbMountReceiver before sending it.
        assertTrue(shadowOf(app).getReceiversForIntent(intent).get(0) instanceof UsbMountReceiver);
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
        // Without a licence the receiver starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        UsbActivity usb = Robolectric.buildActivity(UsbActivity.class).setup().get();
        Intent unmount = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(stick));
        assertTrue(shadowOf(app).getReceiversForIntent(unmount).get(0) instanceof UsbUnMountReceiver);
        app.sendBroadcast(unmount);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(shadowOf(usb).getNextStartedActivity());
    }

    @Test
    public void usbScreenShowsSpaceAndOpensUpdate() {
        UsbActivity usb = Robolectric.buildActivity(UsbActivity.class).setup().get();
        assertTrue(usb.storage.getText().toString(),
                usb.storage.getText().toString().matches("저장 공간 [\\d.,]+ GB 중 [\\d.,]+ GB 남음"));
        usb.update.performClick();
        Intent next = shadowOf(usb).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void reportWithoutDatesAsksForThem() {
        UsbActivity usb = Robolectric.buildActivity(UsbActivity.class).setup().get();
        usb.report.performClick();
        assertEquals("날짜를 지정하세요", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(usb).getNextStartedActivity());
    }

    @Test
    public void updateCopiesMenuAndPlay() throws Exception {
        put("menu/1.jpg");
        put("play/ad_5.jpg");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // With no phrase given, await waits until the update screen finishes by itself.
        String text = await(update, update.text, null);
        assertTrue(text, update.isFinishing());
        assertEquals(text, 2, count(text, "성공"));
        assertTrue(text, text.contains("1. 메뉴 업데이트 ... 성공"));
        assertTrue(text, text.contains("2. 미디어 업데이트 ... 성공"));
        // With no app folder on the stick, the program step reports 없음 and the screen finishes.
        assertTrue(text, text.contains("3. 프로그램 업데이트 ... 없음"));
        assertEquals("menu/1.jpg", new String(Files.readAllBytes(new File(App.DIR_MENU, "1.jpg").toPath())));
        assertEquals("play/ad_5.jpg", new String(Files.readAllBytes(new File(App.DIR_PLAY, "ad_5.jpg").toPath())));
    }

    @Test
    public void updateInstallsApkAndReboots() throws Exception {
        put("app/ysurvey.apk");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
        // Waits for the last countdown line; the screen stays open, counting down to the reboot.
        String text = await(update, update.text, "1초 후에 재부팅 됩니다");
        assertTrue(text, text.contains("3. 프로그램 업데이트 ... 준비됨"));
        assertTrue(text, text.contains("설치중 ... 성공"));
        assertTrue(text, text.contains("5초 후에 재부팅 됩니다") && text.contains("1초 후에 재부팅 됩니다"));
        assertFalse(update.isFinishing());
        String[] left = App.DIR_APP.list();
        // The install step leaves the local app folder empty, while the apk on the stick is kept.
        assertTrue("install script empties " + App.DIR_APP, left != null && left.length == 0);
        assertTrue(new File(stick, "ysurvey/app/ysurvey.apk").isFile());
    }

    private static Data day(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        // The time of day stays as it is, but Data.date keeps only the day, so each Data names a
        // known file.
        c.set(2024, Calendar.MARCH, dayOfMonth);
        return new Data(c);
    }

    @Test
    public void reportWritesXlsToStick() throws Exception {
        Data first = day(1);
        first.result[1][4] = 3;   // 점심: 3 × 5점
        first.result[1][3] = 1;   //       1 × 4점
        first.result[1][0] = 2;   //       2 × 1점
        assertTrue(first.save());
        Data second = day(2);
        second.result[0][2] = 4;  // 아침: 4 × 3점
        assertTrue(second.save());
        // A third day outside the requested range; none of its 100 votes may reach the sheet.
        Data outside = day(3);
        outside.result[1][4] = 100;
        assertTrue(outside.save());

        // Each date is passed as year, month and day strings, zero-padded.
        Intent intent = new Intent(app, SurveyActivity.class)
                .putExtra("date_start", new String[]{"2024", "03", "01"})
                .putExtra("date_end", new String[]{"2024", "03", "02"});
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        String text = await(survey, survey.text, null);
        assertTrue(text, survey.isFinishing());
        assertTrue(text, text.contains("저장 완료"));

        File xls = new File(stick, "ysurvey/20240301_20240302.xls");
        assertTrue(text, xls.isFile());
        Workbook book = Workbook.getWorkbook(xls);
        try {
            Sheet sheet = book.getSheet(0);
            assertEquals(10, sheet.getRows());   // header, 2 days × 4 periods, totals: no 03/03
            assertEquals("2024/03/01", sheet.getCell(0, 2).getContents());
            assertEquals("점심", sheet.getCell(1, 2).getContents());
            // Lunch on the first day: counts 3, 1, 0, 0, 2 for 5 to 1 points, 6 voters, and a mean
            // of (15 + 4 + 2) / 6 = 3.5.
            double[] lunch = {3, 1, 0, 0, 2, 6, 3.5};   // 5..1점, 참여자, 평점
            // Breakfast on the second day: 4 votes of 3 points, a mean of 12 / 4 = 3.0.
            double[] breakfast = {0, 0, 4, 0, 0, 4, 3.0};
            // Totals add both days: 10 voters and (21 + 12) / 10 = 3.3.
            double[] total = {3, 1, 4, 0, 2, 10, 3.3};
            assertEquals("2024/03/02", sheet.getCell(0, 5).getContents());
            assertEquals("합계", sheet.getCell(0, 9).getContents());
            for (int c = 0; c < 7; c++) {
                // Columns 2 to 8 hold the five counts, then voters and mean; rows 1 to 4 are the
                // first day's periods and rows 5 to 8 the second's.
                assertEquals("lunch col " + (c + 2), lunch[c], ((NumberCell) sheet.getCell(c + 2, 2)).getValue(), 1e-9);
                assertEquals("breakfast col " + (c + 2), breakfast[c], ((NumberCell) sheet.getCell(c + 2, 5)).getValue(), 1e-9);
                assertEquals("total col " + (c + 2), total[c], ((NumberCell) sheet.getCell(c + 2, 9)).getValue(), 1e-9);
            }
            // Column 7 is the voter count; a period nobody voted in still gets its row, with 0.
            assertEquals(0, ((NumberCell) sheet.getCell(7, 1)).getValue(), 0);   // 03/01 아침: nobody
        } finally {
            book.close();
        }
        // The report is written in the app folder first and removed there once it is copied to the
        // stick.
        assertFalse("the local copy is removed", new File(App.DIR, xls.getName()).exists());
    }

    @Test
    public void reportWithoutStickFolderFailsAndKeepsTheFile() throws Exception {
        // This folder has no ysurvey folder, so the copy to the stick fails.
        Util.setUsbDir(tmp.newFolder("empty").getAbsolutePath());
        Intent intent = new Intent(app, SurveyActivity.class)
                .putExtra("date_start", new String[]{"2024", "03", "01"})
                .putExtra("date_end", new String[]{"2024", "03", "01"});
        SurveyActivity survey = Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
        String text = await(survey, survey.text, null);
        assertTrue(text, text.contains("저장 실패") && !text.contains("저장 완료"));
        // After a failed copy the local report stays in the app folder.
        assertTrue(new File(App.DIR, "20240301_20240301.xls").isFile());
    }
}
