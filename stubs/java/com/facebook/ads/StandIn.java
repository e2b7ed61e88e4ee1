// Stand-in for the Facebook Audience Network SDK (not served here). Loads answer "no fill" unless a
// test's own call sets fill; every answer is posted on the main looper.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class StandIn {
    public static boolean fill = false;

    static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
