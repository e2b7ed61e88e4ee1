/*
 * Gives bound clients a VPN tunnel and one session timer through a single binder, and every call
 * works on the same fields. A client creates the tunnel from config text, starts it, and then
 * polls getVpnState. The state only advances during that poll, which is also where a start that
 * outlives its deadline is stopped. startTimer begins a session and schedules expire on the main
 * looper for the session's end; updateTimeLeft moves or cancels that task, and getTimeLeft derives
 * the seconds left from the same end. uploadRecord reports the user, duration and traffic that
 * startTimer and the bridge hold.
 */
package de.lantario.openvpnlite.dolphin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs the tunnel and keeps the running session (its end, user, server list) so that a new
 * SHMainActivity can restore it. VPN states: 0 failed, 1 creating, 2 up, 3 created, 4 starting.
 */
public class SHVPNService extends Service {
    private final SHBridge bridge = new SHBridge();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Nothing updates this in the background: only binder calls change it, so a client sees
     * progress only by polling getVpnState.
     */
    private int vpnState = 0;
    /**
     * This is set by startVpn on the elapsedRealtime clock and checked only while the state is 4.
     */
    private long startDeadline;
    // uptime at which the session ends, 0 without one
    private long endTime = 0;
    private String userId = "";
    /**
     * This is elapsedRealtime at startTimer; uploadRecord reports the time since then in
     * milliseconds.
     */
    private long sessionStart;
    /**
     * The list lives only in memory, for as long as this service instance does.
     */
    private String serverList = "";

    private final Runnable expire = new Runnable() {
        @Override
        public void run() {
            // endTime is cleared first so getTimeLeft returns 0 from now on. vpnState is left
            // alone: the next getVpnState poll sees state 2 with no open tunnel and sets it to 0.
            endTime = 0;
            bridge.forceStopVpn();
        }
    };

    private final SHVPNServiceAidlInterface.Stub binder = new SHVPNServiceAidlInterface.Stub() {
        @Override
        public void createVpn(String vpnString) {
            // The create flag is reset first, so the poll moves to 3 only once this creation has
            // finished, not an earlier one.
            bridge.setHasCreate(false);
            // The state is 1 while the bridge builds the tunnel, or 0 when it rejects the config
            // text.
            vpnState = bridge.createVpnFromString("sh", vpnString, true) ? 1 : 0;
        }

        @Override
        public void startVpn() {
            // The timeout is in seconds from the "SH" preferences, 15 if unset; with 7, the start
            // may take up to 7000 ms.
            int timeout = getSharedPreferences("SH", Context.MODE_PRIVATE).getInt("timeout", 15);
            startDeadline = SystemClock.elapsedRealtime() + timeout * 1000L;
            vpnState = bridge.startOrStopVpn() ? 4 : 0;
        }

        @Override
        public void stopVpn() {
            bridge.forceStopVpn();
            vpnState = 0;
        }

        @Override
        public int getVpnState() {
            // In state 1 the poll moves to 3 once the bridge reports the tunnel created. From 4 it
            // moves to 2 once the tunnel is open, and stays at 4 until the deadline passes, then
            // stops it and falls to 0. From 2 it falls to 0 as soon as the tunnel is no longer
            // open, without waiting for the deadline. States 0 and 3 are returned unchanged.
            if (vpnState == 1 && bridge.getHasCreate()) {
                vpnState = 3;
            } else if (vpnState == 4 || vpnState == 2) {
                if (bridge.judgeVpnOpened()) {
                    vpnState = 2;
                } else if (vpnState == 2 || SystemClock.elapsedRealtime() > startDeadline) {
                    bridge.forceStopVpn();
                    vpnState = 0;
                }
            }
            return vpnState;
        }

        @Override
        public long getTotalFlowUp() {
            bridge.getNowTotalFlowUp();
            return bridge.getTotalFlowUp();
        }

        @Override
        public long getTotalFlowDown() {
            bridge.getNowTotalFlowDown();
            return bridge.getTotalFlowDown();
        }

        @Override
        public void startTimer(int time, String user, int server) {
            userId = user;
            sessionStart = SystemClock.elapsedRealtime();
            // A new startTimer replaces any earlier session's end and its pending expire.
            setEndTime(time);
        }

        @Override
        public void saveServerList(String list) {
            serverList = list;
        }

        @Override
        public String getServerList() {
            return serverList;
        }

        @Override
        public int getTimeLeft() {
            // This rounds up to whole seconds: 1500 ms left gives 2, and 1 ms gives 1. It returns
            // 0 when there is no session.
            return endTime == 0 ? 0 : (int) ((endTime - SystemClock.uptimeMillis() + 999) / 1000);
        }

        // -1 (stopped by the user) and -2 (time ran out) end the session; only a running session
        // takes a new time.
        @Override
        public void updateTimeLeft(int time) {
            // Ending the session this way only drops the timer; it does not stop the tunnel.
            if (time < 0) {
                endTime = 0;
                handler.removeCallbacks(expire);
            } else if (endTime > 0) {
                // For example, 6288 during a session moves the end to 6288 s from now.
                setEndTime(time);
            }
        }

        @Override
        public void uploadRecord(String event) {
            // The traffic is the sum of both directions divided by 1024, so 2048 bytes report as
            // 2. The duration is counted from the last startTimer.
            SHTool.uploadConnectRecord(userId, event, 0, 0, "", SystemClock.elapsedRealtime() - sessionStart,
                    (bridge.getTotalFlowUp() + bridge.getTotalFlowDown()) / 1024);
        }
    };

    private void setEndTime(int timeLeft) {
        // The end uses uptimeMillis because postAtTime schedules on that clock. The 1000L keeps
        // the product in long arithmetic, so a large seconds value cannot overflow an int.
        // Removing the old callback first leaves only one expire pending.
        endTime = SystemClock.uptimeMillis() + timeLeft * 1000L;
        handler.removeCallbacks(expire);
        handler.postAtTime(expire, endTime);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, so all clients share one tunnel and one session.
        return binder;
    }
}
