/*
 * Holds the title and four start/end time pairs, stored with Gson as JSON in setting.json under
 * App.DIR_DATA. get always returns an object and falls back to defaults when the file is absent,
 * unreadable or empty. save writes every public field and returns whether the write succeeded.
 */
package net.lanbeno.survey;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class Setting {
    private static File FILE = new File(App.DIR_DATA, "setting.json");

    public String title = "";
    /**
     * Times are HHMM integers, as SettingActivity converts them; -1 means unset.
     */
    public int time1_start = -1;
    public int time1_end = -1;
    public int time2_start = -1;
    public int time2_end = -1;
    public int time3_start = -1;
    public int time3_end = -1;
    public int time4_start = -1;
    public int time4_end = -1;


    public static Setting get() {
        Setting setting;

        // A missing file gives defaults without trying to read.
        if (!FILE.isFile()) return new Setting();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8))) {
            setting = new Gson().fromJson(reader, Setting.class);
        } catch (Exception e) {
            // Any read or parse error gives defaults, so a corrupt file is replaced on the next
            // save.
            setting = new Setting();
        }

        // an empty file parses to null
        if (setting == null) setting = new Setting();

        return setting;
    }

    public boolean save() {
        // FileOutputStream truncates the file, so each save rewrites it whole.
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8))) {
            writer.write(new Gson().toJson(this));
            writer.flush();
        } catch (Exception e) {
            // Any write error is reported as false rather than thrown.
            return false;
        }

        return true;
    }
}
