/*
 * Handles a USB mount broadcast: after the license check passes, it records the mounted path and
 * opens the USB screen if a usable USB directory is found.
 */
package net.lanbeno.survey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UsbMountReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("*****UsbMountReceiver", "onReceive: " + intent.toString());
        if (!Util.checkLicense(context.getApplicationContext()))
            return;
        try {
            // If the data URI is missing or unusable, the error is only logged, and the check
            // below decides whether the screen opens.
            Util.setUsbDir(intent.getData().getPath());
        } catch (Exception e) {
            Log.d("*****UsbMountReceiver", "data error: " + e.getMessage());
        }
        if (Util.checkUsbDir() != null) {
            Intent activity = new Intent(context, UsbActivity.class);
            activity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // NEW_TASK is needed because a receiver's context is not an activity.
            activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activity);
        }
    }
}
