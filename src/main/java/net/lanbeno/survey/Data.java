/*
 * Holds one day's vote counts and moves them between memory and a JSON file in the data folder
 * through Gson. A caller loads the day with fromFile, makes a new Data when that returns null,
 * raises one cell of result and calls save, which rewrites the whole file.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One day's votes, kept as JSON in App.DIR_DATA/yyyyMMdd.json.
 */
public class Data {
    public String date;
    /**
     * result[period][score - 1]; period 0 아침, 1 점심, 2 저녁, 3 야식.
     */
    public int[][] result = new int[4][5];

    public Data(Calendar calendar) {
        // The day is fixed here, so save always writes to this day's file even if it is called
        // after midnight.
        date = date(calendar);
    }

    /** The day as yyyyMMdd, the name of its file. */
    static String date(Calendar calendar) {
        // Locale.US keeps the digits plain ASCII whatever the device locale, so fromFile and save
        // build the same file name.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    private static File file(String date) {
        return new File(App.DIR_DATA, date + ".json");
    }

    /**
     * The day's data, or null when the day has none or its file can't be read.
     */
    public static Data fromFile(Calendar calendar) {
        File file = file(date(calendar));
        if (!file.isFile()) return null;

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            return new Gson().fromJson(reader, Data.class);
        } catch (Exception e) {
            // A file that can't be read or parsed counts as no data, so the next vote starts from
            // zeros and save overwrites the broken file.
            return null;
        }
    }

    public boolean save() {
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file(date)), StandardCharsets.UTF_8))) {
            writer.write(new Gson().toJson(this));
            writer.flush();
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
