/*
 * Reads device identifiers and returns an empty string when one is unavailable, except getGAID,
 * which returns null. The Android ID path discards a null or fixed value. The advertising ID comes
 * from Google Play services. The IMEI path checks the platform version and the phone-state
 * permission before it reads telephony.
 */
package com.zaldetra.funnysdk.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class DeviceID {
    public final static String ANDROID_ID = "androidId";
    public final static String IMEI = "imei";
    public final static String UUID = "uuid";

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        if (context == null) {
            return "";
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // This fixed value is not a usable device ID
        if (androidId == null || "9774d56d682e549c".equals(androidId)) {
            androidId = "";
        }
        return androidId;
    }

    /**
     * A blocking Play services call. Any exception, including the one raised when it is called on
     * the main thread, is logged and turned into null, as is an empty ID.
     */
    public static String getGAID(Context context) {
        if (context == null) {
            return "";
        }

        AdvertisingIdClient.Info adInfo;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            FunnyLogKt.logError(e.toString());
            return null;
        }

        String id = adInfo.getId();
        if (!TextUtils.isEmpty(id)) {
            return id;
        } else {
            return null;
        }
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getIMEI(Context context) {
        // Returns an empty string on Android 10 and later, where reading the IMEI is restricted to
        // privileged apps, without querying telephony.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }

        if (context == null) {
            return "";
        }

        // Runtime permissions start at Android 6, so only from there is READ_PHONE_STATE checked;
        // without it the result is empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        }

        try {
            final TelephonyManager mTelephonyMgr;
            if (context == null) {
                return "";
            }


            mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei and getMeid were added in API 26, so on older versions this call fails with
            // an Error, which the catch below turns into an empty string.
            final String deviceId = mTelephonyMgr.getImei();
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }

            // Falls back to the MEID, or "" when there is none.
            final String meid = mTelephonyMgr.getMeid();
            return meid != null ? meid : "";
        } catch (Exception | Error ignored) {
            // ignored
        }

        return "";
    }

}
