/*
 * Foreground service that keeps a notification up during a live room, started and stopped through
 * its companion functions. startService skips the start when the running flag is set or
 * ServiceHelper already reports the service as running. stopService clears the flag and stops the
 * service unconditionally. On creation the service builds one notification and promotes itself to
 * the foreground with it. A tap on the notification opens LiveNewActivity if it is on the activity
 * stack and MainActivity otherwise, and the text depends on whether LiveRoomManager reports the
 * user as anchor.
 */
package com.live.voice_room.bussness.live

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import com.fengyou.books.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.main.view.activity.MainActivity
import h5.ServiceHelper
import stack.ActivityStack
import util.Logger

/***
 * 前台服务
 * @see LiveRoomManager
 */
class LiveFrontService : Service() {

    companion object {
        /**
         * Set before the start request, so a second call made before the service shows up as
         * running is ignored.
         */
        private var running = false

        fun startService() {
            if (!running && !ServiceHelper.isServiceRunning(LiveFrontService::class.java)) {
                running = true
                Logger.info("LiveFrontService startService")
                ServiceHelper.startService(LiveFrontService::class.java)
            }
        }

        fun stopService() {
            running = false
            Logger.info("LiveFrontService stopService")
            ServiceHelper.stopService(LiveFrontService::class.java)
        }

        /** The same as [startService]. */
        fun start() = startService()

        /** The same as [stopService]. */
        fun stop() = stopService()
    }

    override fun onCreate() {
        super.onCreate()
        showForegroundNotification()
    }

    fun showForegroundNotification() {
        val notification: Notification?
        var intent: Intent? = null
        // The tap target is chosen when this method runs, from the activities on the stack at that
        // moment.
        if (ActivityStack.getInstance().hasActivity(LiveNewActivity::class.java)) {
            intent = Intent(this, LiveNewActivity::class.java)
            intent.putExtra("isFrontService", true)
        } else {
            intent = Intent(this, MainActivity::class.java)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require a channel; creating a channel with the same id on a
            // later start keeps the existing one.
            val channel = NotificationChannel(
                "important", "Important",
                NotificationManager.IMPORTANCE_LOW
            )
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                channel
            )
            val pendingIntent = PendingIntent.getActivity(
                this, 0,
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            notification = Notification.Builder(this, "important")
                .setContentTitle(getString(R.string.app_name))
                .setContentText(
                    if (LiveRoomManager.getInstance().isAnchor) getString(R.string.liveing)
                    else getString(R.string.audience_liveing)
                )
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.app_icon_round)
                .setContentIntent(pendingIntent)
                .build()
        } else {
            val pendingIntent = PendingIntent.getActivity(
                this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT
            )
            notification = Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(
                    if (LiveRoomManager.getInstance().isAnchor) getString(R.string.liveing)
                    else getString(R.string.audience_liveing)
                )
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.app_icon_round)
                .setContentIntent(pendingIntent)
                .build()
        }

        // Any exception thrown by startForeground is caught and dropped, so onCreate completes
        // even when the promotion fails.
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android Q the service declares both the media playback and microphone
                // foreground types; notification id 1 is used on every version.
                startForeground(
                    1,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK or
                            ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                )
            } else {
                startForeground(1, notification)
            }
        }
    }

    /**
     * Returns null, so the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }
}
