/*
 * Finishes the bridge's setup when DeviceUtils reports a device id. The first result, while isInit
 * is false, opens the database, creates the NTP-backed clock, prunes expired rows, fills base info
 * and sets isInit. It then builds ReportSender and EventReporter over the bridge's shared
 * channelConfigs, registers the sender and the NetworkReceiver through the lifecycle callbacks,
 * and sends the login event.
 */
package com.belletec.eventAnalyzer;

import com.belletec.eventAnalyzer.db.EventDatabase;
import com.belletec.eventAnalyzer.core.NtpTimeCalibrator;
import com.belletec.eventAnalyzer.core.NetworkReceiver;
import com.belletec.eventAnalyzer.e.EventReporter;
import com.belletec.eventAnalyzer.e.ReportSender;
import com.belletec.eventAnalyzer.config.ReportController;
import com.belletec.eventAnalyzer.f.DeviceUtils;
import com.belletec.eventAnalyzer.f.Logger;

import java.util.ArrayList;

class InitCallback implements DeviceUtils.Callback {

    final FunnyBridge bridge;

    InitCallback(FunnyBridge funnyBridge) {
        this.bridge = funnyBridge;
    }

    @Override
    public void onResult(String deviceId) {
        // Written on every callback, but mBaseInfo.deviceId is copied only during first setup, in
        // baseInfoInit.
        this.bridge.mDeviceId = deviceId;
        if (!this.bridge.isInit) {
            EventDatabase.getInstance().init(this.bridge.mContext);
            // Created before clearExpireDBData, which reads mCalibratedTime; three NTP host names
            // are tried.
            this.bridge.mCalibratedTime = new NtpTimeCalibrator(new String[]{"ntp.aliyun.com", "time.android.com", "cn.pool.ntp.org"});
            this.bridge.clearExpireDBData();
            this.bridge.baseInfoInit();
            ReportController.init();
            this.bridge.isInit = true;
            this.bridge.mSendRunnable = new ReportSender(this.bridge.mCalibratedTime, this.bridge.channelConfigs);
            this.bridge.mSendMessageWorker = new EventReporter(this.bridge.mCalibratedTime, this.bridge.mSendRunnable, this.bridge.channelConfigs);
            this.bridge.mNetworkReceiver = new NetworkReceiver(this.bridge.mContext);
            ArrayList<Object> items = new ArrayList<>();
            items.add(this.bridge.mSendRunnable);
            items.add(this.bridge.mNetworkReceiver);
            // registerLifecycle builds LifecycleCallbacks only once, so these items are used only
            // the first time.
            this.bridge.registerLifecycle(items);
            Logger.debug("doInitBase success");
            // Sent last because reportEvent needs isInit, mSendMessageWorker and mNetworkReceiver to
            // be set.
            this.bridge.reportEvent("#device_login", null);
        }
    }
}
