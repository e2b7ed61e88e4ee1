/*
 * Drives the main VPN screen: it fetches a user and a server list over HTTP, shows the servers in
 * a pager with a leading "random" entry, pings every server and connects the chosen one through a
 * bound AIDL VPN service. Background threads, ad callbacks and delayed steps all post numbered
 * messages to one main-thread Handler, which moves the shared connect state in
 * SHTool.ConnectStatus from 0 (idle) through 1 (connecting) to 2 (connected). While connected, a
 * per-second timer counts SHTool.TimeLeft down and updates the traffic readout, and a coin tick
 * credits coins. Interstitial and rewarded ads extend that time, and banners are added and removed
 * as the state changes.
 */
package de.lantario.openvpnlite.dolphin;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.kochava.base.Tracker;
import com.umeng.analytics.MobclickAgent;

import de.lantario.openvpnlite.R;
import de.lantario.openvpnlite.util.UdpPing;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import per.goweii.anylayer.AnimatorHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.DialogLayer;
import per.goweii.anylayer.Layer;

public class SHMainActivity extends AppCompatActivity implements SecondCountDownTimer.OnTimerTickListener,
        SecondCountDownTimer.OnTimerFinishListener {
    private com.facebook.ads.AdView facebookBannerAd;
    private InterstitialAd fbInterstitialConnectAd;
    private InterstitialAd fbInterstitialHourAd;
    private RewardedAd rewardedAd;
    private AdView adViewBanner;
    private RelativeLayout mainLayout;
    private LinearLayout fbBannerLayout;
    private RelativeLayout layoutHour1;
    private RelativeLayout layoutHour2;
    private RelativeLayout layoutFlowUp;
    private RelativeLayout layoutFlowDown;
    private TextView textViewIndex;
    private TextView textViewHour1;
    private TextView textViewHour2;
    private TextView textViewFlowUp;
    private TextView textViewFlowDown;
    private TextView textCoin;
    private ImageView imageViewGif;
    /**
     * Servers offered for connection; once a list is parsed, index 0 holds a synthetic entry
     * flagged random and the real servers follow, so real server i sits at page i.
     */
    private List<SHVPNEntity> datas = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Page currently shown in the pager, which can differ from SHTool.NowIndex, the server
     * actually being connected; progress and time text update only when the two match.
     */
    private int nowIndex = 0;
    private SecondCountDownTimer timer;
    /**
     * Set by showInterestAd when the hour interstitial is ready, and consumed once by
     * showFbInterestAd when the add-hour dialog closes.
     */
    private boolean needShowFbInterestAd;
    /**
     * Countdown for the one-hour button: above 0 it is seconds still shown as "Please wait", 0
     * means the next message 12 ends the countdown, and -1 means no countdown is running and
     * message 12 does nothing.
     */
    private int watchAdLeftTime = 0;
    /**
     * Consecutive load failures per ad; each callback retries while the count stays below 4, and a
     * click made after the fourth failure grants the reward anyway and resets the count.
     */
    private int rewardAdFailedCount = 0;
    private int fbInterstConnectAdFailedCount = 0;
    private int fbInterstHourAdFailedCount = 0;
    private String logString = "";
    private long connectStartTime = 0;
    private long connectEndTime = 0;
    /**
     * Set when the random entry is chosen before all pings have returned, so the last ping result
     * can finish the selection.
     */
    private boolean startRandomServer;
    /**
     * Best ping seen so far; it starts at the int maximum so that the first result always replaces
     * it.
     */
    private int bestPingIndex = 0;
    private int minPingTime = Integer.MAX_VALUE;
    /**
     * Number of ping results received for the connectable servers, compared against datas.size() -
     * 1 because the random entry is never pinged.
     */
    private int pingCount = 0;
    private DialogLayer layerLoading;
    private DialogLayer layerPhone;
    /**
     * True once the service reports an already running session; loadServerList and message 4 then
     * leave the restored list alone.
     */
    private boolean vpnHasStart = false;
    /**
     * Cumulative traffic totals read from the service at the previous tick; message 18 shows the
     * difference from these as the current rate.
     */
    private long totalFlowUp = 0;
    private long totalFlowDown = 0;
    /**
     * The connection is reported as connected only when both flags are set: the service reached
     * state 2 and the 3.2 second minimum from startConnect has passed. Whichever arrives second
     * sends message 2.
     */
    private boolean vpnStartSuccess;
    private boolean vpnStartTimeFinished;
    private SMMainAdapter adapter;
    /**
     * Raw server-list JSON, kept so it can be handed to the service whenever the binding finishes,
     * whether that happens before or after the list arrives.
     */
    private String serverListString = "";
    private List<SHVPNEntity> pingOnlyServers = new ArrayList<>();

    /**
     * Created on the main thread during construction, so every message below runs on the UI
     * thread; worker threads and ad callbacks post codes here instead of touching views or shared
     * fields directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                downloadSuccess();
            } else if (msg.what == 1) {
                connectFailed();
            } else if (msg.what == 2) {
                // Message 2 can be posted from both message 15 and message 22; this guard makes
                // the connected setup run only once per connection.
                if (SHTool.ConnectStatus == 2) {
                    return;
                }
                totalFlowUp = 0;
                totalFlowDown = 0;
                // "first_connect" counts connects made so far; the interstitial is offered only
                // once that count reaches "free_connect" (default 2). With free_connect 2, the
                // first two connects (counts 0 and 1) show no ad and the third (count 2) does.
                SharedPreferences sp = getSharedPreferences("SH", Context.MODE_PRIVATE);
                int index = sp.getInt("first_connect", 0);
                boolean freeConnect = index >= sp.getInt("free_connect", 2);
                sp.edit().putInt("first_connect", index + 1).commit();
                if (freeConnect && fbInterstitialConnectAd != null && fbInterstitialConnectAd.isAdLoaded() && !fbInterstitialConnectAd.isAdInvalidated()) {
                    fbInterstitialConnectAd.show();
                    Tracker.sendEvent(new Tracker.Event(12));
                } else {
                    // After more than three load failures the retry loop has stopped, so a reload
                    // is started here on the next connect.
                    if (fbInterstConnectAdFailedCount > 3) {
                        fbInterstConnectAdFailedCount = 0;
                        handler.sendEmptyMessage(21);
                    }
                }
                // The state is set to connected before the UI is rebuilt, so showConnected and the
                // tick listener already see state 2.
                SHTool.ConnectStatus = 2;
                showConnected(SHTool.NowIndex);
                startTimer();
                connectVPNSuccess();
                try {
                    // Hands the remaining seconds, user id and server id to the service; an
                    // unbound or failed service is ignored and the UI stays connected.
                    mService.startTimer((int) SHTool.TimeLeft, SHTool.UserId, datas.get(SHTool.NowIndex).id);
                } catch (Exception e) {
                }
            } else if (msg.what == 3) {
                loadServerListFailed();
            } else if (msg.what == 4) {
                // Logs that the list request completed and closes the loading dialog before the
                // response is parsed, so the dialog also closes when the response is bad.
                SHTool.uploadConnectRecord("server_load_complete", 0, 0, "", 0, 0, 0);
                layerLoading.dismiss(true);
                // A session restored from the service has already filled datas; a late response
                // must not replace it.
                if (vpnHasStart) {
                    return;
                }
                String result = (String) msg.obj;
                try {
                    // An empty body, a nonzero error_code or any JSON exception all send message
                    // 3, which retries the whole load.
                    if (result.length() > 0) {
                        JSONObject response = new JSONObject(result);
                        if (response.getInt("error_code") == 0) {
                            serverListString = result;
                            if (mService != null) {
                                mService.saveServerList(serverListString);
                            }
                            JSONArray servers = response.getJSONArray("data");
                            List<SHVPNEntity> entities = new ArrayList<>();
                            for (int i = 0; i < servers.length(); i++) {
                                JSONObject s = servers.getJSONObject(i);
                                SHVPNEntity entity = new SHVPNEntity();
                                entity.id = s.getInt("id");
                                entity.ip = s.getString("ip");
                                entity.country = s.getString("country");
                                entity.city = s.getString("city");
                                entity.icon = s.getString("icon");
                                entity.tag = s.getInt("tag");
                                // tag 0 servers are only pinged, not offered for connection
                                if (entity.tag == 0) {
                                    pingOnlyServers.add(entity);
                                } else {
                                    entities.add(entity);
                                }
                            }
                            // Servers with a nonzero tag become connectable pages; the random
                            // entry is prepended only when at least one exists, so an empty list
                            // leaves the pager empty.
                            datas = entities;
                            if (datas.size() > 0) {
                                SHVPNEntity randomEntity = new SHVPNEntity();
                                randomEntity.random = true;
                                datas.add(0, randomEntity);
                                showNotConnected(0);
                                startCoinTimer();
                            }
                            // Pings run even for an empty list, in which case only the ping-only
                            // servers are measured.
                            pingAll();
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(3);
                }
            } else if (msg.what == 5) {
                startLoadServerList();
            } else if (msg.what == 6) {
            } else if (msg.what == 7) {
                if (SHTool.ConnectStatus == 1) {
                    // Progress is kept in tenths of a percent and advanced 66 every 200 ms. After
                    // 15 ticks it is exactly 990, which reschedules once more; the 16th tick
                    // exceeds 990, is clamped to 990 and stops, so the text freezes at 99%.
                    SHTool.NowProgress = SHTool.NowProgress + 66;
                    if (SHTool.NowProgress > 990) {
                        SHTool.NowProgress = 990;
                    } else {
                        // The loop reschedules only while the state is still connecting, so
                        // connecting or failing ends it at the next tick.
                        handler.sendEmptyMessageDelayed(7, 200);
                    }
                    if (SHTool.textViewProgress != null && nowIndex == SHTool.NowIndex) {
                        SHTool.textViewProgress.setText("LOADING…" + SHTool.NowProgress / 10 + "%");
                    }
                }
            } else if (msg.what == 8) {
                uploadStop();
            } else if (msg.what == 9) {
            } else if (msg.what == 10) {
                // A new rewarded ad object is created only when none is held or the current one
                // has not loaded.
                if (rewardedAd == null || !rewardedAd.isLoaded()) {
                    rewardedAd = createAndLoadRewardedAd();
                }
            } else if (msg.what == 11) {
                loadFacebookBannerAd();
            } else if (msg.what == 12) {
                if (SHTool.ConnectStatus != 2 || textViewHour1 == null || watchAdLeftTime == -1) {
                    return;
                }
                // With 0 the countdown ends: the label shows whether the hour interstitial is
                // ready, and -1 stops further updates.
                if (watchAdLeftTime == 0) {
                    watchAdLeftTime = -1;
                    if (fbInterstitialHourAd.isAdLoaded() && !fbInterstitialHourAd.isAdInvalidated()) {
                        textViewHour1.setText("Click to add 1 hour");
                    } else {
                        textViewHour1.setText("Preparing…");
                    }
                } else {
                    // Each second shows the remaining wait; starting from 13 the labels run from
                    // 12s down to 0s, and the next message then ends the countdown.
                    watchAdLeftTime = watchAdLeftTime - 1;
                    textViewHour1.setText("Please wait...(" + watchAdLeftTime + "s)");
                    handler.sendEmptyMessageDelayed(12, 1000);
                }
            } else if (msg.what == 13) {
            } else if (msg.what == 14) {
                // ping result: arg1 = server index, arg2 = ping time
                pingCount = pingCount + 1;
                // Ties keep the earlier server, because only a strictly smaller time replaces the
                // best.
                if (msg.arg2 < minPingTime) {
                    minPingTime = msg.arg2;
                    bestPingIndex = msg.arg1;
                }
                // Results at or above 5000000 are reported with their debug text from msg.obj.
                if (msg.arg2 >= 5000000) {
                    SHTool.uploadPingDebug((String) msg.obj);
                }
                // When the last connectable server has answered and a random connect is waiting,
                // the selection finishes now.
                if (pingCount == datas.size() - 1 && startRandomServer) {
                    randomServer();
                }
                // Every result, including failures, is also reported for the server's id.
                uploadPingResult(msg.arg2, datas.get(msg.arg1).id);
            } else if (msg.what == 15) {
                try {
                    // Polls the service every 50 ms: state 0 fails the connect, 2 marks the VPN as
                    // up, and 3 means the system VPN permission is still needed. Any other state
                    // polls again.
                    if (mService.getVpnState() == 0) {
                        handler.sendEmptyMessage(1);
                    } else if (mService.getVpnState() == 2) {
                        vpnStartSuccess = true;
                        if (vpnStartTimeFinished) {
                            handler.sendEmptyMessage(2);
                        }
                    } else if (mService.getVpnState() == 3) {
                        judgeAndStartVpn();
                    } else {
                        handler.sendEmptyMessageDelayed(15, 50);
                    }
                } catch (Exception e) {
                    // the state can't be read: the connect fails rather than wait forever
                    if (SHTool.ConnectStatus == 1) {
                        handler.sendEmptyMessage(1);
                    }
                }
            } else if (msg.what == 18) {
                if (SHTool.ConnectStatus == 2) {
                    try {
                        long up = mService.getTotalFlowUp();
                        long down = mService.getTotalFlowDown();
                        // Shows the growth in the service's cumulative counters since the previous
                        // tick. For example, up moving from 1200 to 1500 shows "300KB/S"; a
                        // counter that did not grow, or that went back, shows 0.
                        if (up > totalFlowUp) {
                            textViewFlowUp.setText((up - totalFlowUp) + "KB/S");
                        } else {
                            textViewFlowUp.setText("0KB/S");
                        }
                        if (down > totalFlowDown) {
                            textViewFlowDown.setText((down - totalFlowDown) + "KB/S");
                        } else {
                            textViewFlowDown.setText("0KB/S");
                        }
                        // The current totals become the baseline for the next tick.
                        totalFlowUp = up;
                        totalFlowDown = down;
                    } catch (Exception e) {
                    }
                }
            } else if (msg.what == 19) {
                sendPhoneSuccess();
            } else if (msg.what == 20) {
                sendPhoneFailed();
            } else if (msg.what == 21) {
                // Reloads only when the current interstitial is not holding a loaded ad; the old
                // object is destroyed first and the field is replaced with a fresh one.
                if (fbInterstitialConnectAd != null && !fbInterstitialConnectAd.isAdLoaded()) {
                    fbInterstitialConnectAd.destroy();
                    loadFacebookInterestConnectAd();
                }
            } else if (msg.what == 22) {
                // Fires 3.2 s after startConnect, so a connection is never shown as complete
                // sooner, even when the service is faster.
                vpnStartTimeFinished = true;
                if (vpnStartSuccess) {
                    handler.sendEmptyMessage(2);
                }
            } else if (msg.what == 23) {
                if (fbInterstitialHourAd != null && !fbInterstitialHourAd.isAdLoaded()) {
                    fbInterstitialHourAd.destroy();
                    loadFacebookInterestHourAd();
                }
            } else if (msg.what == 24) {
                // Coins accrue only while connected, but the one-second loop keeps running so it
                // resumes on the next connection; onDestroy removes it.
                if (SHTool.ConnectStatus == 2) {
                    earnCoin(SHTool.getCoinRate());
                }
                handler.sendEmptyMessageDelayed(24, 1000);
            }
        }
    };
    /**
     * Null until onServiceConnected runs and after a disconnect; calls on it are wrapped in try
     * blocks, so a missing service raises an exception that is caught.
     */
    private SHVPNServiceAidlInterface mService;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the system VPN consent dialog from judgeAndStartVpn: approval starts the
        // tunnel, and cancelling fails the connect.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                startOpenVpn();
                SHTool.uploadConnectRecord("create_vpn_agree", 0, 0, "", 0, 0, 0);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                handler.sendEmptyMessage(1);
                SHTool.uploadConnectRecord("create_vpn_deny", 0, 0, "", 0, 0, 0);
            }
        }
    }

    private void judgeAndStartVpn() {
        // prepare returns null when consent was already given, so the tunnel starts at once;
        // otherwise the consent activity is launched, and a launch failure fails the connect.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            try {
                startActivityForResult(intent, 100);
            } catch (Exception e) {
                handler.sendEmptyMessage(1);
            }
        } else {
            startOpenVpn();
        }
    }

    private void startOpenVpn() {
        // Polling is scheduled before the call so state changes are observed, and a failing call
        // also posts message 1.
        handler.sendEmptyMessageDelayed(15, 50);
        try {
            mService.startVpn();
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
        }
    }

    private void showCoinGif() {
        // Plays the coin animation once and clears the image when it ends, so it disappears
        // instead of freezing on its last frame.
        Glide.with(this).asGif().load(R.drawable.gif_coin).listener(new RequestListener<GifDrawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target,
                                        boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                resource.setLoopCount(1);
                resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        super.onAnimationEnd(drawable);
                        imageViewGif.setImageResource(0);
                    }
                });
                return false;
            }
        }).into(imageViewGif);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and coin ticks and releases every ad view before the activity goes
        // away.
        if (timer != null) {
            timer.cancel();
        }
        handler.removeMessages(24);
        if (adViewBanner != null) {
            adViewBanner.destroy();
        }
        if (fbInterstitialConnectAd != null) {
            fbInterstitialConnectAd.destroy();
        }
        if (fbInterstitialHourAd != null) {
            fbInterstitialHourAd.destroy();
        }
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
        }
        // the Chinese notice returns before the service is bound
        if (viewPager != null) {
            unbindService(mConnection);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a Chinese-language locale only a blocking notice is shown, whose button finishes the
        // activity; the view setup, server loading and service binding below never run.
        if (isZh(this)) {
            AnyLayer.dialog(this).contentView(R.layout.sh_notice).backgroundColorInt(Color.parseColor("#B7000000")).gravity(Gravity.CENTER).contentAnimator(new Layer.AnimatorCreator() {
                @Override
                public Animator createInAnimator(View target) {
                    return AnimatorHelper.createZoomInAnim(target);
                }

                @Override
                public Animator createOutAnimator(View target) {
                    return AnimatorHelper.createZoomOutAnim(target);
                }
            }).cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false).bindData(new Layer.DataBinder() {
                @Override
                public void bindData(final Layer layer) {
                    Button buttonOk = (Button) layer.getView(R.id.sh_notice_button);
                    buttonOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            }).show();
            return;
        }
        // The layout must exist before loadServerList and before the service binds, because both
        // paths write into the pager and views.
        setupView();
        loadServerList();
        // Starting the service as well as binding to it keeps it running after this activity
        // unbinds.
        Intent intent = new Intent(this, SHVPNService.class);
        startService(intent);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        SharedPreferences sp = getSharedPreferences("SH", Context.MODE_PRIVATE);
        if (sp.contains("vpn_string")) {
            SHTool.OriginVpnString = sp.getString("vpn_string", "");
        }
        if (sp.contains("user_id")) {
            SHTool.UserId = sp.getString("user_id", "");
        }
        // Each fresh start allows 2700 seconds (45 minutes) unless a restored session overwrites
        // the value from the service.
        SHTool.TimeLeft = 2700;
        loadFacebookInterestConnectAd();
        loadFacebookInterestHourAd();
    }

    private void loadFacebookInterestConnectAd() {
        fbInterstitialConnectAd = new InterstitialAd(this, "YOUR_FACEBOOK_CONNECT_INTERSTITIAL_ID");
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // After the ad closes the counter resets and message 21 loads the next one.
                fbInterstConnectAdFailedCount = 0;
                handler.sendEmptyMessage(21);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Retries 3 s apart while fewer than 4 failures have occurred; after that,
                // reloading waits for the next connect (message 2).
                fbInterstConnectAdFailedCount = fbInterstConnectAdFailedCount + 1;
                if (fbInterstConnectAdFailedCount < 4) {
                    handler.sendEmptyMessageDelayed(21, 3 * 1000);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                SHTool.uploadConnectRecord("click_real_ad", 0, 0, "", 0, 0, 0);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        fbInterstitialConnectAd.loadAd(fbInterstitialConnectAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    private void loadFacebookInterestHourAd() {
        // The "group" value saved at user creation selects which placement id the hour
        // interstitial uses.
        int group = getSharedPreferences("SH", Context.MODE_PRIVATE).getInt("group", 0);
        if (group == 0) {
            fbInterstitialHourAd = new InterstitialAd(this, "YOUR_FACEBOOK_HOUR_INTERSTITIAL_ID");
        } else {
            fbInterstitialHourAd = new InterstitialAd(this, "YOUR_FACEBOOK_HOUR_INTERSTITIAL_ID_GROUP");
        }
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                fbInterstHourAdFailedCount = 0;
                handler.sendEmptyMessage(23);
                // After the ad closes, the button shows "Preparing…" unless a countdown is still
                // running; onAdLoaded later replaces it.
                if (watchAdLeftTime <= 0) {
                    textViewHour1.setText("Preparing…");
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                fbInterstHourAdFailedCount = fbInterstHourAdFailedCount + 1;
                // Retries up to three times 3 s apart; after the fourth failure the button offers
                // the hour anyway, and showInterestAd grants it without an ad.
                if (fbInterstHourAdFailedCount < 4) {
                    handler.sendEmptyMessageDelayed(23, 3 * 1000);
                } else {
                    textViewHour1.setText("Click to add 1 hour");
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // When no countdown is running, a freshly loaded ad updates the button through
                // message 12, which acts only while connected.
                if (watchAdLeftTime <= 0) {
                    watchAdLeftTime = 0;
                    handler.sendEmptyMessage(12);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                SHTool.uploadConnectRecord("click_real_ad", 0, 0, "", 0, 0, 0);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        fbInterstitialHourAd.loadAd(fbInterstitialHourAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }

    private void sendPhone(final String phone) {
        // A null or empty number only shows a toast, with no request sent.
        if (phone == null || phone.length() == 0) {
            Toast.makeText(this, "Please input phone", Toast.LENGTH_SHORT).show();
            return;
        }
        // Reuses the layerLoading field shared with the server-list loader, so only the latest
        // dialog can be dismissed through it.
        layerLoading = (DialogLayer) AnyLayer.dialog(this).contentView(R.layout.sh_common_loading).backgroundColorInt(Color.parseColor("#00000000")).gravity(Gravity.CENTER).contentAnimator(new Layer.AnimatorCreator() {
            @Override
            public Animator createInAnimator(View target) {
                return AnimatorHelper.createZoomInAnim(target);
            }

            @Override
            public Animator createOutAnimator(View target) {
                return AnimatorHelper.createZoomOutAnim(target);
            }
        }).cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false).bindData(new Layer.DataBinder() {
            @Override
            public void bindData(final Layer layer) {
                ImageView image = (ImageView) layer.getView(R.id.sh_common_loading_image);
                ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(image, "rotation", 0f, 360f);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.setDuration(1000);
                rotationAnimator.setRepeatCount(100000000);
                rotationAnimator.start();
            }
        });
        layerLoading.show();
        // The request runs off the main thread, and its outcome returns as message 19 or 20 so
        // dialogs are handled on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = SHHttp.postGeneralUrl("http://203.0.113.10/v3/get_phone_number", "user_id=" + SHTool.UserId + "&phone=" + URLEncoder.encode(phone, "UTF-8"));
                    if (result.length() > 0) {
                        JSONObject response = new JSONObject(result);
                        if (response.getInt("error_code") == 0) {
                            handler.sendEmptyMessage(19);
                        } else {
                            handler.sendEmptyMessage(20);
                        }
                    } else {
                        handler.sendEmptyMessage(20);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(20);
                }
            }
        }).start();
    }

    private void sendPhoneSuccess() {
        layerLoading.dismiss(true);
        SHTool.ConnectStatus = 0;
        getSharedPreferences("SH", Context.MODE_PRIVATE).edit().putBoolean("has_send_phone", true).commit();
        layerPhone.dismiss(true);
    }

    private void sendPhoneFailed() {
        layerLoading.dismiss(true);
        Toast.makeText(getBaseContext(), "Network Error", Toast.LENGTH_SHORT).show();
    }

    private void pingAll() {
        SHTool.uploadConnectRecord("start_ping", 0, 0, "", 0, 0, 0);
        pingCount = 0;
        // index 0 is the "random" entry, so pinging starts at 1
        for (int i = 1; i < datas.size(); i++) {
            final int ii = i;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // One thread per server; the result goes back as message 14 so that the
                        // best-ping fields and pingCount change only on the main thread.
                        Pair<Integer, String> ret = new UdpPing().pingResult(datas.get(ii).ip);
                        Message msg = new Message();
                        msg.what = 14;
                        msg.arg1 = ii;
                        msg.arg2 = ret.first;
                        msg.obj = ret.second;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        Message msg = new Message();
                        msg.what = 14;
                        msg.arg1 = ii;
                        // A ping that throws is reported as 20000001 with no debug text, so any
                        // real reply beats it when the best server is chosen.
                        msg.arg2 = 20000001;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
        }
        // Ping-only servers report straight from their own thread and never affect pingCount or
        // the best-server choice.
        for (int j = 0; j < pingOnlyServers.size(); j++) {
            final int ii = j;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Pair<Integer, String> ret = new UdpPing().pingResult(pingOnlyServers.get(ii).ip);
                        if (ret.first >= 5000000) {
                            SHTool.uploadPingDebug(ret.second);
                        }
                        uploadPingResult(ret.first, pingOnlyServers.get(ii).id);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Fire-and-forget upload; failures are discarded.
     */
    private void uploadPingResult(final long time, final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SHHttp.postGeneralUrl("http://203.0.113.10/v3/ping", "user_id=" + SHTool.UserId + "&ping_time=" + time + "&service_id=" + id);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Compares only the language code of the current configuration's locale, so any country
        // variant of Chinese matches.
        if (language.endsWith("zh")) {
            return true;
        } else {
            return false;
        }
    }

    public RewardedAd createAndLoadRewardedAd() {
        // Load success sets the two-hour label and resets the failure count; each failure retries
        // through message 10 after 3 s until four failures, and then the label offers the hours
        // anyway.
        RewardedAd rewardedAd = new RewardedAd(this, "YOUR_ADMOB_REWARDED_UNIT_ID");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                rewardAdFailedCount = 0;
                textViewHour2.setText("Click to add 2 hour");
                loadRewardAdSuccess();
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                rewardAdFailedCount = rewardAdFailedCount + 1;
                if (rewardAdFailedCount < 4) {
                    handler.sendEmptyMessageDelayed(10, 3 * 1000);
                } else {
                    if (textViewHour2 != null) {
                        textViewHour2.setText("Click to add 2 hour");
                    }
                }
                loadRewardAdFailed();
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    private void loadInterestAdSuccess() {
        MobclickAgent.onEvent(this, "load_ad1_success");
    }

    private void loadInterestAdFailed() {
        MobclickAgent.onEvent(this, "load_ad1_fail");
    }

    private void loadRewardAdSuccess() {
        MobclickAgent.onEvent(this, "load_ad2_success");
    }

    private void loadRewardAdFailed() {
        MobclickAgent.onEvent(this, "load_ad2_fail");
    }

    private void showFbInterestAd() {
        // Runs only once per showInterestAd request, so closing the add-hour dialog from other
        // paths does not show an ad.
        if (!needShowFbInterestAd) {
            return;
        }
        needShowFbInterestAd = false;
        if (fbInterstitialHourAd != null && fbInterstitialHourAd.isAdLoaded() && !fbInterstitialHourAd.isAdInvalidated()) {
            MobclickAgent.onEvent(this, "watch_ad_1");
            Tracker.sendEvent(new Tracker.Event(12));
            fbInterstitialHourAd.show();
            // Starts a 13-step countdown through message 12 that blocks another one-hour claim
            // until it ends.
            watchAdLeftTime = 13;
            textViewHour1.setText("Preparing…");
            handler.sendEmptyMessage(12);
        }
    }

    private void showInterestAd() {
        MobclickAgent.onEvent(this, "add_hour1_click");
        Tracker.sendEvent(new Tracker.Event(17));
        // Ignored while a countdown from the previous ad is running.
        if (watchAdLeftTime > 0) {
            return;
        }
        // With an ad ready, the hour is granted first and the ad is shown when the confirmation
        // dialog closes.
        if (fbInterstitialHourAd != null && fbInterstitialHourAd.isAdLoaded() && !fbInterstitialHourAd.isAdInvalidated()) {
            needShowFbInterestAd = true;
            showHour(1);
        } else {
            // After more than three load failures the hour is granted without an ad and loading
            // starts again.
            if (fbInterstHourAdFailedCount > 3) {
                showHour(1);
                fbInterstHourAdFailedCount = 0;
                handler.sendEmptyMessage(23);
                textViewHour1.setText("Preparing…");
            }
        }
    }

    private void showRewardAd() {
        MobclickAgent.onEvent(this, "add_hour2_click");
        Tracker.sendEvent(new Tracker.Event(17));
        // Hours are added only in onUserEarnedReward; closing without a reward just reloads.
        if (rewardedAd.isLoaded()) {
            MobclickAgent.onEvent(this, "watch_ad_2");
            Tracker.sendEvent(new Tracker.Event(12));
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                }

                @Override
                public void onRewardedAdClosed() {
                    rewardAdFailedCount = 0;
                    handler.sendEmptyMessage(10);
                    textViewHour2.setText("Preparing…");
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    rewardAdFailedCount = 0;
                    showHour(2);
                    handler.sendEmptyMessage(10);
                    textViewHour2.setText("Preparing…");
                }

                @Override
                public void onRewardedAdFailedToShow(com.google.android.gms.ads.AdError adError) {
                }
            };
            rewardedAd.show(this, adCallback);
        } else {
            // After repeated load failures the two hours are granted without an ad.
            if (rewardAdFailedCount > 3) {
                rewardAdFailedCount = 0;
                showHour(2);
                handler.sendEmptyMessage(10);
                textViewHour2.setText("Preparing…");
            }
        }
    }

    private void loadServerList() {
        // A restored running session keeps its list, so no loader is shown and no fetch is made.
        if (vpnHasStart) {
            return;
        }
        layerLoading = (DialogLayer) AnyLayer.dialog(this).contentView(R.layout.sh_common_loading).backgroundColorInt(Color.parseColor("#00000000")).gravity(Gravity.CENTER).contentAnimator(new Layer.AnimatorCreator() {
            @Override
            public Animator createInAnimator(View target) {
                return AnimatorHelper.createZoomInAnim(target);
            }

            @Override
            public Animator createOutAnimator(View target) {
                return AnimatorHelper.createZoomOutAnim(target);
            }
        }).cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false).bindData(new Layer.DataBinder() {
            @Override
            public void bindData(final Layer layer) {
                ImageView image = (ImageView) layer.getView(R.id.sh_common_loading_image);
                ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(image, "rotation", 0f, 360f);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.setDuration(1000);
                rotationAnimator.setRepeatCount(100000000);
                rotationAnimator.start();
            }
        });
        layerLoading.show();
        // Without a stored user id, a user is created first; its response fills the preferences
        // that later steps read (free_connect, group, vpn config, need_phone), and message 5 then
        // fetches the server list.
        if (SHTool.UserId.length() == 0) {
            final SharedPreferences sp = getSharedPreferences("SH", Context.MODE_PRIVATE);
            final String version = SHTool.getAppVersionCode(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = SHHttp.getGeneralUrl("http://203.0.113.10/v3/create-user?app_version=" + version, "");
                        if (result.length() > 0) {
                            JSONObject response = new JSONObject(result);
                            if (response.getInt("error_code") == 0) {
                                JSONObject data = response.getJSONObject("data");
                                // SHTool.UserId is set before message 5 is sent, because the
                                // server-list request reads it.
                                SHTool.UserId = data.getString("user_id");
                                sp.edit().putString("user_id", SHTool.UserId).commit();
                                sp.edit().putInt("free_connect", data.getInt("n_free_connect")).commit();
                                sp.edit().putInt("group", data.getInt("group")).commit();
                                SHTool.OriginVpnString = data.getString("client_config");
                                sp.edit().putString("vpn_string", SHTool.OriginVpnString).commit();
                                sp.edit().putInt("need_phone", data.getInt("is_need_phone")).commit();
                                handler.sendEmptyMessage(5);
                            } else {
                                handler.sendEmptyMessage(3);
                            }
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(3);
                    }
                }
            }).start();
        } else {
            startLoadServerList();
        }
    }

    private void startLoadServerList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The raw body, even when empty, is parsed on the main thread by message 4;
                    // only an exception from the request goes straight to message 3.
                    String result = SHHttp.getGeneralUrl("http://203.0.113.10/v3/server-list?user_id=" + SHTool.UserId, "");
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    private void loadServerListFailed() {
        // Closes the current loader and retries at once; loadServerList builds a new loader, and
        // there is no retry limit or delay.
        layerLoading.dismiss(false);
        Toast.makeText(this, "Load failed", Toast.LENGTH_SHORT).show();
        loadServerList();
    }

    private void connectVPNSuccess() {
        handler.sendEmptyMessageDelayed(17, 3 * 60 * 1000);
        // Connect duration is measured from downloadSuccess, when the VPN was created, to this
        // moment.
        connectEndTime = new Date().getTime();
        SHTool.uploadConnectRecord("connect_success", 0, connectEndTime - connectStartTime, "", 0, 0, datas.get(SHTool.NowIndex).id);
        MobclickAgent.onEvent(this, "connect_success");
        Tracker.sendEvent(new Tracker.Event(10));
    }

    private void setupView() {
        // Builds the views once; the pager adapter is rebuilt later by showNotConnected and
        // showConnected as the state changes.
        setContentView(R.layout.sh_main);
        mainLayout = findViewById(R.id.sh_main_layout);
        fbBannerLayout = findViewById(R.id.banner_container);
        RelativeLayout menuLayout = findViewById(R.id.sh_main_layout_menu);
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), SHMenuActivity.class);
                startActivity(intent);
            }
        });
        RelativeLayout walletLayout = findViewById(R.id.sh_main_layout_wallet);
        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWallet();
            }
        });
        textCoin = findViewById(R.id.sh_main_text_coin);
        imageViewGif = findViewById(R.id.sh_main_image_gif);
        updateCoin();
        textViewIndex = findViewById(R.id.sh_main_text_index);
        adapter = new SMMainAdapter(datas, this, 0);
        viewPager = findViewById(R.id.sh_main_viewpager);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Tracks the visible page for the "n/total" label and for deciding which page
                // shows progress and time.
                nowIndex = i;
                textViewIndex.setText((i + 1) + "/" + datas.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        adapter.setMainListener(new SMMainAdapter.MainListener() {
            @Override
            public void clickStart(int position) {
                startConnect(position);
            }

            @Override
            public void clickStop(int position) {
                showStopConnect();
            }
        });
        layoutHour1 = findViewById(R.id.sh_main_layout_add_hour1);
        layoutHour1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterestAd();
            }
        });
        layoutHour2 = findViewById(R.id.sh_main_layout_add_hour2);
        layoutHour2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardAd();
            }
        });
        textViewHour1 = findViewById(R.id.sh_main_add_hour1_text);
        textViewHour2 = findViewById(R.id.sh_main_add_hour2_text);
        layoutFlowUp = findViewById(R.id.sh_main_layout_flow_up);
        layoutFlowDown = findViewById(R.id.sh_main_layout_flow_down);
        textViewFlowUp = findViewById(R.id.sh_main_text_flow_up);
        textViewFlowDown = findViewById(R.id.sh_main_text_flow_down);
    }

    private void loadGoogleBanner() {
        adViewBanner = new AdView(this);
        adViewBanner.setAdSize(AdSize.BANNER);
        adViewBanner.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adViewBanner.setLayoutParams(layoutParams);
        mainLayout.addView(adViewBanner);
        adViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                handler.sendEmptyMessage(11);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
                SHTool.uploadConnectRecord("click_real_ad", 0, 0, "", 0, 0, 0);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adViewBanner.loadAd(adRequest);
    }

    private void stopGoogleBanner() {
        if (adViewBanner != null) {
            adViewBanner.destroy();
            mainLayout.removeView(adViewBanner);
            adViewBanner = null;
        }
    }

    private void loadFacebookBannerAd() {
        stopGoogleBanner();
        facebookBannerAd = new com.facebook.ads.AdView(this, "YOUR_FACEBOOK_BANNER_ID", com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        fbBannerLayout.addView(facebookBannerAd);
        com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                SHTool.uploadConnectRecord("click_real_ad", 0, 0, "", 0, 0, 0);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        facebookBannerAd.loadAd(facebookBannerAd.buildLoadAdConfig().withAdListener(adListener).build());
    }

    private void stopFacebookBanner() {
        if (facebookBannerAd != null) {
            facebookBannerAd.destroy();
            fbBannerLayout.removeView(facebookBannerAd);
            facebookBannerAd = null;
        }
    }

    private void showNotConnected(int nextIndex) {
        stopGoogleBanner();
        stopFacebookBanner();
        if (datas.size() > 0) {
            textViewIndex.setVisibility(View.VISIBLE);
            textViewIndex.setText((nextIndex + 1) + "/" + datas.size());
        }
        // The adapter is rebuilt with its third argument 0 for the idle state, and its start and
        // stop listeners are attached again each time.
        adapter = new SMMainAdapter(datas, this, 0);
        viewPager.setAdapter(adapter);
        // Keeps every page built so all of them stay alive; with N pages the limit is N - 1.
        viewPager.setOffscreenPageLimit(datas.size() - 1);
        adapter.setMainListener(new SMMainAdapter.MainListener() {
            @Override
            public void clickStart(int position) {
                startConnect(position);
            }

            @Override
            public void clickStop(int position) {
                showStopConnect();
            }
        });
        // Returns the pager to the given page, usually the server that was just used.
        viewPager.setCurrentItem(nextIndex);
        layoutHour1.setVisibility(View.GONE);
        layoutHour2.setVisibility(View.GONE);
        layoutFlowUp.setVisibility(View.GONE);
        layoutFlowDown.setVisibility(View.GONE);
    }

    private void showConnected(int nextIndex) {
        loadGoogleBanner();
        // Saves the connected page so a later restore from the service can return to it.
        getSharedPreferences("SH", Context.MODE_PRIVATE).edit().putInt("index", nextIndex).commit();
        textViewIndex.setVisibility(View.VISIBLE);
        textViewIndex.setText((nextIndex + 1) + "/" + datas.size());
        // The connected state rebuilds the adapter with 1 as its third argument and shows the
        // add-hour and traffic panels.
        adapter = new SMMainAdapter(datas, this, 1);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(datas.size() - 1);
        adapter.setMainListener(new SMMainAdapter.MainListener() {
            @Override
            public void clickStart(int position) {
                startConnect(position);
            }

            @Override
            public void clickStop(int position) {
                showStopConnect();
            }
        });
        viewPager.setCurrentItem(nextIndex);
        layoutHour1.setVisibility(View.VISIBLE);
        // The one-hour label is set to ready here only if the ad has already loaded; otherwise the
        // ad callbacks set it.
        if (fbInterstitialHourAd != null && fbInterstitialHourAd.isAdLoaded() && !fbInterstitialHourAd.isAdInvalidated()) {
            textViewHour1.setText("Click to add 1 hour");
        }
        layoutFlowUp.setVisibility(View.VISIBLE);
        layoutFlowDown.setVisibility(View.VISIBLE);
    }

    private void showWallet() {
        Intent intent = new Intent(this, SHWalletActivity.class);
        startActivity(intent);
    }

    private void startConnect(int position) {
        MobclickAgent.onEvent(this, "start_connect");
        Tracker.sendEvent(new Tracker.Event(18));
        SHTool.uploadConnectRecord("connect_start", 0, 0, "", 0, 0, 0);
        // A second tap during connecting is refused; tapping while connected first tears down the
        // current session, with showAd true.
        if (SHTool.ConnectStatus == 1) {
            Toast.makeText(this, "Connecting, please wait", Toast.LENGTH_SHORT).show();
            return;
        }
        if (SHTool.ConnectStatus == 2) {
            stopConnect(true);
        }
        // Per-attempt flags are cleared before the new attempt's delayed messages can fire.
        vpnStartSuccess = false;
        vpnStartTimeFinished = false;
        logString = "";
        connectStartTime = 0;
        SHTool.NowIndex = position;
        SHTool.ConnectStatus = 1;
        SHTool.NowProgress = 0;
        // Starts the progress loop (message 7) and the 3.2 s minimum connect time (message 22) in
        // parallel with the actual connect.
        handler.sendEmptyMessageDelayed(7, 200);
        handler.sendEmptyMessageDelayed(22, 3200);
        judgeAndConnect();
    }

    private void judgeAndConnect() {
        SharedPreferences sp = getSharedPreferences("SH", Context.MODE_PRIVATE);
        // When the account needs a phone number and none has been sent, the dialog replaces the
        // connect. The state stays 1 until sendPhoneSuccess sets it back to 0, after which the
        // user must tap start again.
        if (sp.getInt("need_phone", 0) == 1 && !sp.getBoolean("has_send_phone", false)) {
            layerPhone = (DialogLayer) AnyLayer.dialog(this).contentView(R.layout.sh_input_phone).backgroundColorInt(Color.parseColor("#9E000000")).gravity(Gravity.CENTER).contentAnimator(new Layer.AnimatorCreator() {
                @Override
                public Animator createInAnimator(View target) {
                    return AnimatorHelper.createZoomInAnim(target);
                }

                @Override
                public Animator createOutAnimator(View target) {
                    return AnimatorHelper.createZoomOutAnim(target);
                }
            }).cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false).bindData(new Layer.DataBinder() {
                @Override
                public void bindData(final Layer layer) {
                    final EditText editTextPhone = (EditText) layer.getView(R.id.sh_input_phone_edittext);
                    Button button = (Button) layer.getView(R.id.sh_input_phone_button);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendPhone(editTextPhone.getText().toString());
                        }
                    });
                }
            });
            layerPhone.show();
            return;
        }
        // The random entry picks the best-pinged server; any other entry starts creating the VPN
        // right away through message 0.
        if (datas.get(SHTool.NowIndex).random) {
            randomServer();
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    // uses the best-pinged server once all pings are in, otherwise waits for the remaining results
    private void randomServer() {
        if (pingCount == datas.size() - 1) {
            // Copies the fastest server's id and ip into the entry at NowIndex, so the rest of the
            // flow connects and reports it like any other server.
            datas.get(SHTool.NowIndex).id = datas.get(bestPingIndex).id;
            datas.get(SHTool.NowIndex).ip = datas.get(bestPingIndex).ip;
            handler.sendEmptyMessage(0);
        } else {
            startRandomServer = true;
        }
    }

    private void showStopConnect() {
        AnyLayer.dialog(this).contentView(R.layout.sh_disconnect_pop).backgroundColorInt(Color.parseColor("#D0979797")).gravity(Gravity.CENTER).contentAnimator(
                new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createZoomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createZoomOutAnim(target);
                    }
                }
        ).cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false).bindData(new Layer.DataBinder() {
            @Override
            public void bindData(final Layer layer) {
                Button layoutCancel = (Button) layer.getView(R.id.sh_disconnect_pop_cancel);
                layoutCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        layer.dismiss(true);
                    }
                });
                Button layoutConfirm = (Button) layer.getView(R.id.sh_disconnect_pop_confirm);
                layoutConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // -1 stops any running add-hour countdown before the session is torn down.
                        watchAdLeftTime = -1;
                        layer.dismiss(true);
                        stopConnect(false);
                        try {
                            mService.uploadRecord("connect_stop");
                        } catch (Exception e) {
                        }
                        // The disconnect is reported to the server 2 s later through message 8.
                        handler.sendEmptyMessageDelayed(8, 2000);
                    }
                });
            }
        }).show();
    }

    private void uploadStop() {
        MobclickAgent.onEvent(this, "stop_connect");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SHHttp.postGeneralUrl("http://203.0.113.10/v3/disconnect", "user_id=" + SHTool.UserId);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void stopConnect(boolean showAd) {
        try {
            // Stopping the tunnel is attempted separately, so the state still resets below if this
            // call throws.
            mService.stopVpn();
        } catch (Exception e) {
        }
        try {
            if (showAd) {
                // Only the showAd path, used when switching servers or when time runs out, reports
                // the session length in ms and the combined traffic divided by 1024.
                SHTool.uploadConnectRecord(SHTool.UserId, "connect_endtime", 0, 0, "", (new Date().getTime()) - connectStartTime, (totalFlowUp + totalFlowDown) / 1024);
            }
            if (timer != null) {
                timer.cancel();
            }
            SHTool.ConnectStatus = 0;
            // The pager is reset to the page just used before NowIndex is cleared to -1.
            showNotConnected(SHTool.NowIndex);
            SHTool.NowIndex = -1;
            // Tells the service -2 for showAd stops and -1 for user stops; the remaining time then
            // returns to the 2700-second default and is persisted.
            if (showAd) {
                mService.updateTimeLeft(-2);
            } else {
                mService.updateTimeLeft(-1);
            }
            SHTool.TimeLeft = 2700;
            getSharedPreferences("SH", Context.MODE_PRIVATE).edit().putLong("time", SHTool.TimeLeft).commit();
        } catch (Exception e) {
        }
    }

    private void downloadSuccess() {
        // Start of the measured connect time, reported in connectVPNSuccess.
        connectStartTime = new Date().getTime();
        // Polling begins before createVpn so the service's state is tracked from the moment the
        // VPN is requested; a throwing call fails the connect.
        handler.sendEmptyMessageDelayed(15, 50);
        try {
            mService.createVpn(SHTool.getVpnString(datas.get(SHTool.NowIndex).ip));
        } catch (Exception e) {
            handler.sendEmptyMessage(1);
        }
    }

    private void connectFailed() {
        int id = 0;
        // The server id is read only for indices inside the list; otherwise 0 is reported.
        if (SHTool.NowIndex < datas.size()) {
            id = datas.get(SHTool.NowIndex).id;
        }
        SHTool.uploadConnectRecord("connect_fail", 0, connectEndTime - connectStartTime, logString, 0, 0, id);
        Toast.makeText(this, "Connect failed", Toast.LENGTH_SHORT).show();
        // Returns to idle on the same page and clears the selected server.
        SHTool.ConnectStatus = 0;
        showNotConnected(SHTool.NowIndex);
        SHTool.NowIndex = -1;
    }

    private void showHour(final int hour) {
        // Adds whole hours in seconds, so showHour(2) adds 7200, and passes the new total to the
        // service.
        SHTool.TimeLeft = SHTool.TimeLeft + hour * 60 * 60;
        try {
            mService.updateTimeLeft((int) SHTool.TimeLeft);
        } catch (Exception e) {
        }
        // A timer is started if none is running, so the added time counts down.
        if (timer == null || !timer.isStart()) {
            startTimer();
        }
        AnyLayer.dialog(this).contentView(R.layout.sh_add_hour).backgroundColorInt(Color.parseColor("#D0979797")).gravity(Gravity.CENTER).contentAnimator(
                new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createZoomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createZoomOutAnim(target);
                    }
                }
        ).cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false).bindData(new Layer.DataBinder() {
            @Override
            public void bindData(final Layer layer) {
                ImageView image = (ImageView) layer.getView(R.id.sh_add_hour_bg);
                if (hour == 1) {
                    image.setImageResource(R.mipmap.ic_sh_hour1);
                } else {
                    image.setImageResource(R.mipmap.ic_sh_hour2);
                }
                Button closeButton = (Button) layer.getView(R.id.sh_add_hour_close);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        layer.dismiss(true);
                        showFbInterestAd();
                    }
                });
                Button okButton = (Button) layer.getView(R.id.sh_add_hour_ok);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        layer.dismiss(true);
                        showFbInterestAd();
                        // Only the OK button adds coins: 500 multiplied by the current coin rate,
                        // capped in earnCoin, and the animation plays only if something was
                        // credited.
                        addCoin(500);
                    }
                });
            }
        }).show();
    }

    private void showTimeString() {
        if (nowIndex == SHTool.NowIndex && SHTool.textViewTime != null) {
            // Splits the seconds into hours, minutes and seconds, each padded to two digits; 3725
            // gives "01h02m05s".
            long h = SHTool.TimeLeft / 3600;
            long m = (SHTool.TimeLeft - h * 3600) / 60;
            long s = SHTool.TimeLeft - h * 3600 - m * 60;
            String hourString = "";
            if (h < 10) {
                hourString = hourString + "0";
            }
            hourString = hourString + h + "h";
            if (m < 10) {
                hourString = hourString + "0";
            }
            hourString = hourString + m + "m";
            if (s < 10) {
                hourString = hourString + "0";
            }
            hourString = hourString + s + "s";
            SpannableString spannableString = new SpannableString(hourString);
            // Digit pairs and unit letters get alternating colours at fixed offsets, matching the
            // nine-character layout produced when hours are below 100.
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0FD88F")), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CCCCCC")), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0FD88F")), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CCCCCC")), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#0FD88F")), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#CCCCCC")), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SHTool.textViewTime.setText(spannableString);
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // At 0 the session is already being stopped, so further ticks do nothing.
        if (SHTool.TimeLeft == 0) {
            return;
        }
        if (SHTool.ConnectStatus == 2) {
            // One second is removed per tick, and only while connected, so time is not used while
            // idle or connecting.
            SHTool.TimeLeft = SHTool.TimeLeft - 1;
            showTimeString();
            // Each tick also refreshes the traffic rate through message 18.
            handler.sendEmptyMessage(18);
            // When time runs out the session is stopped with showAd true and the disconnect is
            // reported 2 s later.
            if (SHTool.TimeLeft == 0) {
                if (timer != null) {
                    timer.cancel();
                }
                watchAdLeftTime = -1;
                stopConnect(true);
                handler.sendEmptyMessageDelayed(8, 2000);
            }
        }
    }

    public void startTimer() {
        // A very long run with interval 1; in practice ticks continue until cancel is called by
        // stopConnect, onTick or onDestroy.
        timer = new SecondCountDownTimer(999999999, 1);
        timer.setOnTimerTickListener(this);
        timer.setOnTimerFinishListener(this);
        timer.start();
    }

    @Override
    public void onFinish() {

    }

    @Override
    protected void onPause() {
        if (adViewBanner != null) {
            adViewBanner.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (SHTool.ConnectStatus == 2) {
                // A VPN that dropped while the activity was hidden resets the UI to idle when the
                // activity returns.
                if (mService != null && mService.getVpnState() != 2) {
                    stopConnect(false);
                }
            }
        } catch (Exception e) {
        }
        if (adViewBanner != null) {
            adViewBanner.resume();
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // A list that arrived before the binding is handed over now.
            mService = SHVPNServiceAidlInterface.Stub.asInterface(service);
            try {
                if (serverListString.length() > 0) {
                    mService.saveServerList(serverListString);
                }
                int timeLeft = mService.getTimeLeft();
                // a running VPN session is restored from the service's saved state
                if (timeLeft > 0) {
                    // A positive time left means the service still runs a session, so the list,
                    // counters, page and timers are rebuilt from it instead of from a fresh fetch.
                    vpnHasStart = true;
                    totalFlowUp = mService.getTotalFlowUp();
                    totalFlowDown = mService.getTotalFlowDown();
                    String serverList = mService.getServerList();
                    JSONObject response = new JSONObject(serverList);
                    mService.saveServerList(serverList);
                    JSONArray servers = response.getJSONArray("data");
                    List<SHVPNEntity> entities = new ArrayList<>();
                    for (int i = 0; i < servers.length(); i++) {
                        JSONObject s = servers.getJSONObject(i);
                        SHVPNEntity entity = new SHVPNEntity();
                        entity.id = s.getInt("id");
                        entity.ip = s.getString("ip");
                        entity.country = s.getString("country");
                        entity.city = s.getString("city");
                        entity.icon = s.getString("icon");
                        entity.tag = s.getInt("tag");
                        if (entity.tag == 0) {
                            pingOnlyServers.add(entity);
                        } else {
                            entities.add(entity);
                        }
                    }
                    // Rebuilds the same layout as message 4, with the random entry at index 0, so
                    // the saved page index still points at the same entry.
                    datas = entities;
                    SHVPNEntity randomEntity = new SHVPNEntity();
                    randomEntity.random = true;
                    datas.add(0, randomEntity);
                    SHTool.TimeLeft = timeLeft;
                    SharedPreferences sp = getSharedPreferences("SH", Context.MODE_PRIVATE);
                    // The page saved by showConnected; it defaults to 0, the random entry.
                    SHTool.NowIndex = sp.getInt("index", 0);
                    SHTool.ConnectStatus = 2;
                    showConnected(SHTool.NowIndex);
                    // Jumps to the page without animation and aligns nowIndex so showTimeString
                    // writes the time at once.
                    viewPager.setCurrentItem(SHTool.NowIndex, false);
                    nowIndex = SHTool.NowIndex;
                    showTimeString();
                    startTimer();
                    startCoinTimer();
                    // Pings are repeated so a later random connect has fresh results.
                    pingAll();
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the user to the home screen instead of finishing, so the activity and its
            // service binding stay alive.
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void startCoinTimer() {
        // Only one coin loop may be queued; a second call while message 24 is pending does
        // nothing.
        if (!handler.hasMessages(24)) {
            handler.sendEmptyMessageDelayed(24, 1000);
        }
    }

    private void addCoin(float sale) {
        // The amount is scaled by the current coin rate before the caps are applied.
        if (earnCoin(sale * SHTool.getCoinRate())) {
            showCoinGif();
        }
    }

    // adds coins within today's and the total cap; a new day starts today's coins from 0
    private boolean earnCoin(float coin) {
        SharedPreferences sp = getSharedPreferences("SH", Context.MODE_PRIVATE);
        String day = SHTool.getNowTime();
        SHTool.TotalCoin = sp.getFloat("total_coin", 0);
        SHTool.TodayCoin = day.equals(sp.getString("coin_day", "")) ? sp.getFloat("today_coin", 0) : 0;
        // The credit is the smallest of the request, today's remaining room and the total
        // remaining room. For example, with a daily cap of 100 and 98 already earned today, a
        // request of 5 credits 2; with no room left the result is 0 or less and nothing is saved.
        coin = Math.min(coin, Math.min(SHTool.DayMaxCoin - SHTool.TodayCoin, SHTool.MaxCoin - SHTool.TotalCoin));
        if (coin <= 0) {
            return false;
        }
        SHTool.TodayCoin = SHTool.TodayCoin + coin;
        SHTool.TotalCoin = SHTool.TotalCoin + coin;
        // Totals, today's amount and the day key are written in one commit, so the next call on
        // the same day continues from today's amount.
        sp.edit().putFloat("total_coin", SHTool.TotalCoin).putFloat("today_coin", SHTool.TodayCoin).putString("coin_day", day).commit();
        updateCoin();
        return true;
    }

    private void updateCoin() {
        SHTool.TotalCoin = getSharedPreferences("SH", Context.MODE_PRIVATE).getFloat("total_coin", 0);
        // The balance is shown as a whole number with the fraction dropped, read back from
        // preferences.
        textCoin.setText(String.valueOf((int) SHTool.TotalCoin));
    }
}
