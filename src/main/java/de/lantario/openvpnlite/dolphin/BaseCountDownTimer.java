/*
 * Runs a countdown in which one Runnable reschedules itself on the main looper's uptime clock
 * until the stop time passes. The tick, start and cancel share the mStarted flag and the two
 * timestamps. Because start cancels first, calling it again restarts the countdown from the full
 * length. Subclasses get their callbacks on the main thread, except onTimerStart, which runs on
 * the thread that calls start.
 */
package de.lantario.openvpnlite.dolphin;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down in milliseconds on the main looper: onTimerStart once, onTimerTick every interval,
 * onTimerFinish at the end. Ticks are due at fixed times from the start, so a late one doesn't
 * delay the rest.
 */
public abstract class BaseCountDownTimer {
    private final long mMillisInFuture;
    private final long mCountDownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStopTime;
    private long mNextTick;
    private boolean mStarted = false;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // The remaining time is measured when the tick runs, so a late tick reports less time
            // rather than shifting the schedule.
            long left = mStopTime - SystemClock.uptimeMillis();
            if (left <= 0) {
                mStarted = false;
                onTimerFinish();
                return;
            }
            onTimerTick(left);
            // This is checked after onTimerTick, so a subclass that calls cancel inside its tick
            // still stops the chain; removeCallbacks alone would not, because the running tick is
            // not queued yet.
            if (mStarted) {
                // Clamping to mStopTime makes the last run land exactly at the end and see left <=
                // 0. With 5000 ms and a 1000 ms interval, runs at 1000 to 4000 tick with about
                // 4000 down to 1000, and the run at 5000 finishes.
                mNextTick = Math.min(mNextTick + mCountDownInterval, mStopTime);
                mHandler.postAtTime(this, mNextTick);
            }
        }
    };

    public BaseCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountDownInterval = countDownInterval;
    }

    public void start() {
        // This drops a tick still pending from an earlier run, so a restart never gets two chains.
        cancel();
        mStarted = true;
        mStopTime = SystemClock.uptimeMillis() + mMillisInFuture;
        // If the interval is longer than the whole countdown, the first run is at the stop time
        // and finishes with no tick.
        mNextTick = Math.min(SystemClock.uptimeMillis() + mCountDownInterval, mStopTime);
        onTimerStart(mMillisInFuture);
        mHandler.postAtTime(mTick, mNextTick);
    }

    public void cancel() {
        mStarted = false;
        mHandler.removeCallbacks(mTick);
    }

    public boolean isStart() {
        return mStarted;
    }

    protected abstract void onTimerStart(long millisUntilStarted);

    protected abstract void onTimerTick(long millisUntilFinished);

    protected abstract void onTimerFinish();
}
