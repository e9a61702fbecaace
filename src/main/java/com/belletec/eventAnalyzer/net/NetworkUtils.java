/*
 * Reads the active network from ConnectivityManager and reduces it to one label. Wi-Fi is checked
 * before cellular. For cellular, TelephonyManager's data network type is mapped to a generation.
 * Missing services, missing capabilities and permission errors each end in a fixed label instead
 * of an exception.
 */
package com.belletec.eventAnalyzer.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

public final class NetworkUtils {
    /**
     * "NONE", "WIFI", "2G", "3G", "4G", "5G" or "UNKNOWN", from the active network. Without the
     * permissions to read it the answer is "UNKNOWN".
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities capabilities = network == null ? null : cm.getNetworkCapabilities(network);
            // No active network, or a network with no capabilities, counts as "NONE".
            if (capabilities == null) {
                return "NONE";
            }
            // Checked first, so a network that reports both Wi-Fi and cellular transport is
            // labelled "WIFI".
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getDataNetworkType can throw SecurityException without the phone-state
                // permission; the catch below turns that into "UNKNOWN".
                return tm == null ? "UNKNOWN" : cellularGeneration(tm.getDataNetworkType());
            }
        } catch (SecurityException e) {
            return "UNKNOWN";
        }
        // Reached for transports other than Wi-Fi and cellular, such as Ethernet.
        return "UNKNOWN";
    }

    /**
     * Maps each listed radio type to a generation; for example LTE gives "4G". IWLAN is grouped
     * with 4G. Unlisted values, including NETWORK_TYPE_UNKNOWN, give "UNKNOWN".
     */
    private static String cellularGeneration(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "UNKNOWN";
        }
    }
}
