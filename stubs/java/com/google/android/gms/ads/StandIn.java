// Stand-in for Google Mobile Ads (not served here). Loads answer "no fill" unless a test's own call
// sets fill; every answer is posted on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class StandIn {
    public static boolean fill = false;

    public static final LoadAdError NO_FILL = new LoadAdError(3, "No fill", "com.google.android.gms.ads");

    public static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
