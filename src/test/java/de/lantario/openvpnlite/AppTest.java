/*
 * Base for the screen tests. Before each test it resets the stub server's settings and SHTool's
 * static fields, points SHHttp at the stub, and creates a fresh SHVPNService with its binder. The
 * helpers launch the main screen, press views, drain or advance the main looper, and search the
 * requests the stub server recorded. The service outlives launches of the activity, which lets
 * tests relaunch the screen against a running session.
 */
package de.lantario.openvpnlite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import de.lantario.openvpnlite.dolphin.SHMainActivity;
import de.lantario.openvpnlite.dolphin.SHTool;
import de.lantario.openvpnlite.dolphin.SHVPNService;
import de.lantario.openvpnlite.dolphin.SHVPNServiceAidlInterface;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubs.AppHost;
import stubs.ShadowGoBackend;
import stubs.StubServer;

/** Each test starts the app as a new process would, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;
    protected SHVPNService service;
    protected SHVPNServiceAidlInterface binder;
    protected ActivityController<SHMainActivity> controller;
    protected SHMainActivity main;

    @Before
    public void newProcess() throws Exception {
        server = AppHost.server();
        // SHHttp reads this property on every request, so every request after this line goes to
        // the stub. Tests may change it mid-test to make requests fail.
        System.setProperty("sh.server", server.origin());
        // These are reset so a test starts from these values whatever an earlier test set.
        server.records.clear();
        server.needPhone = 0;
        server.freeConnect = 2;
        server.connectTimeout = 15;
        server.createUserDelay = 0;
        // SHTool's static fields are cleared so values left by an earlier test can't look like a
        // running session.
        SHTool.UserId = "";
        SHTool.ConnectStatus = 0;
        SHTool.NowIndex = 0;
        ShadowGoBackend.failing = false;
        com.facebook.ads.StandIn.fill = false;
        // setupService creates the service and runs onCreate. asInterface returns the same local
        // stub, so calls on the binder run directly on this thread.
        service = Robolectric.setupService(SHVPNService.class);
        binder = SHVPNServiceAidlInterface.Stub.asInterface(service.onBind(null));
    }

    /** Launches the app and waits for the server cards. */
    protected SHMainActivity start() throws Exception {
        controller = AppHost.launch(service);
        main = controller.get();
        // The index label becomes visible once the server list has turned into cards.
        AppHost.waitFor(() -> main.findViewById(R.id.sh_main_text_index).getVisibility() == View.VISIBLE);
        return main;
    }

    protected View page(int position) {
        return AppHost.pages(main).get(position);
    }

    protected String text(int id) {
        return AppHost.text(main.getWindow().getDecorView().findViewById(id));
    }

    protected void click(int id) {
        main.getWindow().getDecorView().findViewById(id).performClick();
        // Zero seconds runs only the tasks already due, so the effects the click posted are
        // applied before the test goes on.
        idle(0);
    }

    protected void tap(int position) {
        // This does not drain the looper, so callers wait for the result themselves.
        page(position).findViewById(R.id.sh_item_not_connect_layout_connect).performClick();
    }

    /** Taps a card's connect control, allows the VPN if asked, and waits until it is connected. */
    protected void connect(int position) throws Exception {
        // Earlier requests are dropped so the check below sees only one that this tap caused.
        forgetStartedActivities();
        tap(position);
        // A tap either connects directly, when VPN consent was already given, or first asks the
        // system for consent.
        AppHost.waitFor(() -> SHTool.ConnectStatus == 2 || shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        if (consent != null) {
            // the user allows the VPN in the system's dialog
            shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        }
        AppHost.waitFor(() -> SHTool.ConnectStatus == 2);
    }

    protected void forgetStartedActivities() {
        // Each call removes one started activity, so the empty loop drains all of them.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // started before
        }
    }

    protected void idle(long seconds) {
        // This advances the main looper's clock and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Whether the server has a record that holds all these parts. */
    protected boolean recorded(String... parts) {
        // The list is locked while it is scanned, so the stub server cannot add records during the
        // scan.
        synchronized (server.records) {
            return server.records.stream().anyMatch(r -> Arrays.stream(parts).allMatch(r::contains));
        }
    }
}
