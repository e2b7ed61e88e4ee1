/*
 * Shows the splash layout, starts the mobile ads SDK and, on a first start, registers a user with
 * the server on a background thread before moving on to the main screen. A first start is
 * recognised by the absence of "user_id" in the "SH" preferences. On later starts the stored user
 * id and VPN config are copied into SHTool's static fields instead. Both paths post message 0 to
 * the handler, after 3000 ms or 1000 ms. The handler then opens SHMainActivity and finishes this
 * screen, re-posting itself every 100 ms while the registration thread is still running.
 */
package de.lantario.openvpnlite.dolphin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import de.lantario.openvpnlite.R;

import org.json.JSONObject;

public class SHSplashActivity extends AppCompatActivity {

    /**
     * Created with no Looper argument on the main thread, so it uses the main Looper and
     * startActivity and finish run on the UI thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                {
                    // a first start opens the main screen only once its user is created
                    if (userThread != null && userThread.isAlive()) {
                        // Polls again in 100 ms; after the 3000 ms first delay, a registration
                        // that takes 3250 ms opens the main screen at about 3300 ms.
                        sendEmptyMessageDelayed(0, 100);
                        break;
                    }
                    Intent intent = new Intent(getBaseContext(), SHMainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        }
    };
    /**
     * Set only on a first start; it stays null when a user id is already stored, which lets the
     * handler go straight on.
     */
    private Thread userThread;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sh_splash);

        //ads初始化
        setupAd();
        final SharedPreferences sharedPreferences = getSharedPreferences("SH", Context.MODE_PRIVATE);

        if(!sharedPreferences.contains("user_id"))
        {
            final String version = SHTool.getAppVersionCode(this);
            userThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Blocking call on this worker thread. An exception, an empty result or a
                        // non-zero error_code stores nothing, so the next launch is again treated
                        // as a first start.
                        String result = SHHttp.getGeneralUrl("http://203.0.113.10/v3/create-user?app_version=" + version, "");
                        if(result.length() > 0)
                        {
                            JSONObject response = new JSONObject(result);
                            if(response.getInt("error_code") == 0){
                                JSONObject data = response.getJSONObject("data");
                                // The static fields are filled along with the preferences so the
                                // main screen can use them in this run without reading storage.
                                SHTool.UserId = data.getString("user_id");
                                sharedPreferences.edit().putString("user_id", SHTool.UserId).commit();

                                sharedPreferences.edit().putInt("free_connect", data.getInt("n_free_connect")).commit();
                                sharedPreferences.edit().putInt("group", data.getInt("group")).commit();

                                SHTool.OriginVpnString = data.getString("client_config");
                                sharedPreferences.edit().putString("vpn_string", SHTool.OriginVpnString).commit();

                                sharedPreferences.edit().putInt("need_phone", data.getInt("is_need_phone")).commit();
                                sharedPreferences.edit().putInt("timeout", data.getInt("connect_timeout")).commit();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            userThread.start();
            // Gives the request a three-second head start; if it is still running, the handler
            // then waits in 100 ms steps.
            handler.sendEmptyMessageDelayed(0, 3000);



        }
        else
        {
            SHTool.UserId = sharedPreferences.getString("user_id", "");
            SHTool.OriginVpnString = sharedPreferences.getString("vpn_string", "");
            // A returning user sees the splash for one second.
            handler.sendEmptyMessageDelayed(0, 1000);
        }

    }

    @Override
    protected void onDestroy() {
        // Only message 0 is ever posted, so this clears every pending navigation, including the
        // 100 ms re-posts.
        handler.removeMessages(0);
        super.onDestroy();
    }

    private void setupAd() {
        // 在调用任何广告请求前初始化移动广告 SDK。
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }
}
