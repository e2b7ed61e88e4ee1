/*
 * Tests the app's start and its main screen against the stub server: the splash that creates or
 * reads the user, loading the server list into cards and retrying after a failure, posting pings,
 * the Chinese-locale notice, swiping, asking for a phone number, opening the menu and wallet, and
 * the back key. Most tests launch through start() from AppTest. Server failures are caused by
 * pointing sh.server at a port where nothing listens, then pointing it back.
 */
package de.lantario.openvpnlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import de.lantario.openvpnlite.dolphin.SHMainActivity;
import de.lantario.openvpnlite.dolphin.SHMenuActivity;
import de.lantario.openvpnlite.dolphin.SHSplashActivity;
import de.lantario.openvpnlite.dolphin.SHWalletActivity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.AppHost;

public class StartTest extends AppTest {

    /**
     * This is the same "SH" preferences file the app's activities and service read.
     */
    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SH", Context.MODE_PRIVATE);
    }

    /**
     * This joins the splash's user thread, if there is one, so the server call has finished. It
     * then checks that nothing was started one second early and returns what was started at the
     * given second; splash(3) finds nothing after 2 s and an intent at 3 s.
     */
    private Intent splash(long seconds) throws Exception {
        SHSplashActivity splash = Robolectric.buildActivity(SHSplashActivity.class).setup().get();
        // The private field may be null, and then there is no thread to wait for.
        Thread user = ReflectionHelpers.getField(splash, "userThread");
        if (user != null) {
            user.join();
        }
        idle(seconds - 1);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idle(1);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartCreatesTheUserAndLaterStartsReadIt() throws Exception {
        // The value sent here must come back in the "timeout" preference, which
        // SHVPNService.startVpn reads.
        server.connectTimeout = 7;
        assertEquals(SHMainActivity.class.getName(), splash(3).getComponent().getClassName());
        String user = prefs().getString("user_id", "");
        assertTrue(server.users.containsKey(user));
        assertEquals(2, prefs().getInt("free_connect", 0));
        assertEquals(0, prefs().getInt("need_phone", -1));
        assertEquals(7, prefs().getInt("timeout", 0));
        assertTrue(prefs().getString("vpn_string", "").contains("Endpoint = 127.0.0.2:51820"));

        // A start with a stored user takes 1 s and keeps the same user id.
        assertEquals(SHMainActivity.class.getName(), splash(1).getComponent().getClassName());
        assertEquals(user, prefs().getString("user_id", ""));

        // a first start whose user comes after the 3 s: the main screen waits for it
        prefs().edit().clear().commit();
        // With a 2000 ms delay the user arrives after the splash's 3 s, so the splash must start
        // nothing at 3 s and go on only once the user exists.
        server.createUserDelay = 2000;
        SHSplashActivity slow = Robolectric.buildActivity(SHSplashActivity.class).setup().get();
        idle(3);
        assertNull(shadowOf(slow).peekNextStartedActivity());
        AppHost.waitFor(() -> shadowOf(slow).peekNextStartedActivity() != null);
        assertTrue(prefs().contains("user_id"));
    }

    @Test
    public void serverListBecomesCardsAndAFailedLoadIsRetried() throws Exception {
        // The first load fails with "Load failed" and is retried without any action from the test;
        // it succeeds once the property points back at the stub.
        System.setProperty("sh.server", "http://127.0.0.1:1");
        main = AppHost.launch(service).get();
        AppHost.waitFor(() -> "Load failed".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("sh.server", server.origin());
        AppHost.waitFor(() -> main.findViewById(R.id.sh_main_text_index).getVisibility() == View.VISIBLE);

        // The label shows the card's position and the number of cards, here the first of four.
        assertEquals("1/4", text(R.id.sh_main_text_index));
        List<String> cards = AppHost.pages(main).stream().map(AppHost::text).collect(Collectors.toList());
        assertEquals(Arrays.asList("Random Region Random Connect", "United States N.California Connect",
                "Germany Frankfurt Connect", "Japan Tokyo Connect"), cards);
    }

    @Test
    public void everyServerIsPingedAndItsResultPosted() throws Exception {
        start();
        // Every server, including id 9, must get a ping record.
        for (String id : new String[] {"1", "2", "3", "9"}) {
            AppHost.waitFor(() -> recorded("ping user_id=", "&ping_time=", "&service_id=" + id));
        }
        assertFalse(recorded("debug_info"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseLocaleShowsOnlyTheNotice() throws Exception {
        // Under the "zh" qualifier no pager is built, and the notice's button finishes the
        // activity.
        main = AppHost.launch(service).get();
        assertNull(main.findViewById(R.id.sh_main_viewpager));
        click(R.id.sh_notice_button);
        assertTrue(main.isFinishing());
    }

    @Test
    public void swipingShowsEachCard() throws Exception {
        start();
        ((ViewPager) main.findViewById(R.id.sh_main_viewpager)).setCurrentItem(2);
        // setCurrentItem(2) selects the third card, and the index label follows after the looper
        // runs.
        idle(1);
        assertEquals("3/4", text(R.id.sh_main_text_index));
        ImageView map = page(2).findViewById(R.id.sh_item_not_connect_image_map);
        assertEquals(View.VISIBLE, map.getVisibility());
        // Each card's map comes from its region: the Frankfurt card shows frankfurt, and the
        // random card shows ic_map_random.
        assertEquals(R.mipmap.frankfurt, shadowOf(map.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.ic_map_random,
                shadowOf(((ImageView) page(0).findViewById(R.id.sh_item_not_connect_image_map)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void phoneIsAskedBeforeTheFirstConnect() throws Exception {
        // With needPhone set to 1, tapping a card asks for a phone number first, and an empty
        // number only shows a toast.
        server.needPhone = 1;
        start();
        tap(1);
        click(R.id.sh_input_phone_button);
        assertEquals("Please input phone", ShadowToast.getTextOfLatestToast());

        ((EditText) main.findViewById(R.id.sh_input_phone_edittext)).setText("5551234");
        // When the request fails, the dialog stays open so the number can be sent again.
        System.setProperty("sh.server", "http://127.0.0.1:1");
        click(R.id.sh_input_phone_button);
        AppHost.waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(main.findViewById(R.id.sh_input_phone_edittext));

        System.setProperty("sh.server", server.origin());
        click(R.id.sh_input_phone_button);
        // A successful send closes the dialog, stores the number under this user on the server,
        // and sets has_send_phone.
        AppHost.waitFor(() -> main.findViewById(R.id.sh_input_phone_edittext) == null);
        assertEquals("5551234", server.users.get(prefs().getString("user_id", "")));
        assertTrue(prefs().getBoolean("has_send_phone", false));
    }

    @Test
    public void menuAndWalletOpenFromTheHeaderAndCloseWithBack() throws Exception {
        // A stored 1234.5 shows as "1234" because the fraction is dropped.
        prefs().edit().putFloat("total_coin", 1234.5f).commit();
        start();
        assertEquals("1234", text(R.id.sh_main_text_coin));

        click(R.id.sh_main_layout_menu);
        // Robolectric only records the intent, so the menu activity is built from it by hand.
        Intent menu = shadowOf(main).getNextStartedActivity();
        assertEquals(SHMenuActivity.class.getName(), menu.getComponent().getClassName());
        SHMenuActivity menuActivity = Robolectric.buildActivity(SHMenuActivity.class, menu).setup().get();
        menuActivity.findViewById(R.id.sh_menu_layout_back).performClick();
        assertTrue(menuActivity.isFinishing());

        click(R.id.sh_main_layout_wallet);
        Intent wallet = shadowOf(main).getNextStartedActivity();
        SHWalletActivity walletActivity = Robolectric.buildActivity(SHWalletActivity.class, wallet).setup().get();
        assertEquals("1234", ((TextView) walletActivity.findViewById(R.id.sh_wallet_text_coin)).getText().toString());
        walletActivity.findViewById(R.id.sh_wallet_layout_back).performClick();
        assertTrue(walletActivity.isFinishing());
    }

    @Test
    public void backKeyGoesHomeAndKeepsTheScreen() throws Exception {
        start();
        // The back key is consumed and starts the home screen instead of finishing, so the
        // connection screen stays alive.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
