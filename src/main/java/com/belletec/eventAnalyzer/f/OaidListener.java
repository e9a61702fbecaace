/*
 * Receives an OAID query result and passes the OAID string to the callback held by the OaidHelper
 * it was built with. With no callback it does nothing, and with no supplier it reports null. In
 * debug mode it also logs the supplier's other ids and flags.
 */
package com.belletec.eventAnalyzer.f;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

class OaidListener implements IIdentifierListener {
    final           OaidHelper helper;

    OaidListener(OaidHelper helper) {
        this.helper = helper;
    }

    public void onSupport(IdSupplier idSupplier) {
        if (helper.callback == null) {
            if (Logger.isDebugEnabled()) {
                Logger.info("onSupport: callbackListener is null");
            }

            return;
        }

        if (idSupplier == null) {
            if (Logger.isDebugEnabled()) {
                Logger.info("onSupport: supplier is null");
            }

            helper.callback.onResult(null);
            return;
        }

        // The OAID is passed on even when isSupported is false, since that flag is only logged.
        boolean isSupported = idSupplier.isSupported();
        String  oaid        = idSupplier.getOAID();

        if (Logger.isDebugEnabled()) {
            boolean isLimited = idSupplier.isLimited();
            String  vaid     = idSupplier.getVAID();
            String  aaid     = idSupplier.getAAID();

            String idsInfo = "onSupport: ids: \n" + "support: " + (isSupported ? "true" : "false")
                    + "\n" + "limit: " + (isLimited ? "true" : "false") + "\n" + "OAID: " + oaid + "\nVAID: " + vaid + "\nAAID: " + aaid + "\n";

            Logger.info(idsInfo);
        }

        helper.callback.onResult(oaid);
    }
}
