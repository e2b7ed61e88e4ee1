/*
 * Holds app-wide state in static fields, such as the user id, the VPN config text, coin totals and
 * connect status, plus helpers the screens share. Each upload method starts a new thread that
 * posts form or JSON data to the server and only prints failures, so callers neither wait for it
 * nor learn of errors. The other helpers turn ping output into a delay score, swap the endpoint
 * host in the stored config, list installed apps that request internet access, and pull a port
 * field out of a connection line. UserId and OriginVpnString must be filled, as the splash screen
 * does, before the uploads and getVpnString read them.
 */
package de.lantario.openvpnlite.dolphin;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SHTool {
    /**
     * Empty until the splash screen loads or creates the user; uploads sent before then carry an
     * empty user_id.
     */
    public static String UserId = "";
    public static final float DayMaxCoin = 1800;
    public static final float MaxCoin = 180000;
    /**
     * Threshold for getCoinRate: totals below it earn at rate 1, totals at or above it earn at
     * 1.5.
     */
    public static final float SymbolCoin = 100000;
    public static final String FacebookBannerAdId = "YOUR_FACEBOOK_BANNER_AD_ID";
    public static final String FacebookInterestConnectAdId = "YOUR_FACEBOOK_INTERSTITIAL_CONNECT_AD_ID";
    public static final String FacebookInterestHourAdId = "YOUR_FACEBOOK_INTERSTITIAL_HOUR_AD_ID";
    public static final String FacebookInterestHourAdId_Group = "YOUR_FACEBOOK_INTERSTITIAL_HOUR_GROUP_AD_ID";

    public static final String GoogleBannerAdId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static final String InterestAdId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static final String RewardAdId = "YOUR_ADMOB_REWARDED_AD_UNIT_ID";

    public static int ConnectStatus = 0;
    public static long TimeLeft = 0;
    public static int NowProgress = 0;
    public static TextView textViewTime = null;
    public static int NowIndex = 0;

    public static TextView textViewProgress = null;

    public static HashSet<String> mAllowedAppsVpn = new HashSet<>();
    public static float TotalCoin = 0;
    public static float TodayCoin = 0;

    /**
     * Full client config text from the server; getVpnString needs it to contain "Endpoint = "
     * followed later by a ':'.
     */
    public static String OriginVpnString = "";

    public static String getNowTime()
    {
        // Formats the full date-time pattern and keeps the first 10 characters, which is only the
        // yyyy/MM/dd part; Locale.US keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date()).substring(0, 10);
    }

    public static float getCoinRate()
    {
        // The comparison is strict, so a total of exactly 100000 already gets 1.5.
        if(TotalCoin < SymbolCoin)
            return 1;
        else
            return 1.5f;
    }

    /**
     * Returns the integer versionCode as a string, or "" when the package lookup fails; appending
     * an int to "" means a successful lookup never yields an empty string.
     */
    public static String getAppVersionCode(Context ctx) {
        String versionCode = "";
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode += packageInfo.versionCode;
            if(!TextUtils.isEmpty(versionCode) && versionCode.length() > 0)
                return versionCode;
            else
                return "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //连接记录统计
    public static void uploadConnectRecord(final String connect_event, final long get_file_cost, final long connect_cost, final String fail_reason, final long connect_time, final float traffic, final int service_id)
    {
        // Sends a form-encoded body on a new thread. Only fail_reason is URL-encoded, so UserId
        // and connect_event go out as they are and must not contain & or =. A null fail_reason
        // makes URLEncoder.encode throw, which is caught and printed, and the record is then
        // dropped.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SHHttp.postGeneralUrl("http://203.0.113.10/v3/connect-record",
                            "user_id=" + UserId + "&connect_event=" + connect_event + "&get_file_cost=" + get_file_cost + "&connect_cost=" + connect_cost + "&fail_reason=" + URLEncoder.encode(fail_reason, "UTF-8") + "&connect_time=" + connect_time + "&traffic=" + traffic + "&service_id=" + service_id);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    /**
     * Works like the overload above, but takes the user id as an argument and sends no service_id
     * field.
     */
    public static void uploadConnectRecord(final String user_id, final String connect_event, final long get_file_cost, final long connect_cost, final String fail_reason, final long connect_time, final float traffic)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SHHttp.postGeneralUrl("http://203.0.113.10/v3/connect-record",
                            "user_id=" + user_id + "&connect_event=" + connect_event + "&get_file_cost=" + get_file_cost + "&connect_cost=" + connect_cost + "&fail_reason=" + URLEncoder.encode(fail_reason, "UTF-8") + "&connect_time=" + connect_time + "&traffic=" + traffic);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    //APP流量统计
    public static void uploadAllAppFlows(final String user_id, final int service_id, final List<SHAppFlowEntity> appFlowEntities)
    {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Builds one JSON object per app whose useNetwork is set, each with traffic
                    // fixed at 0. The whole array is posted as the raw body, so a list with no
                    // such apps still posts "[]".
                    JSONArray jsonArray = new JSONArray();
                    for(int i = 0; i < appFlowEntities.size(); i++)
                    {
                        if(appFlowEntities.get(i).useNetwork)
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("user_id", user_id);
                            jsonObject.put("service_id", service_id);
                            jsonObject.put("app_name", appFlowEntities.get(i).appName);
                            jsonObject.put("traffic", 0);
                            jsonObject.put("package_name", appFlowEntities.get(i).appPackageName);
                            jsonArray.put(jsonObject);
                        }
                    }
                    SHHttp.postGeneralUrl("http://203.0.113.10/v3/app_traffic_report", jsonArray.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        thread.start();
    }

    public static void uploadPingDebug(final String s)
    {
        // Sends s URL-encoded, together with the static UserId, on a new thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SHHttp.postGeneralUrl("http://203.0.113.10/v3/debug_info",
                            "user_id=" + UserId + "&debug_info=" + URLEncoder.encode(s, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Scores up to eight ping replies as the sum of their times plus 1000000 for each of the eight
     * slots left without a reply, so a missing reply weighs far more than a normal delay. Example:
     * replies of 20.5 and 30 ms and no others give 50 + 6 * 1000000 = 6000050.
     */
    public static int getPingDelay(final List<String> strings)
    {
        int delay = 0;
        int delayCount = 0;
        try{
            for(int i = 0; i < strings.size(); i++)
            {
                if(!strings.get(i).contains("bytes from") || !strings.get(i).contains("time="))
                    continue;

                delayCount++;
                // The time text runs from just after "time=" to three characters before the end of
                // the line, dropping a trailing " ms"; "time=12.3 ms" yields "12.3". A line too
                // short for that is uncounted again.
                if(strings.get(i).indexOf("time=") + 5 < strings.get(i).length() - 3)
                {
                    String time = strings.get(i).substring(strings.get(i).indexOf("time=") + 5, strings.get(i).length() - 3);
                    // The compound assignment truncates to int after each addition, so 20.5
                    // followed by 30.0 leaves 50.
                    delay += Float.parseFloat(time);
                }
                else
                    delayCount--;

                // Stops after eight counted replies, matching the eight slots the penalty below
                // assumes.
                if(delayCount == 8)
                    break;
            }
        }
        catch (Exception e)
        {
            // a reply that can't be read counts as no reply at all
            return 8 * 1000000;
        }


        delay += (8 - delayCount) * 1000000;
        return delay;
    }

    public static String getVpnString(String ip)
    {
        // Takes the span that starts one character before the host and ends at the first ':' after
        // "Endpoint = ". It replaces every occurrence of that span in the config with ip, so the
        // port after ':' stays. The result is a new string and OriginVpnString itself is
        // unchanged.
        String vpnString = OriginVpnString;
        int start = OriginVpnString.indexOf("Endpoint = ");
        vpnString = vpnString.replace(vpnString.substring(start + 10, OriginVpnString.indexOf(":", start + 11)), ip);
        return vpnString;
    }

    /**
     * Lists each installed package that requests android.permission.INTERNET, recording its uid as
     * a string, its package name and its label; the inner break keeps a package from being added
     * twice.
     */
    public static List<SHAppFlowEntity> getTrafficInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> installedPackageList = packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        List<SHAppFlowEntity> result = new ArrayList<>();

        for (PackageInfo info : installedPackageList) {
            String[] permissions = info.requestedPermissions;

            if (permissions != null && permissions.length > 0) {
                for (String permission : permissions) {
                    if (Manifest.permission.INTERNET.equals(permission)) {
                        SHAppFlowEntity item = new SHAppFlowEntity();
                        item.uid = info.applicationInfo.uid + "";
                        item.appPackageName = info.packageName;
                        item.appName = info.applicationInfo.loadLabel(packageManager).toString();

                        result.add(item);
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static String getUid(String string)
    {
        // Reads the first non-space token after "ESTABLISHED". If the token has an '_', returns
        // the part after the first '_' with each hex letter replaced by its decimal value, so
        // "host_1f3" gives "1153". Otherwise, or when "ESTABLISHED" is absent, returns "".
        String uid16 = "";
        if(string.contains("ESTABLISHED"))
        {
            int first = string.indexOf("ESTABLISHED") + 11;
            boolean firstFind = false;
            // the address may end the line
            int end_index = string.length();
            int start_index = -1;
            // Starts one past the end of "ESTABLISHED", so the character right after it is never
            // read as the start of the token.
            for(int i = first + 1; i < string.length(); i++){
                String character = string.substring(i, i + 1);
                if(character.equals(" ") && start_index != -1)
                {
                    end_index = i;
                    break;
                }
                else if(!character.equals(" ") && firstFind == false)
                {
                    firstFind = true;
                    start_index = i;
                }
            }

            String ip_port = string.substring(start_index, end_index);
            if(ip_port.contains("_"))
            {
                // hex digits a-f are written out as their decimal values
                String port = ip_port.substring(ip_port.indexOf("_") + 1, ip_port.length());
                for(int j = 0; j < port.length(); j++)
                {
                    String character = port.substring(j, j + 1);
                    if(character.toLowerCase().equals("a"))
                        uid16 += "10";
                    else if(character.toLowerCase().equals("b"))
                        uid16 += "11";
                    else if(character.toLowerCase().equals("c"))
                        uid16 += "12";
                    else if(character.toLowerCase().equals("d"))
                        uid16 += "13";
                    else if(character.toLowerCase().equals("e"))
                        uid16 += "14";
                    else if(character.toLowerCase().equals("f"))
                        uid16 += "15";
                    else
                        uid16 += character;
                }
            }
        }
        return uid16;
    }
}
