/*
 * Reads device identifiers, and no method throws when an id is missing. getAndroidId and getImei
 * return an empty string and getAdvertisingId returns null. DeviceUtils tries them in the order
 * IMEI, Android ID, then advertising id.
 */
package com.belletec.eventAnalyzer.f;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class DeviceIdUtils {
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String aid = "";
        // A null context gives the empty string.
        if (context == null) {
            return aid;
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId != null) {
            // A null id or the one fixed value compared here leaves aid empty.
            if (!"9774d56d682e549c".equals(androidId)) {
                aid = androidId;
            }
        }

        if (Logger.isDebugEnabled()) {
            Logger.info("android id : " + aid);
        }

        return aid;
    }

    /**
     * Calls the Play services client synchronously. Any exception, including the one it throws
     * when called on the main thread, is logged and gives null, and an empty id gives null too.
     */
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo;

        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            Logger.error(e.toString());
            return null;
        }

        final String id = adInfo.getId();
        if (!TextUtils.isEmpty(id)) {
            if (Logger.isDebugEnabled()) {
                Logger.info("gaid: " + id);
            }
            return id;
        }

        return null;
    }

    @SuppressLint({ "HardwareIds", "MissingPermission" })
    public static String getImei(Context context) {
        // Android 10 不允许用的IMEI
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Logger.isDebugEnabled()) {
                Logger.info("IMEI/MEID not allowed on Android 10+");
            }

            return "";
        }

        if (context == null) {
            return "";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The runtime permission check applies from API 23. Below that, the permission is
            // granted at install time.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                if (Logger.isDebugEnabled()) {
                    Logger.info("android.permission.READ_PHONE_STATE not granted");
                }

                return "";
            }
        }

        String imei = "";
        if (context == null) {
            return "";
        }

        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei and getMeid exist from API 26; before it getDeviceId gives the IMEI or MEID.
            imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();

            // The MEID is tried only on API 26 and up, when getImei gave nothing.
            if (TextUtils.isEmpty(imei) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getMeid();
            }

            if (Logger.isDebugEnabled()) {
                Logger.info("imei: " + imei);
            }
        } catch (Exception e) {
            if (Logger.isDebugEnabled()) {
                Logger.info(e.toString());
            }
            return "";
        } catch (Error e) {
            if (Logger.isDebugEnabled()) {
                Logger.info(e.toString());
            }
            return "";
        }

        return imei;
    }


}
