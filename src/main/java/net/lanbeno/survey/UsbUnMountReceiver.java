/*
 * Handles a USB unmount broadcast: after the license check passes, it starts SplashActivity in a
 * cleared task, so that no USB-related screen stays open.
 */
package net.lanbeno.survey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UsbUnMountReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("*****UsbUnMountReceiver", "onReceive");
        if (!Util.checkLicense(context.getApplicationContext()))
            return;
        Intent activity = new Intent(context, SplashActivity.class);
        activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TASK together with NEW_TASK removes every existing activity in the task before the
        // splash screen starts.
        activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(activity);
    }
}
