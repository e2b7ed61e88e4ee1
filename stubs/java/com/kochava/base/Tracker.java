// Stand-in for the Kochava tracker (not served here): events are only written to the log.
package com.kochava.base;

import android.util.Log;

public class Tracker {
    public static void sendEvent(Event event) {
        Log.i("Tracker", "event " + event.type);
    }

    public static class Event {
        final int type;

        public Event(int type) {
            this.type = type;
        }
    }
}
