/*
 * Gets the OAID through MdidSdkHelper and hands the result to one callback. init loads the native
 * library once per process. setCerInfo or setCerAssetName, if used, must be called before
 * requestOaid. requestOaid sends a certificate when it can find one, then starts the SDK with an
 * OaidListener. Startup codes other than OK or delay, and any throwable, answer null on the spot.
 */
package com.belletec.eventAnalyzer.f;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.InfoCode;
import com.bun.miitmdid.core.MdidSdkHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Asks the MSA SDK for the OAID. The answer, the OAID or null, reaches the callback exactly once,
 * from OaidListener or from a failed start.
 */
public class OaidHelper {
    private static boolean libraryTried = false;
    private static String cerInfo;
    private static String cerAssetName;

    final DeviceUtils.Callback callback;

    /**
     * Loads the MSA SDK's native library once. It never throws.
     */
    public static synchronized void init() {
        // The flag is set before the load is tried, so a failed load is never tried again in this
        // process.
        if (libraryTried) {
            return;
        }
        libraryTried = true;
        try {
            System.loadLibrary("msaoaidsec");
        } catch (Throwable t) {
            // A failure inside logging is swallowed too, so init never throws.
            try {
                Logger.warn("msaoaidsec not loaded: " + t);
            } catch (Throwable ignored) {
            }
        }
    }

    public static void setCerInfo(String pem) {
        cerInfo = pem;
    }

    public static void setCerAssetName(String assetName) {
        cerAssetName = assetName;
    }

    public OaidHelper(final DeviceUtils.Callback callback) {
        // The wrapper lets only the first answer through and drops any later one. A null callback
        // stays null, and answerNull checks for that.
        this.callback = callback == null ? null : new DeviceUtils.Callback() {
            private boolean answered = false;

            @Override
            public synchronized void onResult(String id) {
                if (answered) {
                    return;
                }
                answered = true;
                callback.onResult(id);
            }
        };
    }

    /**
     * A package-private name for requestOaid; both do the same thing.
     */
    void fetch(Context context) {
        requestOaid(context);
    }

    public void requestOaid(Context context) {
        try {
            String pem = certificate(context);
            // InitCert runs only when a non-empty certificate was found; otherwise the SDK starts
            // without one.
            if (!TextUtils.isEmpty(pem)) {
                MdidSdkHelper.InitCert(context, pem);
            }
            int code = MdidSdkHelper.InitSdk(context, Logger.isDebugEnabled(), new OaidListener(this));
            // OK and delay mean OaidListener will answer later. Any other code gets null now.
            if (code != InfoCode.INIT_INFO_RESULT_OK && code != InfoCode.INIT_ERROR_RESULT_DELAY) {
                Logger.warn("oaid init code: " + code);
                answerNull();
            }
        } catch (Throwable t) {
            Logger.error("requestOaid error: " + t);
            answerNull();
        }
    }

    private void answerNull() {
        if (callback != null) {
            callback.onResult(null);
        }
    }

    /**
     * cerInfo when given, else the asset cerAssetName when set, else the asset
     * "<packageName>.cert.pem"; null when none can be read.
     */
    private static String certificate(Context context) {
        if (!TextUtils.isEmpty(cerInfo)) {
            return cerInfo;
        }
        // For package "x.y", with neither setting given, the asset read is "x.y.cert.pem".
        return readAsset(context, TextUtils.isEmpty(cerAssetName) ? context.getPackageName() + ".cert.pem" : cerAssetName);
    }

    private static String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing or unreadable asset gives null, and requestOaid then skips InitCert.
            return null;
        }
    }
}
