/*
 * Tests the connect flow through the main screen, SHVPNService's binder and SHBridge. Each test
 * starts from AppTest's fresh service and stub server and reads the service's private bridge
 * through reflection to check the tunnel itself. The tests follow a session from the tap through
 * the timer, added hours, disconnecting, switching servers and restoring the screen. Other tests
 * cover failures to start, the bridge used alone, and coin counting. Checks on the server's
 * records wait, because the app posts them from other threads.
 */
package de.lantario.openvpnlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wireguard.android.backend.Tunnel;

import de.lantario.openvpnlite.dolphin.SHBridge;
import de.lantario.openvpnlite.dolphin.SHTool;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.util.ReflectionHelpers;

import stubs.AppHost;
import stubs.ShadowGoBackend;

public class VpnTest extends AppTest {

    private SHBridge bridge() {
        // This is the same SHBridge instance the service's binder uses.
        return ReflectionHelpers.getField(service, "bridge");
    }

    private String time(int seconds) {
        // This matches the screen's timer format: 2700 gives "00h45m00s".
        return String.format("%02dh%02dm%02ds", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    private SharedPreferences prefs() {
        return main.getSharedPreferences("SH", Context.MODE_PRIVATE);
    }

    @Test
    public void connectingACardShowsTheSession() throws Exception {
        // With freeConnect at 0 and StandIn.fill set, a tap shows LOADING… before connecting, and
        // the banner container later holds an AdView.
        server.freeConnect = 0;
        com.facebook.ads.StandIn.fill = true;
        start();
        tap(1);
        assertTrue(AppHost.text(page(1)).contains("LOADING…"));
        connect(1);

        // A new session lasts 2700 s, and one second later the label reads 2699 s.
        assertEquals("00h45m00s", text(R.id.sh_item_connected_text_time));
        assertEquals(2, binder.getVpnState());
        assertTrue(bridge().judgeVpnOpened());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sh_main_layout_add_hour1).getVisibility());
        idle(1);
        assertEquals("00h44m59s", text(R.id.sh_item_connected_text_time));
        // No traffic flows, so both speeds read 0KB/S.
        assertEquals("0KB/S", text(R.id.sh_main_text_flow_up));
        assertEquals("0KB/S", text(R.id.sh_main_text_flow_down));
        assertTrue(((ViewGroup) main.findViewById(R.id.banner_container)).getChildAt(0) instanceof com.facebook.ads.AdView);
        AppHost.waitFor(() -> recorded("connect_event=connect_success", "&service_id=1"));
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.equals("event 12")));
    }

    @Test
    public void randomRegionTakesTheBestPingedServer() throws Exception {
        start();
        connect(0);
        // The map collects each server's posted ping time by service id; a later record for the
        // same id replaces an earlier one.
        Map<String, Integer> pings = new HashMap<>();
        Matcher ping = Pattern.compile("^ping .*ping_time=(\\d+)&service_id=(\\d+)$").matcher("");
        synchronized (server.records) {
            for (String record : server.records) {
                if (ping.reset(record).matches()) {
                    pings.put(ping.group(2), Integer.valueOf(ping.group(1)));
                }
            }
        }
        // Id 9 is left out, so the choice is compared with the other three servers only.
        pings.remove("9");
        assertEquals(3, pings.size());
        AppHost.waitFor(() -> recorded("connect_event=connect_success"));
        // The first success record in the joined text names the server that was connected.
        Matcher chosen = Pattern.compile("connect_success.*&service_id=(\\d+)").matcher(String.join("\n", server.records));
        assertTrue(chosen.find());
        // The chosen server's time must equal the smallest one, so a tie between servers still
        // passes.
        assertEquals(pings.values().stream().min(Integer::compare).get(), pings.get(chosen.group(1)));
    }

    @Test
    public void whenTheTimeRunsOutTheTunnelStops() throws Exception {
        start();
        connect(1);
        // After 2699 s one second is left, and the next second ends the session: ConnectStatus and
        // the binder's time left both fall to 0.
        idle(2699);
        assertEquals("00h00m01s", text(R.id.sh_item_connected_text_time));
        idle(1);
        assertEquals(0, SHTool.ConnectStatus);
        assertEquals(0, binder.getTimeLeft());
        AppHost.waitFor(() -> !bridge().judgeVpnOpened());
        AppHost.waitFor(() -> recorded("connect_event=connect_endtime"));
        // The disconnect record is posted only two seconds after the session ends.
        idle(2);
        AppHost.waitFor(() -> recorded("disconnect user_id=" + SHTool.UserId));
        // After one full session the coin label must read 1800.
        assertEquals("1800", text(R.id.sh_main_text_coin));
    }

    @Test
    public void addingAnHourWithNoAdToShow() throws Exception {
        start();
        connect(1);
        idle(12);
        assertEquals("Click to add 1 hour", text(R.id.sh_main_add_hour1_text));
        click(R.id.sh_main_layout_add_hour1);
        // Twelve seconds in, adding an hour gives 2700 - 12 + 3600 = 6288 s, and the binder
        // reports the same value, so the service's end moved too.
        assertEquals(2700 - 12 + 3600, SHTool.TimeLeft);
        assertEquals(SHTool.TimeLeft, binder.getTimeLeft());
        ImageView image = main.findViewById(R.id.sh_add_hour_bg);
        assertEquals(R.mipmap.ic_sh_hour1, shadowOf(image.getDrawable()).getCreatedFromResId());

        float coins = prefs().getFloat("total_coin", 0);
        // Confirming the dialog closes it and adds 500 coins.
        click(R.id.sh_add_hour_ok);
        assertNull(main.findViewById(R.id.sh_add_hour_ok));
        assertEquals(coins + 500, prefs().getFloat("total_coin", 0), 0.01);
        ImageView gif = main.findViewById(R.id.sh_main_image_gif);
        AppHost.waitFor(() -> gif.getDrawable() != null);
    }

    @Test
    public void disconnectAsksFirst() throws Exception {
        start();
        connect(1);
        // Cancelling the disconnect dialog closes it and keeps the connection.
        click(R.id.sh_item_connected_button_stop);
        click(R.id.sh_disconnect_pop_cancel);
        assertNull(main.findViewById(R.id.sh_disconnect_pop_cancel));
        assertEquals(2, SHTool.ConnectStatus);

        click(R.id.sh_item_connected_button_stop);
        click(R.id.sh_disconnect_pop_confirm);
        assertEquals(0, SHTool.ConnectStatus);
        assertEquals(0, binder.getTimeLeft());
        AppHost.waitFor(() -> !bridge().judgeVpnOpened() && recorded("connect_event=connect_stop"));
        // The stop record comes at once, but the disconnect record only comes two seconds later.
        assertFalse(recorded("disconnect user_id="));
        idle(2);
        AppHost.waitFor(() -> recorded("disconnect user_id="));
    }

    @Test
    public void tappingAnotherCardSwitchesServers() throws Exception {
        start();
        connect(1);
        // The first tunnel is kept so the test can check it went down after the switch.
        Tunnel first = bridge().getTunnel();
        connect(2);
        assertEquals(2, SHTool.NowIndex);
        // The earlier tunnel must be DOWN while the new one is open, and the current index must be
        // 2.
        assertEquals(Tunnel.State.DOWN, ((de.lantario.openvpnlite.util.ObservableTunnel) first).getState());
        assertTrue(bridge().judgeVpnOpened());
        assertTrue(AppHost.text(page(2)).startsWith("Germany Frankfurt"));
        AppHost.waitFor(() -> recorded("connect_event=connect_success", "&service_id=2"));
    }

    @Test
    public void aRunningSessionIsRestored() throws Exception {
        start();
        connect(2);
        idle(5);
        // The activity is destroyed and SHTool's statics are reset as a new process would find
        // them, while the service keeps its session.
        controller.pause().stop().destroy();
        SHTool.ConnectStatus = 0;
        SHTool.NowIndex = 0;
        controller = AppHost.launch(service);
        main = controller.get();
        AppHost.waitFor(() -> SHTool.ConnectStatus == 2);
        assertEquals("3/4", text(R.id.sh_main_text_index));
        // The restored label must match the seconds the service still holds.
        assertEquals(time(binder.getTimeLeft()), text(R.id.sh_item_connected_text_time));
        assertTrue(AppHost.text(page(2)).startsWith("Germany Frankfurt"));
    }

    @Test
    public void aTunnelThatWentDownIsSeenOnResume() throws Exception {
        start();
        connect(1);
        // A DOWN state pushed by the backend must be noticed on resume, which resets ConnectStatus
        // and brings back the Connect control.
        bridge().getTunnel().onStateChange(Tunnel.State.DOWN);
        controller.pause().resume();
        assertEquals(0, SHTool.ConnectStatus);
        assertEquals("Connect", AppHost.text(page(1).findViewById(R.id.sh_item_not_connect_layout_connect)));
    }

    @Test
    public void aTunnelThatNeverComesUpOrIsNotAllowedFails() throws Exception {
        // A 2 s timeout, a failing backend and a null prepare result, which needs no consent, make
        // the start time out. ConnectStatus is 1 after 1 s and 0 after the "Connect failed" toast.
        server.connectTimeout = 2;
        ShadowGoBackend.failing = true;
        ShadowVpnService.setPrepareResult(null);
        start();
        tap(1);
        idle(1);
        assertEquals(1, SHTool.ConnectStatus);
        AppHost.waitFor(() -> "Connect failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, SHTool.ConnectStatus);

        ShadowGoBackend.failing = false;
        ShadowToast.reset();
        // This time consent is required and the user denies it, which also ends in "Connect
        // failed" with no open tunnel.
        ShadowVpnService.setPrepareResult(new Intent("android.net.VpnService"));
        forgetStartedActivities();
        tap(1);
        AppHost.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        AppHost.waitFor(() -> "Connect failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bridge().judgeVpnOpened());
    }

    @Test
    public void bridgeRunsATunnelFromConfigText() throws Exception {
        SHBridge bridge = new SHBridge();
        // An unreadable private key makes the config text fail, so nothing is created.
        assertFalse(bridge.createVpnFromString("t", "[Interface]\nPrivateKey = nope\n", true));
        // A well-formed key is used for both the private and the public key.
        String key = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
        assertTrue(bridge.createVpnFromString("t", "[Interface]\nPrivateKey = " + key + "\nAddress = 10.8.0.2/32\n"
                + "[Peer]\nPublicKey = " + key + "\nAllowedIPs = 0.0.0.0/0\nEndpoint = 127.0.0.2:51820\n", true));
        // Creation finishes asynchronously, so the test waits for getHasCreate before starting.
        AppHost.waitFor(bridge::getHasCreate);
        assertTrue(bridge.startOrStopVpn());
        AppHost.waitFor(bridge::judgeVpnOpened);
        bridge.getNowTotalFlowUp();
        bridge.getNowTotalFlowDown();
        bridge.forceStopVpn();
        AppHost.waitFor(() -> !bridge.judgeVpnOpened());
        // No traffic passed through the tunnel, so both totals stay 0.
        assertEquals(0, bridge.getTotalFlowUp() + bridge.getTotalFlowDown());
    }

    @Test
    public void coinsKeepTheRateAndTheCaps() throws Exception {
        start();
        String today = SHTool.getNowTime();
        // total, today's coins, their day, coins added by addCoin(500)
        Object[][] cases = {
                {99999f, 0f, today, 500f}, {100000f, 0f, today, 750f}, {5000f, 1700f, today, 100f},
                {179900f, 0f, today, 100f}, {180000f, 0f, today, 0f}, {5000f, 1800f, "2000/01/01", 500f}};
        // Each row seeds the preferences and SHTool.TotalCoin, then calls the private
        // addCoin(500). The rows expect 500 at 99999, 750 from 100000 on, 100 when today's 1700
        // reaches 1800, 100 up to 180000 and 0 beyond it. A count from an earlier day does not
        // hold back the full 500.
        for (Object[] c : cases) {
            prefs().edit().putFloat("total_coin", (Float) c[0]).putFloat("today_coin", (Float) c[1]).putString("coin_day", (String) c[2]).commit();
            SHTool.TotalCoin = (Float) c[0];
            ReflectionHelpers.callInstanceMethod(main, "addCoin", ReflectionHelpers.ClassParameter.from(float.class, 500f));
            assertEquals((Float) c[0] + (Float) c[3], prefs().getFloat("total_coin", 0), 0.01);
            assertEquals(String.valueOf((int) ((Float) c[0] + (Float) c[3])), text(R.id.sh_main_text_coin));
        }
        // The last row's earlier day is replaced by today, and today's count restarts at that
        // row's 500.
        assertEquals(today, prefs().getString("coin_day", ""));
        assertEquals(500f, prefs().getFloat("today_coin", 0), 0.01);
    }
}
