/*
 * Fixes the app's folder paths once, when the class loads, and creates any missing folder each
 * time the application starts, so the screens and the copy from the stick can write into them
 * without checking first.
 */
package net.lanbeno.survey;

import android.app.Application;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders on the external storage. Their names are also the folder names on the USB
 * stick, under its ysurvey folder.
 */
public class App extends Application {
    public static final File DIR = new File(Environment.getExternalStorageDirectory(), "ysurvey");
    public static final File DIR_DATA = new File(DIR, "data");
    public static final File DIR_MENU = new File(DIR, "menu");
    public static final File DIR_PLAY = new File(DIR, "play");
    public static final File DIR_APP = new File(DIR, "app");

    @Override
    public void onCreate() {
        super.onCreate();

        // mkdirs returns false for a folder that already exists; the result is ignored here.
        DIR_DATA.mkdirs();
        DIR_MENU.mkdirs();
        DIR_PLAY.mkdirs();
        DIR_APP.mkdirs();
    }
}
