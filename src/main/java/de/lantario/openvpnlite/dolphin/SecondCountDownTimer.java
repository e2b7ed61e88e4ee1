/*
 * Wraps BaseCountDownTimer so callers work in seconds: the constructor multiplies both durations
 * by 1000 and each start or tick callback divides the milliseconds by 1000 before handing them to
 * whichever listener is set. Listeners are optional and can be set or replaced through the setters
 * at any time.
 */
package de.lantario.openvpnlite.dolphin;

public class SecondCountDownTimer extends BaseCountDownTimer {

    private OnTimerStartListener mOnTimerStartListener = null;
    private OnTimerTickListener mOnTimerTickListener = null;
    private OnTimerFinishListener mOnTimerFinishListener = null;

    public SecondCountDownTimer(long millisInFuture, long countDownInterval) {
        // For example, arguments (30, 1) run 30000 ms with 1000 ms ticks.
        super(millisInFuture * 1000, countDownInterval * 1000);
    }

    @Override
    protected void onTimerStart(long millisUntilStarted) {
        if (mOnTimerStartListener != null) {
            mOnTimerStartListener.onStart(millisUntilStarted / 1000);
        }
    }

    @Override
    protected void onTimerTick(long millisUntilFinished) {
        if (mOnTimerTickListener != null) {
            // Integer division truncates, so 4999 ms remaining reports 4; the value passed is
            // whole seconds despite the parameter name.
            mOnTimerTickListener.onTick(millisUntilFinished / 1000);
        }
    }

    @Override
    public void onTimerFinish() {
        // Finish carries no value, so nothing is converted here.
        if (mOnTimerFinishListener != null) {
            mOnTimerFinishListener.onFinish();
        }
    }

    public interface OnTimerStartListener {
        void onStart(long millisUntilStarted);
    }

    public void setOnTimerStartListener(OnTimerStartListener listener) {
        mOnTimerStartListener = listener;
    }

    public interface OnTimerTickListener {
        void onTick(long millisUntilFinished);
    }

    public void setOnTimerTickListener(OnTimerTickListener listener) {
        mOnTimerTickListener = listener;
    }

    public interface OnTimerFinishListener {
        void onFinish();
    }

    public void setOnTimerFinishListener(OnTimerFinishListener listener) {
        mOnTimerFinishListener = listener;
    }
}
