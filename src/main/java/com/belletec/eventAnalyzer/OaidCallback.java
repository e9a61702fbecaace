/*
 * Receives the result of the OAID request that getUniqueIdentify(4) makes and logs it only when
 * debug logging is on.
 */
package com.belletec.eventAnalyzer;

import com.belletec.eventAnalyzer.f.DeviceUtils;
import com.belletec.eventAnalyzer.f.Logger;

class OaidCallback implements DeviceUtils.Callback {

    final FunnyBridge bridge;

    OaidCallback(FunnyBridge funnyBridge) {
        this.bridge = funnyBridge;
    }

    @Override
    public void onResult(String oaid) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("oaid: " + oaid);
        }
    }
}
