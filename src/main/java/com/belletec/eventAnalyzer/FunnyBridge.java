/*
 * Holds the SDK's process-wide entry point. A single static instance registers access credentials
 * per channel, then starts setup through DeviceUtils.getUniqueId and InitCallback, and afterwards
 * builds and forwards reports. InitCallback finishes setup: it creates the calibrated clock, the
 * database, EventReporter, ReportSender and NetworkReceiver, and then sets isInit. Until then,
 * reporting, flushing and the report setters return without effect, getDeviceId throws and
 * getBaseInfo returns null. Each report is a JSONObject envelope with a type and a data object
 * stamped with calibrated time, a generated log id and the fields of the shared mBaseInfo, and it
 * is passed to EventReporter with a channel number.
 */
package com.belletec.eventAnalyzer;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.belletec.eventAnalyzer.net.NetworkUtils;
import com.belletec.eventAnalyzer.config.BaseInfo;
import com.belletec.eventAnalyzer.config.ProjectConfig;
import com.belletec.eventAnalyzer.config.ReportController;
import com.belletec.eventAnalyzer.db.EventDatabase;
import com.belletec.eventAnalyzer.core.LifecycleCallbacks;
import com.belletec.eventAnalyzer.core.NetworkReceiver;
import com.belletec.eventAnalyzer.core.TimeCalibrator;
import com.belletec.eventAnalyzer.e.EventReporter;
import com.belletec.eventAnalyzer.e.ReportSender;
import com.belletec.eventAnalyzer.f.ChannelType;
import com.belletec.eventAnalyzer.f.DeviceIdUtils;
import com.belletec.eventAnalyzer.f.DeviceUtils;
import com.belletec.eventAnalyzer.f.HashUtils;
import com.belletec.eventAnalyzer.f.Logger;
import com.belletec.eventAnalyzer.f.OaidHelper;
import com.belletec.eventAnalyzer.f.PrefsStore;
import com.belletec.eventAnalyzer.f.ScreenSize;
import com.belletec.eventAnalyzer.f.TimeZoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunnyBridge {
    /**
     * The single instance is created in the static block; getInstance returns it, and InitCallback
     * and OaidCallback keep references to it.
     */
    public static FunnyBridge mFunnyBridge;
    /**
     * InitCallback builds this worker, so it stays null before initialization; each method that
     * calls it checks isInit first.
     */
    EventReporter mSendMessageWorker;
    /**
     * Holds credentials keyed by channel number; register replaces any earlier entry for the same
     * number, and InitCallback hands this same map to ReportSender and EventReporter.
     */
    final HashMap<Integer, ProjectConfig> channelConfigs = new HashMap<>();
    /**
     * Set true only in InitCallback.onResult, after the database, the clock and the base info are
     * ready.
     */
    boolean isInit = false;
    Context mContext = null;
    /**
     * reportCustom also treats "unknown" as meaning no device id.
     */
    String mDeviceId = "unknown";
    /**
     * Null until initialization; reportEvent reads its networkType.
     */
    NetworkReceiver mNetworkReceiver = null;
    ReportSender mSendRunnable = null;
    private String mChannel = "unknown";
    private LifecycleCallbacks mLifecycleCallbacks = null;
    private BaseInfo mBaseInfo = new BaseInfo();
    /**
     * baseInfoInit and setUserId copy this into mBaseInfo; "unknown" means no user id to
     * reportCustom.
     */
    private String mUserId = "unknown";
    private boolean isNeedAutoSet = false;
    /**
     * Supplies the timestamps for reports and for the age check in clearExpireDBData, so it must
     * be set before either runs.
     */
    TimeCalibrator mCalibratedTime = null;

    static {
        // The instance and OaidHelper.init run once, when the class is first loaded.
        mFunnyBridge = new FunnyBridge();
        OaidHelper.init();
    }

    public static FunnyBridge getInstance() {
        return mFunnyBridge;
    }

    /**
     * Map-based variant. It reads accessKeyId, accessKeySecret and endPoint and registers them
     * under the given channel. Returns 1 on success and -1 if anything throws.
     */
    public int initialize(Context context, HashMap<String, String> params, int channel) {
        // Stored before register and doInitBase because setup reads mContext later.
        this.mContext = context;
        String accessKeyId = params.get("accessKeyId");
        String accessKeySecret = params.get("accessKeySecret");
        String endPoint = params.get("endPoint");
        // Only an empty endPoint falls back to the default. A missing key leaves endPoint null,
        // and null is registered as is.
        if ("".equals(endPoint)) {
            endPoint = System.getProperty("eventAnalyzer.endPoint", "https://ingest.analytics.example");
        }
        // Failures in register and in doInitBase both return -1; if doInitBase throws, the channel
        // stays registered.
        try {
            register(channel, accessKeyId, accessKeySecret, endPoint);
            // After setup a repeat call only adds a channel config. Before isInit turns true a
            // repeat call can start doInitBase again, and InitCallback's own isInit check keeps
            // setup from running twice.
            if (!this.isInit) {
                doInitBase();
            }
            return 1;
        } catch (Exception e) {
            Logger.error("initialize error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * The context argument is not used; the id is the one InitCallback received.
     */
    public String getDeviceId(Context context) {
        if (this.isInit) {
            return this.mDeviceId;
        }
        throw new IllegalStateException("请在初始化后调用");
    }

    /**
     * Unlike the map variant, this one always registers under the project channel and always calls
     * doInitBase. After setup, a repeat call only replaces that channel's config, because
     * InitCallback skips setup once isInit is set.
     */
    public int initialize(Context context, String accessKeyId, String accessKeySecret, String endPoint) {
        this.mContext = context;
        // Same fallback as the map variant: only an empty endPoint is replaced, and null passes
        // through.
        if ("".equals(endPoint)) {
            endPoint = System.getProperty("eventAnalyzer.endPoint", "https://ingest.analytics.example");
        }
        try {
            register(ChannelType.CHANNEL_TYPE_PRJ.value, accessKeyId, accessKeySecret, endPoint);
            doInitBase();
            return 1;
        } catch (Exception e) {
            Logger.error("initialize error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * A HashMap put, so registering a channel twice keeps only the newest credentials.
     */
    private void register(int channel, String accessKeyId, String accessKeySecret, String endPoint) {
        this.channelConfigs.put(channel, new ProjectConfig(accessKeyId, accessKeySecret, endPoint));
        Logger.debug("register success");
    }

    private void doInitBase() {
        // Setup continues in InitCallback.onResult, which DeviceUtils calls with the resolved id.
        DeviceUtils.getUniqueId(this.mContext, new InitCallback(this));
    }

    /**
     * Selector: 1 logs the IMEI, 2 the Android ID and 3 the advertising id, each only when debug
     * logging is on. 4 requests the OAID through OaidHelper, and the result goes to OaidCallback.
     * Any other value does nothing.
     */
    public void getUniqueIdentify(int i) {
        StringBuilder sb;
        String str;
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    if (Logger.isDebugEnabled()) {
                        sb = new StringBuilder();
                        sb.append("gaid: ");
                        str = DeviceIdUtils.getAdvertisingId(this.mContext);
                    } else {
                        return;
                    }
                } else if (i != 4) {
                    return;
                } else {
                    new OaidHelper(new OaidCallback(this)).requestOaid(this.mContext);
                    return;
                }
            } else if (Logger.isDebugEnabled()) {
                sb = new StringBuilder();
                sb.append("android: ");
                str = DeviceIdUtils.getAndroidId(this.mContext);
            } else {
                return;
            }
        } else if (Logger.isDebugEnabled()) {
            sb = new StringBuilder();
            sb.append("imei: ");
            str = DeviceIdUtils.getImei(this.mContext);
        } else {
            return;
        }
        // Reached only from cases 1 to 3 with debug on, where sb and str were both assigned.
        sb.append(str);
        Logger.debug(sb.toString());
    }

    /**
     * Both OAID setters pass straight to OaidHelper statics and do not depend on isInit.
     */
    public void setOAIDCerInfo(String cerInfo) {
        OaidHelper.setCerInfo(cerInfo);
    }

    public void setOAIDCerAssetName(String assetName) {
        OaidHelper.setCerAssetName(assetName);
    }

    public void reportEvent(String eventName, String customProperty) {
        // Uses the project channel, the same one the four-argument initialize registers.
        reportEvent(eventName, customProperty, ChannelType.CHANNEL_TYPE_PRJ.value);
    }

    public void reportEvent(String eventName, String customProperty, int channel) {
        // Before setup the event is dropped without notice, not queued.
        if (this.isInit) {
            if (!ReportController.isReportEnabled()) {
                return;
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("reportEvent eventName: " + eventName + "\ncustomProperty: " + customProperty);
            }
            try {
                JSONObject jSONObject = new JSONObject();
                // The time is getTime of the calibrated date for the current elapsedRealtime.
                jSONObject.put("#time", this.mCalibratedTime.getCalibratedDate(SystemClock.elapsedRealtime()).getTime());
                jSONObject.put("#log_id", DeviceUtils.generateGuid());
                // Uses the receiver's cached type unless it still holds "INIT"; in that case the
                // type is read directly from NetworkUtils.
                if (this.mNetworkReceiver.networkType != "INIT") {
                    jSONObject.put("#network", this.mNetworkReceiver.networkType);
                } else {
                    jSONObject.put("#network", NetworkUtils.getNetworkType(this.mContext));
                }
                jSONObject.put("#event", eventName);
                // Custom keys are copied after #time, #log_id, #network and #event, so a custom
                // key with one of those names replaces it. The base-info keys below are written
                // last and win over custom keys. For example, {"level":3} adds level 3 to data.
                // Invalid JSON is logged and the event is still sent without custom fields.
                try {
                    if (!TextUtils.isEmpty(customProperty)) {
                        JSONObject jSONObject2 = new JSONObject(customProperty);
                        Iterator<String> keys = jSONObject2.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            jSONObject.put(key, jSONObject2.get(key));
                        }
                    }
                } catch (JSONException e) {
                    Logger.error("reportEvent customProperty error: " + e.getMessage());
                }
                if (this.mBaseInfo != null) {
                    jSONObject.put("#device_id", this.mBaseInfo.deviceId);
                    jSONObject.put("#user_id", this.mBaseInfo.userId);
                    jSONObject.put("#channel", this.mBaseInfo.channel);
                    jSONObject.put("#sdk_type", this.mBaseInfo.sdkType);
                    jSONObject.put("#sdk_version", this.mBaseInfo.sdkVersion);
                    jSONObject.put("#device_model", this.mBaseInfo.deviceModel);
                    jSONObject.put("#manufacturer", this.mBaseInfo.manufacturer);
                    jSONObject.put("#screen_height", this.mBaseInfo.screenHeight);
                    jSONObject.put("#screen_width", this.mBaseInfo.screenWidth);
                    jSONObject.put("#os", this.mBaseInfo.os);
                    jSONObject.put("#os_platform", this.mBaseInfo.osPlatform);
                    jSONObject.put("#os_version", this.mBaseInfo.osVersion);
                    jSONObject.put("#carrier", this.mBaseInfo.carrier);
                    jSONObject.put("#system_language", this.mBaseInfo.systemLanguage);
                    jSONObject.put("#zone_offset", this.mBaseInfo.zoneOffset);
                }
                // The envelope is {"type":"Event","data":{...}}, handed to EventReporter for
                // the given channel.
                JSONObject jSONObject3 = new JSONObject();
                jSONObject3.put("type", "Event");
                jSONObject3.put("data", jSONObject);
                this.mSendMessageWorker.report(jSONObject3, channel);
            } catch (Exception e) {
                Logger.error("reportEvent error: " + e.getMessage());
            }
        }
    }

    /**
     * customType picks the target: 1 for user (keyed by userId), 2 for device (keyed by
     * deviceId). Any other customType, or an empty or placeholder id, sends nothing. operateType
     * maps 1 to set, 2 to add and 3 to setOnce; other values omit #operate but still send. If
     * customStr is not valid JSON, the error is logged and nothing is sent. The report always goes
     * to the project channel.
     */
    public void reportCustom(int customType, int operateType, String customStr) {
        if (this.isInit) {
            if (!ReportController.isReportEnabled()) {
                return;
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("reportCustom customType: " + customType + " customStr: " + customStr + " operateType:" + operateType);
            }
            try {
                JSONObject jSONObject = new JSONObject();
                // For example, operateType 2 gives "#operate":"add" inside data.
                if (operateType != 1) {
                    if (operateType != 2) {
                        if (operateType == 3) {
                            jSONObject.put("#operate", "setOnce");
                        }
                    } else {
                        jSONObject.put("#operate", "add");
                    }
                } else {
                    jSONObject.put("#operate", "set");
                }
                // Parsed before the target checks, so invalid JSON ends in the catch below even
                // when the id would also be missing.
                jSONObject.put("properties", new JSONObject(customStr));
                jSONObject.put("#time", this.mCalibratedTime.getCalibratedDate(SystemClock.elapsedRealtime()).getTime());
                jSONObject.put("#log_id", DeviceUtils.generateGuid());
                JSONObject jSONObject2 = new JSONObject();
                // The id check comes after data is built, so a missing id discards the prepared
                // object without sending.
                if (customType == 1) {
                    if (!"unknown".equals(this.mBaseInfo.userId) && !"".equals(this.mBaseInfo.userId)) {
                        jSONObject.put("#identify", this.mBaseInfo.userId);
                        jSONObject2.put("type", "UserMutation");
                    } else {
                        return;
                    }
                } else if (customType != 2) {
                    return;
                } else {
                    if (!"unknown".equals(this.mBaseInfo.deviceId) && !"".equals(this.mBaseInfo.deviceId)) {
                        jSONObject.put("#identify", this.mBaseInfo.deviceId);
                        jSONObject2.put("type", "DeviceMutation");
                    } else {
                        return;
                    }
                }
                jSONObject2.put("data", jSONObject);
                this.mSendMessageWorker.report(jSONObject2, ChannelType.CHANNEL_TYPE_PRJ.value);
            } catch (Exception e) {
                Logger.error("reportCustom error: " + e.getMessage());
            }
        }
    }

    /**
     * Not gated by isInit, so debug output can be turned on before initialize to see setup logs.
     */
    public void enableDebug() {
        Logger.error("enableDebug");
        Logger.setLevel(2);
    }

    public void setReportInterval(int interval) {
        // Ignored entirely before setup; the value is not stored for later.
        if (this.isInit) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("setReportInterval: " + interval);
            }
            // Lower bound 1000: 999 is dropped and the previous interval stays, while 1000 is
            // passed on.
            if (interval < 1000) {
                if (Logger.isDebugEnabled()) {
                    Logger.warn("reportInterval can't < 1000");
                }
                return;
            }
            ReportController.setReportInterval(interval);
        }
    }

    public void setReportLimit(int limit) {
        if (this.isInit) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("setReportLimit: " + limit);
            }
            // Range 1 to 50: 0 is rejected, 80 is clamped to 50 and 20 passes unchanged.
            if (limit < 1) {
                if (Logger.isDebugEnabled()) {
                    Logger.warn("reportSizeLimit can't < 1");
                }
                return;
            }
            if (limit > 50) {
                if (Logger.isDebugEnabled()) {
                    Logger.warn("reportSizeLimit can't > 50, use 50");
                }
                limit = 50;
            }
            ReportController.setReportLimit(limit);
        }
    }

    public void setDeviceId(Context context, String id) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("setDeviceId: " + id);
        }
        // Accepted only before setup; afterwards the call is ignored.
        if (this.isInit) {
            if (Logger.isDebugEnabled()) {
                Logger.warn("调用失败，请在初始化前进行调用");
            }
            return;
        }
        // The first id ever stored wins. With nothing stored, the hash of id is saved and used.
        // Once a value exists, later calls load it and discard the new id, so storing "abc" and
        // then calling with "xyz" keeps the hash of "abc".
        PrefsStore prefsStore = new PrefsStore(context);
        String storedId = prefsStore.getString("device_id", null);
        if (TextUtils.isEmpty(storedId)) {
            String deviceId = HashUtils.hash(id);
            this.mDeviceId = deviceId;
            prefsStore.putString("device_id", deviceId);
            this.mBaseInfo.deviceId = this.mDeviceId;
            autoReportCustom(2);
            return;
        }
        if (Logger.isDebugEnabled()) {
            Logger.warn("Not many updates，set deviceId failed，cur deviceID: " + storedId);
        }
        this.mDeviceId = storedId;
    }

    /**
     * Callable at any time. After setup it also sends an empty user "set" mutation; before setup,
     * reportCustom's isInit check skips that send, and baseInfoInit later copies mUserId.
     */
    public void setUserId(String userId) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("setUserId: " + userId);
        }
        this.mUserId = userId;
        this.mBaseInfo.userId = this.mUserId;
        autoReportCustom(1);
    }

    /**
     * Sends an empty "set" mutation: customType is 1 for user and 2 for device. Any exception is
     * swallowed.
     */
    private void autoReportCustom(int customType) {
        try {
            getInstance().reportCustom(customType, 1, new JSONObject().toString());
        } catch (Exception unused) {
        }
    }

    /**
     * Applies to reports built after the call, since reportEvent reads mBaseInfo.channel each
     * time.
     */
    public void setChannel(String channel) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("setChannel: " + channel);
        }
        this.mChannel = channel;
        this.mBaseInfo.channel = this.mChannel;
    }

    public void setSDKSendType(int sendType) {
        if (this.isInit) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("setSDKSendType: " + sendType);
            }
            // Only 1 and 2 reach EventReporter.setReportType.
            if (sendType > 2 || sendType < 1) {
                if (Logger.isDebugEnabled()) {
                    Logger.warn("sendType illegal");
                }
                return;
            }
            this.mSendMessageWorker.setReportType(sendType);
        }
    }

    public void setSDKStatus(int status) {
        if (this.isInit) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("setSDKStatus: " + status);
            }
            // Only 1 to 3 reach ReportController.setStatus; 0 or 4, for example, are ignored.
            if (status > 3 || status < 1) {
                if (Logger.isDebugEnabled()) {
                    Logger.warn("status illegal");
                }
                return;
            }
            ReportController.setStatus(status);
        }
    }

    /**
     * InitCallback calls this once, before isInit is set. An exception partway through keeps the
     * fields set so far and skips the rest.
     */
    final void baseInfoInit() {
        if (this.mBaseInfo != null) {
            try {
                this.mBaseInfo.deviceId = this.mDeviceId;
                this.mBaseInfo.userId = this.mUserId;
                if (!"unknown".equals(this.mBaseInfo.userId)) {
                    this.isNeedAutoSet = true;
                }
                this.mBaseInfo.channel = this.mChannel;
                this.mBaseInfo.sdkType = "Unity";
                this.mBaseInfo.sdkVersion = "0.4.0";
                this.mBaseInfo.deviceModel = Build.MODEL;
                this.mBaseInfo.manufacturer = Build.MANUFACTURER;
                // Sizes are reported in portrait terms. Portrait uses the size as is; otherwise the
                // values are swapped, so a 2400x1080 landscape reading gives height 2400 and width
                // 1080.
                boolean isPortrait = this.mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                ScreenSize screenSize = DeviceUtils.getScreenSize(this.mContext);
                this.mBaseInfo.screenHeight = isPortrait ? screenSize.getHeight() : screenSize.getWidth();
                this.mBaseInfo.screenWidth = isPortrait ? screenSize.getWidth() : screenSize.getHeight();
                // Built as "Android OS <release> API-<sdk int> (<build id>/<incremental>)"; for
                // example, release 13 on API 33 starts "Android OS 13 API-33 (".
                StringBuilder sb = new StringBuilder();
                sb.append("Android OS ");
                sb.append(Build.VERSION.RELEASE);
                sb.append(" API-");
                sb.append(Build.VERSION.SDK_INT);
                sb.append(" (");
                sb.append(Build.ID);
                sb.append("/");
                sb.append(Build.VERSION.INCREMENTAL);
                sb.append(")");
                this.mBaseInfo.os = sb.toString();
                this.mBaseInfo.osPlatform = "Android";
                this.mBaseInfo.osVersion = String.valueOf(Build.VERSION.RELEASE);
                this.mBaseInfo.carrier = DeviceUtils.getSimOperatorName(this.mContext);
                this.mBaseInfo.systemLanguage = Locale.getDefault().getLanguage();
                this.mBaseInfo.zoneOffset = TimeZoneUtils.getTimeZoneOffset();
            } catch (Exception e) {
                Logger.error("getBaseInfo. error " + e.getMessage());
            }
        }
    }

    /**
     * Returns the live object, so changes a caller makes to it show up in later reports.
     */
    public BaseInfo getBaseInfo() {
        if (!this.isInit) {
            return null;
        }
        if (this.mBaseInfo == null) {
            baseInfoInit();
        }
        return this.mBaseInfo;
    }

    public void flush() {
        if (this.isInit) {
            // Besides isInit, flushing also needs ReportController to allow it.
            if (!ReportController.isFlushEnabled()) {
                return;
            }
            if (Logger.isDebugEnabled()) {
                Logger.debug("flush");
            }
            this.mSendMessageWorker.flush();
        }
    }

    /**
     * InitCallback calls this right after creating the calibrator and before any report is built.
     */
    final void clearExpireDBData() {
        try {
            // The arguments are passed as is; each call examines only the rows this single query
            // returns.
            JSONArray array = EventDatabase.getInstance().queryEvents("0, 20", 0, true);
            if (array != null) {
                int length = array.length();
                if (length <= 0) {
                    return;
                }
                double now = this.mCalibratedTime.getCalibratedDate(SystemClock.elapsedRealtime()).getTime();
                boolean checking = true;
                boolean expired = false;
                int i = 0;
                while (i < length) {
                    JSONObject jSONObject = array.getJSONObject(i);
                    // Null rows are skipped. A row lacking id or time throws and ends the loop,
                    // and deletions already made are kept.
                    if (jSONObject != null) {
                        int id = jSONObject.getInt("id");
                        double rowTime = jSONObject.getDouble("time");
                        // Rows older than 15 days are deleted; checking stops if the first row is still fresh.
                        if (checking) {
                            expired = now - rowTime >= EventDatabase.EXPIRE_MS;
                            // If row 0 is expired, checking stays on and each later row is judged
                            // on its own age. If row 0 is fresh, expired stays false and no row is
                            // deleted.
                            if (i == 0 && !expired) {
                                checking = false;
                            }
                        }
                        if (expired) {
                            EventDatabase.getInstance().delete("eventData", new String[]{String.valueOf(id)});
                        }
                    }
                    i++;
                }
            }
        } catch (Exception e) {
            Logger.error("clearExpireDBData error: " + e.getMessage());
        }
    }

    /**
     * The callbacks object is built once, so items is ignored on later calls. Unregistering
     * first keeps a repeat call from registering it twice. If the application context is not an
     * Application, the cast fails and the error is logged.
     */
    final void registerLifecycle(ArrayList<Object> items) {
        // Without a context nothing is registered.
        if (this.mContext != null) {
            try {
                Application application = (Application) this.mContext.getApplicationContext();
                if (application == null) {
                    Logger.error("registerLifecycle application is null");
                    return;
                }
                if (this.mLifecycleCallbacks == null) {
                    this.mLifecycleCallbacks = new LifecycleCallbacks(items);
                }
                application.unregisterActivityLifecycleCallbacks(this.mLifecycleCallbacks);
                application.registerActivityLifecycleCallbacks(this.mLifecycleCallbacks);
            } catch (Exception e) {
                Logger.error("registerLifecycle error: " + e.getMessage());
            }
        }
    }

    /**
     * Not gated by isInit; Android needs a thread with a Looper to show a toast.
     */
    public void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
