/*
 * Vibrates the device for the given milliseconds, doing nothing when there is no vibrator service
 * or hardware.
 */
package ru.mivimex.wpcm.device;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

public class PokerVibration {
    public static void vibrate(Context context, long time) {
        Log.i("PANDA", "PokerVibration::vibrate");
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null && v.hasVibrator()) {
            v.vibrate(time);
        }
    }
}
