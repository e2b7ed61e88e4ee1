// The start command's host (README): Robolectric stands in for the phone. It starts StubServer,
// launches the app from its start, SHSplashActivity, does the system's part (starting the activity
// the splash asks for, binding the real SHVPNService) and prints what the main screen shows, for a
// first start and for a later one.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.lantario.openvpnlite.R;
import de.lantario.openvpnlite.dolphin.SHMainActivity;
import de.lantario.openvpnlite.dolphin.SHSplashActivity;
import de.lantario.openvpnlite.dolphin.SHVPNService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static StubServer server;

    /** The one stub server of this run; SHHttp's setting points at it. */
    public static StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.fromSettings();
            server.start();
            System.setProperty("sh.server", server.origin());
        }
        return server;
    }

    /** Runs the main looper, 10 ms of its clock a step, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 3000) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
    }

    /** What the system does when an activity asks to bind SHVPNService. */
    public static void bind(SHVPNService service) {
        // onBind gets null here, where Android passes the Intent given to bindService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SHVPNService.class), service.onBind(null));
    }

    /** The app from its start: the splash, then the main screen it asks for. */
    public static ActivityController<SHMainActivity> launch(SHVPNService service) throws Exception {
        // as on a phone with animations off: the cards' endless spinners end at once
        ValueAnimator.setDurationScale(0f);
        server();
        bind(service);
        final SHSplashActivity splash = Robolectric.buildActivity(SHSplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(SHMainActivity.class, next).setup();
    }

    /** The card pages, left to right. */
    public static List<View> pages(SHMainActivity main) {
        ViewPager pager = main.findViewById(R.id.sh_main_viewpager);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        pages.sort(Comparator.comparingInt(View::getLeft));
        return pages;
    }

    /** The text that a view shows. */
    public static String text(View view) {
        return texts(view).trim();
    }

    private static String texts(View view) {
        if (view instanceof ViewGroup) {
            String text = "";
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += texts(((ViewGroup) view).getChildAt(i));
            }
            return text;
        }
        return view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " " : "";
    }

    @Test
    public void start() throws Exception {
        SHVPNService service = Robolectric.setupService(SHVPNService.class);
        for (String run : new String[] {"first start", "later start"}) {
            final SHMainActivity main = launch(service).get();
            final TextView index = main.findViewById(R.id.sh_main_text_index);
            waitFor(() -> index.getVisibility() == View.VISIBLE);
            System.out.println("== " + run + ": " + index.getText());
            for (View page : pages(main)) {
                System.out.println("   " + text(page));
            }
        }
    }
}
