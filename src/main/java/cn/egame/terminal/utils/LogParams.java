/*
 * Builds and caches two query-string fragments for log requests: one of device details (subscriber
 * id, device id, model, OS level, brand) and one of app details (package, app name, version code).
 * Each init method must run before its getter, which returns null until then. The init methods
 * also fill the public static fields as a side effect.
 */
package cn.egame.terminal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;

public class LogParams
{
	private static String appParams;
    private static String deviceParams;
    public static int versionCode = 0;
    public static int apiCode;
    public static String imsi;
    public static String model;

    public static final String TAG = "EgameSns";

    public static void initDeviceParams(Context context)
    {
        StringBuffer buf = new StringBuffer();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        // Appending "" turns a null subscriber id into the text "null" instead of leaving imsi
        // null.
        imsi = tm.getSubscriberId() + "";
        String meid = tm.getDeviceId();

        buf.append("&LOGIMSI=");
        buf.append(imsi);
        buf.append("&LOGMEID=");
        // A null device id is appended by StringBuffer as the text "null".
        buf.append(meid);
        buf.append("&LOGMODEL=");

        model = Build.MODEL;
        // model is kept URL-encoded, so a model such as "Nexus 5" is stored and sent as "Nexus+5".
        model = URLEncoder.encode(model);
        buf.append(model);
        buf.append("&LOGOS=");
        // Build.VERSION.SDK is the API level as text, and LOGOSCODE sends the same level as
        // SDK_INT.
        buf.append(Build.VERSION.SDK);
        apiCode = Build.VERSION.SDK_INT;
        buf.append("&LOGOSCODE=");
        buf.append(apiCode);
        buf.append("&LOGBRAND=");
        buf.append(URLEncoder.encode(Build.BRAND));
        deviceParams = buf.toString();
        buf.setLength(0);
    }

    public static String getDeviceParams()
    {
        return deviceParams;
    }

    public static void initAppParams(Context context)
    {

        try
        {
        	  PackageInfo info = context.getPackageManager().getPackageInfo(context.getApplicationInfo().packageName, 0);
        	  // If the package lookup throws, versionCode keeps its previous value, 0 on the first
        	  // call, and that value is still sent.
        	  versionCode = info.versionCode;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        StringBuffer buf = new StringBuffer();
        buf.append("&LOGPACKAGENAME=");
        buf.append(context.getPackageName());
        buf.append("&LOGAPPNAME=");
        buf.append(context.getApplicationInfo().name);
        buf.append("&LOGAPPVERSIONCODE=");
        buf.append(versionCode);
        appParams = buf.toString();
        buf.setLength(0);
    }

    public static String getAppParams()
    {
        return appParams;
    }
}
