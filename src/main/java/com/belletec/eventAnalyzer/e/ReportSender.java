/*
 * Uploads events stored in the event database in batches, from a one-second tick loop on its own
 * thread and from flush requests on the reporter's handler thread. A batch loads one channel's
 * rows, deletes them right away, and posts their events as one messages array. On an unrecognised
 * reply it writes each event back as its own row. The loop can be paused and woken through a
 * semaphore. tickCount, failCount and pendingIds are shared with flush callers, and sendReport
 * guards them by synchronizing.
 */
package com.belletec.eventAnalyzer.e;

import android.os.SystemClock;

import com.belletec.eventAnalyzer.config.ProjectConfig;
import com.belletec.eventAnalyzer.config.ReportController;
import com.belletec.eventAnalyzer.db.EventDatabase;
import com.belletec.eventAnalyzer.core.Pausable;
import com.belletec.eventAnalyzer.core.TimeCalibrator;
import com.belletec.eventAnalyzer.f.HmacSigner;
import com.belletec.eventAnalyzer.f.HttpUtils;
import com.belletec.eventAnalyzer.f.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportSender implements Pausable, Runnable {
    // 失败后重试频率 n 秒
    private int                  retryInterval  = 1;
    /**
     * Tick counter for the loop. It grows by one after each one-second sleep and goes back to 1
     * after a retry or a flush, and timed sends fire when it is a multiple of the flush interval.
     */
    private int                  tickCount      = 1;

    //失败次数
    private int                  failCount      = 0;

    private final Random         random         = new Random();

    /**
     * Database ids, as strings, of the rows in the current batch. Every loadPendingFromDb call
     * refills it.
     */
    private ArrayList<String>    pendingIds     = new ArrayList<>();

    private TimeCalibrator timeProvider;

    private HashMap<Integer, ProjectConfig> channelConfigs;

    /**
     * Volatile because pause and resume are called from threads other than the loop that reads it.
     */
    private volatile boolean     paused;

    /**
     * Starts with no permits, so a paused loop blocks in acquire until resume releases one.
     */
    private Semaphore            wakeSemaphore;

    public ReportSender(TimeCalibrator dateProvider,  HashMap<Integer, ProjectConfig> channelParams) {
        timeProvider  = dateProvider;
        channelConfigs = channelParams;

        paused        = false;
        wakeSemaphore = new Semaphore(0);
    }

    private void saveToDb(String jsonStr, int channel_type) {
        try {
            Date now = timeProvider.calibrate(SystemClock.elapsedRealtime());

            EventDatabase.getInstance().saveObj(jsonStr, now.getTime(), channel_type);
        } catch (Exception e) {
            Logger.error("saveObjToDB error: " + e.getMessage());
        }
    }

    private void removePending(ArrayList<String> pendingArrayList) {
        for (String id : pendingArrayList) {
            EventDatabase.getInstance().removeRows("eventData", new String[] {id});
        }
    }

    /**
     * Splits a failed batch back into one-event envelopes of the same shape report builds. That
     * way each new row holds a messages array of one event, as loadPendingFromDb expects. An
     * element that cannot be read as an object is logged and skipped.
     */
    private void resaveFailed(JSONArray failedArray,int channel_type) {
        for (int i=0; i<failedArray.length(); i++) {
            try {
                JSONObject jsonObject = failedArray.getJSONObject(i);
                JSONObject allEventData = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(jsonObject);
                allEventData.put("messages", jsonArray);
                String jsonStr = allEventData.toString();

                saveToDb(jsonStr, channel_type);
            } catch (JSONException e) {
                Logger.error("parse again save data error: " + e.getMessage());
            }
        }
    }

    /**
     * Sends one batch for a channel. Does nothing while reporting is disabled or no rows are
     * loaded. Synchronized: a flush calls it on EventReporter's handler thread while run calls it
     * on this loop's thread, and both use pendingIds and failCount.
     */
    private synchronized void sendReport(boolean isFlush,int channel_type) {

        if (!ReportController.isReportEnabled()) {
            return;
        }

        JSONArray jsonArray = loadPendingFromDb(channel_type);

        // The loaded rows are deleted before the post. The failure branch saves the events again
        // as new rows, so the success branch needs no deletion.
        removePending(pendingIds);

        if (jsonArray == null) {
            return;
        }

        try {
            // The array can still be empty when every row read back as null.
            if (jsonArray.length() <= 0) {
                return;
            }

            ProjectConfig config = channelConfigs.get(channel_type);
            String responseStr;
            // EventReporter sends on the same config from its own thread, so the request state is
            // set, signed and posted under the config's lock.
            synchronized (config) {
                config.setNonce(""+random.nextInt(Integer.MAX_VALUE));
                config.setTimestamp(""+timeProvider.calibrate(SystemClock.elapsedRealtime()).getTime() / 1000);
                JSONObject allEventData = new JSONObject();
                allEventData.put("messages", jsonArray);
                String jsonStr = allEventData.toString();

                config.setBody(jsonStr);
                responseStr = HttpUtils.post(config,jsonStr, HmacSigner.sign(config.getSecretKey(),config.getSignContent()));
            }

            if (Logger.isDebugEnabled()) {
                Logger.info("runnable responseStr: " + responseStr);
            }

            // On success in flush mode the channel is queried again, and if rows remain,
            // flushBatch calls back into this method. Sending continues batch by batch until none
            // remain or a post fails. Example with a limit of 50 and 120 rows: posts of 50, 50 and
            // 20, then the query finds nothing.
            if ("{}".equals(responseStr)) {
                if (Logger.isDebugEnabled()) {
                    Logger.info("send success");
                }

                failCount = 0;
                pendingIds.clear();

                if (isFlush) {
                    JSONArray remainingArray = loadPendingFromDb(channel_type);
                    if (remainingArray != null && remainingArray.length() > 0) {
                        flushBatch(channel_type);
                    }
                }
            } else if ("422".equals(responseStr)) {
                // A 422 reply drops the batch without saving it again.
                failCount = 0;

                for (String id: pendingIds) {
                    EventDatabase.getInstance().removeRows("eventData", new String[] {id});
                }

                pendingIds.clear();
            } else {
                // Any other reply, including the empty string HttpUtils returns on errors, saves
                // the events again and sets failCount so the loop retries on the next tick. At the
                // second consecutive failure failCount goes back to 0, so retries wait for the
                // next timed send.
                resaveFailed(jsonArray,channel_type);

                failCount++;
                resetTickCount();

                if ( failCount >= 2) {
                    failCount = 0;
                }
            }
        } catch (Exception e) {
            Logger.error("sendReport error: " + e.getMessage());
        }
    }

    /**
     * Asks the database for the channel's rows with the batch limit. It collects one event per row
     * and records each row's id in pendingIds. It returns null when there are no rows or on any
     * error.
     */
    private JSONArray loadPendingFromDb(int channel_type) {
        pendingIds.clear();

        try {
            // 从数据库加载内容
            JSONArray dbDataArr = EventDatabase.getInstance().queryEvents(
                    "0, " + ReportController.getBatchLimit(),
                    channel_type,
                    false);

            if (dbDataArr == null) {
                return null;
            }

            int len = dbDataArr.length();
            if (len <= 0) {
                return (null);
            }
            JSONArray allArray = new JSONArray();

            for (int i = 0; i < len; i++) {
                JSONObject dbObj = dbDataArr.getJSONObject(i);


                if (dbObj == null) {
                    continue;
                }

                int id = dbObj.getInt("id");
                String eventData = dbObj.getString("data");
                int channel = dbObj.getInt("channel_type");
                JSONObject eventObj = new JSONObject(eventData);
                eventObj.put("channel_type",channel);
                JSONArray messages = eventObj.getJSONArray("messages"); //取到全部的日志
                // Rows written by report and resaveFailed hold exactly one event, so index 0 is
                // the whole row.
                allArray.put(messages.getJSONObject(0));            //取第0个日志，插入全日志列表
                pendingIds.add(id+"");
            }
            return allArray;
        } catch (Exception e) {
            Logger.error("getDataFromDB error: "+e.getMessage());
        }

        return null;
    }

    private void resetTickCount() {
        tickCount = 1;
    }

    @Override
    public final void pause() {
        paused = true;
    }

    /**
     * Resetting the tick count puts the next timed send a full interval away. The batch is then
     * sent in flush mode, which keeps sending while rows remain.
     */
    public void flushBatch(int channel_type) {
        resetTickCount();

        sendReport(true,channel_type);
    }

    @Override
    public final void resume() {
        // Releasing only when paused stops stray permits from piling up. A permit left from a
        // pause the loop never saw only makes one later acquire return, after which the loop
        // checks paused again.
        if (paused) {
            paused = false;
            wakeSemaphore.release();
        }
    }

    @Override
    public final void run() {
        while (true) {
            // An interrupt also reaches continue, which checks paused again and waits again if it
            // is still set.
            if (paused) {
                try {
                    Logger.error("paused wait");
                    wakeSemaphore.acquire();
                    Logger.error("resumed wakeup");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // 日志发送频率 n 秒
            int flushInterval = ReportController.getFlushInterval();

            // A retry takes priority over the timed send. Example with a flush interval of 10 and
            // no failures: a batch is sent for every channel when tickCount is 10, 20, 30 and so
            // on. An interval of 0 turns timed sends off.
            if (failCount != 0 && tickCount % retryInterval == 0) {
                resetTickCount();
                for (Integer i : channelConfigs.keySet()){
                    sendReport(false,i);
                }
            } else if (flushInterval != 0 && tickCount % flushInterval == 0) {
                for (Integer i : channelConfigs.keySet()){
                    sendReport(false,i);
                }
                // cleanup runs only on timed passes, not on retries or flushes.
                EventDatabase.getInstance().cleanup();
            }

            try {
                tickCount++;
                // Each tick is one second plus the time spent sending, so an interval of n ticks
                // lasts at least n seconds.
                Thread.sleep(1000);
            } catch (InterruptedException e) { }
        }
    }
}
