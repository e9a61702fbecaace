/*
 * Device helpers that give the screen size in pixels, a random UUID, a SIM operator label and a
 * lasting device id. getUniqueId returns the id cached in PrefsStore when there is one. Otherwise
 * fetchDeviceId tries IMEI, Android ID and advertising id in turn, then OAID through OaidHelper.
 * The DeviceIdCallback wrapper then hashes and stores the result, or a UUID when that result is
 * empty.
 */
package com.belletec.eventAnalyzer.f;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.UUID;

public final class DeviceUtils {
    /**
     * Returns 0 by 0 when there is no window manager or the query throws. From API 17
     * getRealMetrics gives the full display size, and below it getMetrics gives the usable area.
     */
    public static ScreenSize getScreenSize(Context context) {
        DisplayMetrics metrics;
        WindowManager windowManager;

        metrics = new DisplayMetrics();

        try {
            windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager == null) {
                return (new ScreenSize(0, 0));
            }

            // Android 4.2以下系统获得的是屏幕可用区域的大小。
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealMetrics(metrics); // 真实物理尺寸
            } else {
                windowManager.getDefaultDisplay().getMetrics(metrics);
            }
        } catch (Exception e) {
            Logger.error("getDisplayMetrics error" + e.getMessage());
            return (new ScreenSize(0, 0));
        }

        return (new ScreenSize(metrics.widthPixels, metrics.heightPixels));
    }

    public static String generateGuid() {
        return (UUID.randomUUID().toString());
    }

    /**
     * With a cached id the callback runs at once on this thread. Otherwise it runs wherever the
     * chosen source delivers its result.
     */
    public static void getUniqueId(Context context, final Callback callback) {
        final PrefsStore storage = new PrefsStore(context);

        String uniqueId = storage.get("device_id", null);
        if (!TextUtils.isEmpty(uniqueId)) {
            callback.onResult(uniqueId);
            return;
        }

        fetchDeviceId(context, new DeviceIdCallback(storage, callback));
    }

    /**
     * A non-empty operator code maps to one of three fixed names, or to a fourth name when the
     * code is not listed. An empty code gives "unknown".
     */
    public static String getSimOperatorName(Context context) {
        final String SIM_UNKNOWN = "unknown";

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        String simOperator = telephonyManager.getSimOperator();
        if (simOperator.length() > 0) {
            if (simOperator.equals("46000") || simOperator.equals("46002")) {
                return "移动";
            } else if (simOperator.equals("46003")) {
                return "电信";
            } else if (simOperator.equals("46001")) {
                return "联通";
            }
            return "未知";
        }

        return SIM_UNKNOWN;
    }

    /**
     * 获取设备ID。
     *
     * @param context 本对象所在的上下文
     */
    private static void fetchDeviceId(Context context, final Callback callback) {
        //IMEI
        final String imei = DeviceIdUtils.getImei(context);
        // Each source is tried only after the previous one gave an empty result, and the first
        // non-empty one ends the search.
        if (!TextUtils.isEmpty(imei)) {
            callback.onResult(imei);
            return;
        }

        //AndroidId
        final String androidId = DeviceIdUtils.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            callback.onResult(androidId);
            return;
        }

        // GAID
        final String advertisingId = DeviceIdUtils.getAdvertisingId(context);
        if (!TextUtils.isEmpty(advertisingId)) {
            callback.onResult(advertisingId);
            return;
        }

        // The OAID reaches the callback through OaidListener, and a null OAID passed to a
        // DeviceIdCallback becomes a UUID there.
        OaidHelper helper = new OaidHelper(callback);
        helper.fetch(context);
    }

    /**
     * Implementations here may be handed null or an empty string.
     */
    public static interface Callback {
        /**
         * 获取的设备标识。
         *
         * @param deviceUniqueId 设备标识。
         */
        void onResult(final String deviceUniqueId);
    }
}
