/*
 * Takes single events and, on a low-priority handler thread, either posts each one at once, saves
 * it in the event database for the timed uploader, or asks the uploader to send a stored batch.
 * The choice is made by the message code. report wraps one JSON event in a {"messages":[event]}
 * envelope. It queues that envelope with the current report type as the code and the channel as
 * arg1. The constructor starts the ReportSender loop on its own thread. That loop and this handler
 * thread both use the per-channel ProjectConfig objects, and each locks the config while it signs
 * and posts.
 */
package com.belletec.eventAnalyzer.e;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.belletec.eventAnalyzer.config.ProjectConfig;
import com.belletec.eventAnalyzer.config.ReportController;
import com.belletec.eventAnalyzer.db.EventDatabase;
import com.belletec.eventAnalyzer.core.TimeCalibrator;
import com.belletec.eventAnalyzer.f.HmacSigner;
import com.belletec.eventAnalyzer.f.HttpUtils;
import com.belletec.eventAnalyzer.f.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Used as the message code, so 1 posts at once and 2 stores. A value of 3 would flush instead,
     * and any other value matches no case in the handler, so the event is dropped.
     */
    private int                            reportType = 1;
    private HashMap<Integer, ProjectConfig> channelConfigs;
    private final Random                   random = new Random();
    private TimeCalibrator timeProvider;
    private ReportHandler                  handler;
    private ReportSender                   sender;
    //失败次数
    private int                            failCount = 0;

    /**
     * Runs on the HandlerThread, so messages are handled one at a time in the order they were
     * posted. A slow sendNow holds back every event queued after it.
     */
    private class ReportHandler extends Handler {
        public ReportHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int channelType = msg.arg1;
            switch (msg.what) {
                // 立即发送，不可发送时按缓存设置存储
                case 1:
                    // Case 1 sends when reporting is enabled. When it is not, the event is stored
                    // only if caching is enabled, and is otherwise discarded.
                    if (ReportController.isReportEnabled()) {
                        sendNow((String) msg.obj, channelType);
                        break;
                    }
                    if (!ReportController.isCacheEnabled()) {
                        break;
                    }
                    saveToDb((String) msg.obj, channelType);
                    break;
                // 存储到本地，定时上报
                case 2:
                    saveToDb((String) msg.obj, channelType);
                    break;
                // 立即上报本地缓存
                case 3:
                    // The batch send runs here on the handler thread while ReportSender's loop
                    // runs on another, which is why its sendReport is synchronized.
                    sender.flushBatch(channelType);
                    break;
            }
        }
    }

    public EventReporter(TimeCalibrator dateProvider, ReportSender rSender, HashMap<Integer, ProjectConfig> channelParams ) {
        timeProvider = dateProvider;
        sender = rSender;
        channelConfigs = channelParams;

        // Starts the sender's endless one-second tick loop for stored events.
        Thread thread = new Thread(sender);
        thread.setName("SendRunnable");
        thread.start();

        HandlerThread mHandleThread = new HandlerThread("HandlerThread", HandlerThread.MIN_PRIORITY);
        mHandleThread.start();
        // HandlerThread.getLooper blocks until the new thread has prepared its looper, so the
        // handler is usable as soon as the constructor returns.
        handler = new ReportHandler(mHandleThread.getLooper());
    }

    private void saveToDb(String jsonStr, int channel_type) {
        try {
            // The stored time is the TimeCalibrator's date for the current elapsedRealtime, in
            // milliseconds.
            Date now = timeProvider.calibrate(SystemClock.elapsedRealtime());
            EventDatabase.getInstance().saveObj(jsonStr, now.getTime(), channel_type);
        } catch (Exception e) {
            Logger.error("saveObjToDB error: " + e.getMessage());
        }
    }

    /**
     * Posts one event and branches on the reply text. "{}" is success and "422" drops the event.
     * An empty reply, which HttpUtils gives for errors and other statuses, stores the event and
     * stops. Any other text counts as a failure: after the first, the thread sleeps one second and
     * retries, and the second stores the event and returns. An exception is only logged and leaves
     * failCount as it was, so from zero the loop ends without storing.
     */
    private void sendNow(String jsonStr, int channel_type) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        /**
         * 执行条件为：发生失败时
         * 循环为发送，存储，休眠，再发送（再存储）
         */
        do {
            try {
                // For a channel with no config, get returns null and synchronizing on it throws,
                // which the catch below logs.
                ProjectConfig config = channelConfigs.get(channel_type);
                String responseStr;
                // ReportSender sends on the same config from its own thread, so the request state
                // is set, signed and posted under the config's lock.
                synchronized (config) {
                    // The nonce, the timestamp in seconds and the body are set on the config
                    // before signing, and post reads the nonce and timestamp back for its headers.
                    // Division binds before string concatenation, so 1700000000123 ms gives
                    // "1700000000".
                    config.setNonce(""+random.nextInt(Integer.MAX_VALUE));
                    config.setTimestamp(""+timeProvider.calibrate(SystemClock.elapsedRealtime()).getTime() / 1000);

                    if (Logger.isDebugEnabled()) {
                        Logger.info("now sendData: " + jsonStr);
                    }
                    config.setBody(jsonStr);

                    responseStr = HttpUtils.post(config,jsonStr, HmacSigner.sign(config.getSecretKey(),config.getSignContent()));
                }

                if (Logger.isDebugEnabled()) {
                    Logger.info("now responseStr: " + responseStr);
                }

                if ("{}".equals(responseStr)) {
                    if (Logger.isDebugEnabled()) {
                        Logger.info("send success");
                    }
                    failCount = 0;
                } else if ("422".equals(responseStr)) {
                    failCount = 0;
                } else if ("".equals(responseStr)) {
                    failCount = 0;

                    saveToDb(jsonStr, channel_type);
                    // continue goes straight to the while test, where failCount is 0, so the loop
                    // ends after storing.
                    continue;
                } else {
                    failCount++;

                    // Example: the first unrecognised reply sets failCount to 1, then the thread
                    // sleeps and retries. A second makes it 2, which resets it to 0 and stores the
                    // event.
                    if (failCount >= 2) {
                        failCount = 0;

                        saveToDb(jsonStr, channel_type);
                        return;
                    }

                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                Logger.error("sendNow error: " + e.getMessage());
            }
        } while (failCount != 0);
    }
    /**
     * sendEmptyMessage leaves arg1 at 0, so this flush sends only channel 0's stored rows.
     */
    public void flush() {
        handler.sendEmptyMessage(3);
    }

    /**
     * 设置上报机制
     * @param type 1：日志立即发送（不可发送时按缓存设置存储） 2：存在本地定时上报
     */
    public void setReportType(int type) {
        this.reportType = type;
    }

    /**
     * The envelope string is built on the caller's thread and only that string crosses to the
     * handler. reportType is read now, so a later setReportType does not change messages already
     * queued.
     */
    public void report(JSONObject jsonObject,int channel) {
        String jsonStr;

        Message msg = Message.obtain();
        msg.what = reportType;
        msg.arg1 = channel;

        try {
            JSONObject allEventData = new JSONObject();
            JSONArray jsonArray = new JSONArray();

            jsonArray.put(jsonObject);

            allEventData.put("messages", jsonArray);
            jsonStr = allEventData.toString();

            msg.obj = jsonStr;

            handler.sendMessage(msg);
        } catch (Exception e) {
            Logger.error("reportEvent error: " + e.getMessage());
        }
    }
}
