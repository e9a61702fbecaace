/*
 * Finishes a device id lookup by replacing an empty or null id with a random UUID and hashing the
 * result with HashUtils. It stores the hash under device_id in the preferences store and passes
 * the hash to the wrapped callback. getUniqueId later returns that stored hash as it is.
 */
package com.belletec.eventAnalyzer.f;

import android.text.TextUtils;

final class DeviceIdCallback implements DeviceUtils.Callback {
    final           DeviceUtils.Callback  callback;
    final           PrefsStore storage;

    DeviceIdCallback(PrefsStore storage, DeviceUtils.Callback callback) {
        this.storage  = storage;
        this.callback = callback;
    }

    @Override
    public void onResult(String id) {
        final String devId;
        if (TextUtils.isEmpty(id)) {
            devId = DeviceUtils.generateGuid();

            if (Logger.isDebugEnabled()) {
                Logger.info("get uniqueID internal failed, generate guid: " + devId);
            }
        } else {
            devId = id;
        }

        id = HashUtils.hash(devId);
        storage.put("device_id", id);
        callback.onResult(id);
    }
}
