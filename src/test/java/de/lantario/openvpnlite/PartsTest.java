/*
 * Tests single pieces without launching the main screen: generated view bindings and the
 * data-binding mapper, SHHttp against the stub server, SecondCountDownTimer on the paused main
 * looper, SHTool's text parsers, and UdpPing. Each test builds what it needs, so the tests do not
 * depend on one another.
 */
package de.lantario.openvpnlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.lantario.openvpnlite.databinding.ActivityMainBinding;
import de.lantario.openvpnlite.databinding.ShAdRewardBinding;
import de.lantario.openvpnlite.databinding.ShAddHourBinding;
import de.lantario.openvpnlite.databinding.ShAppListBinding;
import de.lantario.openvpnlite.databinding.ShAppListCellBinding;
import de.lantario.openvpnlite.databinding.ShCommonLoadingBinding;
import de.lantario.openvpnlite.databinding.ShDisconnectPopBinding;
import de.lantario.openvpnlite.dolphin.SHHttp;
import de.lantario.openvpnlite.dolphin.SHTool;
import de.lantario.openvpnlite.dolphin.SecondCountDownTimer;
import de.lantario.openvpnlite.util.UdpPing;

import java.io.IOException;
import java.net.DatagramSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubs.AppHost;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {
    /**
     * The AppCompat theme lets layouts that use AppCompat widgets inflate outside an activity.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light_NoActionBar));

    @Test
    public void bindingsInflateTheirLayouts() {
        assertNotNull(ActivityMainBinding.inflate(inflater).getRoot());
        assertNotNull(ShAdRewardBinding.inflate(inflater).shAdRewardImage1);
        assertNotNull(ShAddHourBinding.inflate(inflater).shAddHourTemp);
        assertNotNull(ShAppListBinding.inflate(inflater).shMenuLayoutBack);
        assertNotNull(ShAppListCellBinding.inflate(inflater).shAppListCellName);
        assertNotNull(ShCommonLoadingBinding.inflate(inflater).shCommonLoadingImage);
        FrameLayout parent = new FrameLayout(inflater.getContext());
        // With attachToParent true the binding's root is added to the parent, which the next
        // assertion checks.
        ShDisconnectPopBinding pop = ShDisconnectPopBinding.inflate(inflater, parent, true);
        assertSame(parent, pop.getRoot().getParent());
        assertNotNull(pop.shDisconnectPopConfirm);
    }

    @Test
    public void bindingNamesTheFirstMissingView() {
        // Two required views are removed. bind reports the first missing one: close while both are
        // gone, then temp once close is back.
        ViewGroup root = ShAddHourBinding.inflate(inflater).getRoot();
        View close = root.findViewById(R.id.sh_add_hour_close);
        root.removeView(close);
        root.removeView(root.findViewById(R.id.sh_add_hour_temp));
        assertMissing("sh_add_hour_close", () -> ShAddHourBinding.bind(root));
        root.addView(close);
        assertMissing("sh_add_hour_temp", () -> ShAddHourBinding.bind(root));
        // An empty LinearLayout lacks the loading image, so bind fails on that ID.
        assertMissing("sh_common_loading_image", () -> ShCommonLoadingBinding.bind(new LinearLayout(inflater.getContext())));
    }

    private void assertMissing(String id, Runnable bind) {
        try {
            bind.run();
            // fail throws an AssertionError, which the NullPointerException catch does not handle,
            // so a bind that succeeds makes the test fail.
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: de.lantario.openvpnlite:id/" + id, e.getMessage());
        }
    }

    @Test
    public void mapperLooksUpBindingIdsAndLayouts() {
        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        // Known BR ids map to their names; an id the mapper doesn't know gives null.
        assertEquals("_all", mapper.convertBrIdToString(BR._all));
        assertEquals("mtu", mapper.convertBrIdToString(BR.mtu));
        assertEquals("statistics", mapper.convertBrIdToString(BR.statistics));
        assertNull(mapper.convertBrIdToString(20));
        // This mapper knows no layouts: the tag lookup gives 0, and a binder request for sh_main
        // gives null for both the array and the single-view form.
        assertEquals(0, mapper.getLayoutId(null));
        assertEquals(0, mapper.getLayoutId("layout/sh_main_0"));
        assertNull(mapper.getDataBinder(null, new View[0], R.layout.sh_main));
        assertNull(mapper.getDataBinder(null, new View(inflater.getContext()), R.layout.sh_main));
        // The first dependency must be the base-adapters library's mapper.
        assertTrue(mapper.collectDependencies().get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }

    @Test
    public void httpGetsAndPostsAndFailsWhenNothingAnswers() throws Exception {
        StubServer server = AppHost.server();
        // This URL starts with SHHttp's origin, so open swaps in the sh.server property when that
        // property is set.
        String user = SHHttp.getGeneralUrl("http://203.0.113.10/v3/create-user", "app_version=29");
        assertTrue(user.startsWith("{\"error_code\":0,\"data\":{\"user_id\":"));
        // The body does not start with "[", so it is sent as form data. The stub records it as
        // "ping " followed by the body.
        assertEquals("{\"error_code\":0,\"data\":{}}", SHHttp.postGeneralUrl("http://203.0.113.10/v3/ping", "user_id=u&ping_time=5&service_id=1"));
        assertTrue(server.records.contains("ping user_id=u&ping_time=5&service_id=1"));
        try {
            // This URL does not start with the origin, so it is used as it is and the connection
            // fails with an IOException.
            SHHttp.getGeneralUrl("http://127.0.0.1:1/v3/server-list", "");
            fail();
        } catch (IOException e) {
            // nothing listens there
        }
    }

    @Test
    public void secondTimerTicksEachSecondUntilCancelled() {
        List<Long> ticks = new ArrayList<>();
        // With 5 and 1, idling 2.5 s gives ticks at 1 s and 2 s that report 4 and 3.
        SecondCountDownTimer timer = new SecondCountDownTimer(5, 1);
        timer.setOnTimerTickListener(ticks::add);
        boolean[] finished = {false};
        timer.setOnTimerFinishListener(() -> finished[0] = true);
        timer.start();
        assertTrue(timer.isStart());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(Arrays.asList(4L, 3L), ticks);
        // After cancel, five more seconds add no ticks and no finish.
        timer.cancel();
        assertFalse(timer.isStart());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, ticks.size());
        assertFalse(finished[0]);

        // A restart counts from the full 5 again, adding 4, 3, 2 and 1 after the earlier pair and
        // then finishing, which clears isStart.
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList(4L, 3L, 4L, 3L, 2L, 1L), ticks);
        assertTrue(finished[0]);
        assertFalse(timer.isStart());
    }

    @Test
    public void toolParsesWhatTheAppReads() {
        // getVpnString puts the given host in place of the endpoint's host and keeps port 51820,
        // writing no space after "=".
        SHTool.OriginVpnString = "[Interface]\nAddress = 10.8.0.2/32\n[Peer]\nEndpoint = 127.0.0.2:51820\n";
        assertTrue(SHTool.getVpnString("127.0.0.9").contains("Endpoint =127.0.0.9:51820"));
        // Two lines carry a readable time, and their sum of 32.3 counts as 32; the line without a
        // time adds nothing to that part.
        assertEquals(32 + 6 * 1000000, SHTool.getPingDelay(Arrays.asList("PING 1.1.1.1",
                "64 bytes from 1.1.1.1: icmp_seq=1 ttl=57 time=12.3 ms", "no reply",
                "64 bytes from 1.1.1.1: icmp_seq=2 ttl=57 time=20.0 ms")));
        // time=slow cannot be read, so only the large term remains.
        assertEquals(8 * 1000000, SHTool.getPingDelay(Arrays.asList("64 bytes from 1.1.1.1: time=slow ms")));
        // An ESTABLISHED line gives a uid, while a LISTEN line gives an empty string.
        assertEquals("110211", SHTool.getUid("tcp 0 0 ESTABLISHED   10_1a2b 0"));
        assertEquals("", SHTool.getUid("tcp 0 0 LISTEN 10_1a2b 0"));
    }

    @Test
    public void udpPingCountsEveryEchoedPacket() throws Exception {
        // This is called only for its side effect; its result is not used.
        AppHost.server();
        UdpPing ping = new UdpPing();
        // The latency must come back non-negative and below 1000000.
        int latency = ping.pingResult("127.0.0.1").first;
        assertTrue(latency >= 0 && latency < 1000000);
        // The private socket is read through reflection to check that pingResult closed it.
        assertTrue(((DatagramSocket) ReflectionHelpers.getField(ping, "socket")).isClosed());
    }
}
