/*
 * A foreground service whose binder drives two CountDownTimers for the play-time limit on minors.
 * startHeartbeatCountDownTimer stores the pass id, reads the cached access token, and fetches
 * minor info at once. The heartbeat timer then restarts itself from its own onFinish, so minor
 * info is fetched again every five minutes. Each successful fetch converts the remaining seconds
 * to milliseconds and, for a minor with time left, restarts the minor timer. When that timer ends
 * it either sets a flag (app in background) or opens the limit page, then stops the heartbeat;
 * onDestroy cancels both timers.
 */
package com.zaldetra.funnysdk.utils

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.text.format.DateUtils
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.zaldetra.funnysdk.api.FunnyApiClient
import com.zaldetra.funnysdk.auth.internal.FunnyApi
import com.zaldetra.funnysdk.auth.internal.FunnyLoginManager
import com.zaldetra.funnysdk.auth.modules.FunnyChannelManager
import com.zaldetra.funnysdk.internal.AccessTokenCache
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @Desc: 防沉迷的定期刷新未成年人信息的计时器服务
 */
@RequiresApi(Build.VERSION_CODES.M)
class FunnyTimerService : Service() {

    /**
     * The repeating five-minute heartbeat; it is null when not running.
     */
    var heartCountDownTimer: CountDownTimer? = null
    /**
     * Held in milliseconds, so a response of 90 seconds is stored as 90000.
     */
    var remainTime = 0      //剩余可玩时长
    /**
     * Set from the latest successful response; the minor countdown starts only when it is true.
     */
    var minorFlag = false
    private var minorCountDownTimer: CountDownTimer? = null
    var accessTokenCache: AccessTokenCache? = null
    private lateinit var funnyApiClient: FunnyApiClient

    /**
     * A single binder instance, returned by onBind to every client.
     */
    val bind = TimerBind()

    inner class TimerBind : Binder() {
        // Filled from the cached token in startHeartbeatCountDownTimer and left unchanged when no
        // token is cached.
        var accessToken = ""

        /**
         * 刷新未成年人的信息
         */
        @OptIn(DelicateCoroutinesApi::class)
        fun refreshMinorInfo(passId: String) {
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    val response = FunnyApi.getMinorInfo()
                    // A null response is dropped, and neither the fields nor the timers change.
                    if (response != null) {
                        // CountDownTimer creates a Handler on the constructing thread, which needs
                        // a Looper, so the fields are set and the timer is built on Main, not IO.
                        withContext(Dispatchers.Main) {
                            if (response.isSuccess) {
                                //重新赋值计数器
                                remainTime = response.responseData.remainTime * 1000
                                minorFlag = response.responseData.minorFlag

                                // For an adult or a minor with zero time, any minor timer already
                                // running is left as it is.
                                if (minorFlag && remainTime > 0) {
                                    //启动计时器计时
                                    startMinorCountDownTimer(remainTime.toLong())
                                }
                            } else {
                                FunnyLoginManager.returnErrorLoginResult(response.errorData)
                            }
                        }
                    }
                }
            }
        }

        /**
         * 启动未成年人剩余时长的倒计时
         */
        fun startMinorCountDownTimer(remain: Long) {
            // Cancelling first keeps at most one minor countdown, and each refresh restarts it
            // from the new remaining time.
            cancelMinorCountTimer()
            minorCountDownTimer = object : CountDownTimer(remain, 1000) {
                // There is no per-second work; only onFinish matters.
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    // In the background the end is only recorded as a flag, while in the
                    // foreground the limit page opens at once.
                    if (!FunnyActivityLifecycleCallback.isForeground) {
                        FunnyChannelManager.setRemainTimeEnd(true)
                    } else {
                        FunnyLoginManager.callMinorLimitsPage()
                    }
                    // Stopping the heartbeat ends further refreshes until
                    // startHeartbeatCountDownTimer is called again.
                    cancelHeartCountTimer()
                }
            }
            minorCountDownTimer?.start()
        }

        /**
         * 取消心跳计时器
         */
        fun cancelHeartCountTimer() {
            if (heartCountDownTimer != null) {
                heartCountDownTimer!!.cancel()
                heartCountDownTimer = null
            }
        }

        /**
         * 取消计数器
         */
        fun cancelMinorCountTimer() {
            if (minorCountDownTimer != null) {
                minorCountDownTimer!!.cancel()
                minorCountDownTimer = null
            }
        }

        /**
         * 启动定时刷新未成年人信息
         */
        fun startHeartbeatCountDownTimer(activity: Activity, passId: String) {
            // The old heartbeat is cancelled before the first refresh and before the new timer is
            // built, so two heartbeats never run together.
            FunnyChannelManager.setPassId(passId)
            cancelHeartCountTimer()
            accessTokenCache = AccessTokenCache(activity, FunnyChannelManager.getFunnyAppId())
            val accessToken = accessTokenCache?.getAccessToken()
            if (accessToken != null) {
                this.accessToken = accessToken.getAccessToken()
            }
            refreshMinorInfo(passId)
            // Five minutes (300000 ms) with a 1 s tick; onFinish refreshes and restarts this same
            // timer, which gives a repeating poll.
            heartCountDownTimer = object : CountDownTimer(DateUtils.MINUTE_IN_MILLIS * 5, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    // The cache is rebuilt only if one exists, and the accessToken string is not
                    // read again here.
                    if (accessTokenCache != null) {
                        accessTokenCache = AccessTokenCache(activity, FunnyChannelManager.getFunnyAppId())
                    }
                    refreshMinorInfo(passId)
                    heartCountDownTimer!!.start()
                }
            }
            if (heartCountDownTimer != null) {
                heartCountDownTimer!!.start()
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return bind
    }

    override fun onCreate() {
        super.onCreate()
        // 创建前台服务
        startForeground()
    }

    /**
     * START_STICKY_COMPATIBILITY asks the system to recreate the service after it is killed,
     * without promising that onStartCommand is called again.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        return START_STICKY_COMPATIBILITY
    }

    /**
     * Both timers are cancelled so that neither fires after the service is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        bind.cancelHeartCountTimer()
        bind.cancelMinorCountTimer()
        stopSelf()
    }

    /**
     * Called from onCreate, so the service enters the foreground as soon as it exists.
     */
    private fun startForeground() {
        // Notification channels exist only from API 26, so no channel is created on older
        // versions.
        val channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel("example.foreground", "ForegroundService")
            } else {
                ""
            }
        val builder = NotificationCompat.Builder(this, channelId)
        builder.setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(Notification.CATEGORY_SERVICE)
        // A foreground notification id must not be 0.
        startForeground(1, builder.build())
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        // IMPORTANCE_NONE gives the channel the lowest importance.
        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_NONE
        )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        // Calling this on every onCreate is allowed, because creating a channel with an existing
        // id keeps a single channel.
        val service = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }
}
