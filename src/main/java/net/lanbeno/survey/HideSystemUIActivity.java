/*
 * Keeps every screen full-screen by hiding the bars again on each resume and each regained focus,
 * and, while swiping is switched off, closes the system shade whenever it takes focus. Subclasses
 * read isShowing, true from onStart to onStop, and isRunning, true from onResume to onPause, to
 * skip work posted for a screen that is no longer in front.
 */
package net.lanbeno.survey;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The base of every screen: hides the status and navigation bars while the screen is in front.
 */
public class HideSystemUIActivity extends Activity {
    // One flag for the whole app: while false, the pulled-down system shade is closed again.
    private static boolean enableSwipeSystemUi = true;

    protected boolean isShowing;
    protected boolean isRunning;

    protected void setEnableSwipeSystemUi(boolean enable) {
        enableSwipeSystemUi = enable;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isShowing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isRunning = true;
        hideSystemUI();
    }

    @Override
    protected void onPause() {
        isRunning = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        isShowing = false;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemUI();
        } else if (!enableSwipeSystemUi) {
            // Pulling the shade down takes focus from the window; this broadcast asks the system
            // to close it again.
            sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    protected void hideSystemUI() {
        // The sticky immersive flag lets an edge swipe show the bars briefly without clearing
        // these flags, and the layout flags lay the content out as if the bars were gone, so it
        // doesn't shift when they reappear.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    protected void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
}
