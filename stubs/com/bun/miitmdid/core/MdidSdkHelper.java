// Stand-in for the MSA OAID SDK (outside service): no OAID is supported unless a test sets one.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    private static volatile String certificate;
    private static volatile String oaid;

    /** Test setter: the device's OAID, or null for a device without one. */
    public static void setOaid(String value) {
        oaid = value;
    }

    public static boolean InitCert(Context context, String pem) {
        if (pem == null || pem.isEmpty()) {
            return false;
        }
        certificate = pem;
        return true;
    }

    /** Answers the listener at once, then returns the code for that answer. */
    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        final String id = oaid;
        listener.onSupport(new IdSupplier() {
            public boolean isSupported() {
                return id != null;
            }

            public String getOAID() {
                return id;
            }

            public boolean isLimited() {
                return false;
            }

            public String getVAID() {
                return null;
            }

            public String getAAID() {
                return null;
            }
        });
        return id != null ? InfoCode.INIT_INFO_RESULT_OK : InfoCode.INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
