/*
 * Downloads the app's asset packs on one background thread and reports each step to its listeners
 * on the main thread. startDownload marks the state as downloading, then queues download on the
 * executor. download asks `asset/list` for the packs and fetches each pack that is missing or has
 * the wrong size into `files/assets`. After each pack it calls report, which updates the volatile
 * fields the getters read and posts the same values to every listener.
 */
package app.live.callback

import android.os.Handler
import android.os.Looper
import com.alibaba.fastjson.JSON
import gk.ApiClient
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import com.live.voice_room.app.App
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Downloads the app's asset packs (animations, effects) from the backend: asks `asset/list` for
 * the packs, fetches each into the app's files, and tells its listeners the state (1 done, 2
 * failed, 3 downloading) with the progress (0..1), the bytes so far and the packs done of all.
 */
class DownloadManager private constructor() {

    /** Hears the download's state; the names differ by caller, so both are offered. */
    interface DownloadListener {
        /**
         * The empty default bodies let a listener override only the one callback it uses.
         */
        fun onStateChanged(state: Int, progress: Float, soFarByte: Long, currentCount: Int, totalCount: Int) {}

        /**
         * report passes the count of finished packs as downloadedSize and 0 as downloadSpeed.
         */
        fun onStatusChanged(downloadStatus: Int, progress: Float, totalSize: Long, downloadedSize: Int, downloadSpeed: Int) {}
    }

    /** Holds the one manager. */
    object DownloadManagerHolder {
        private val instance = DownloadManager()

        @JvmStatic
        fun getInstance(): DownloadManager = instance
    }

    /**
     * A copy-on-write list lets listeners be added or removed while report iterates it on the main
     * thread.
     */
    private val listeners = CopyOnWriteArrayList<DownloadListener>()
    /**
     * One thread runs downloads one after another, and as a daemon it does not hold the process
     * open.
     */
    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, "asset-download").apply { isDaemon = true } }

    /**
     * These fields are written by the download thread and read by the getters on other threads.
     */
    @Volatile
    private var state = 0

    @Volatile
    private var progress = 0f

    @Volatile
    private var finished = 0

    @Volatile
    private var total = 0

    fun addListener(listener: DownloadListener) {
        listeners += listener
    }

    fun removeListener(listener: DownloadListener) {
        listeners -= listener
    }

    fun currentState(): Int = state

    fun currentProgress(): Float = progress

    fun finishedCount(): Int = finished

    fun totalCount(): Int = total

    /** Starts the download unless one is running; packs already fetched are skipped. */
    @Synchronized
    fun startDownload() {
        // Because the state becomes downloading before the task runs, a second call returns here.
        if (state == STATE_DOWNLOADING) return
        report(STATE_DOWNLOADING, 0f, 0)
        executor.execute { download() }
    }

    private fun download() {
        try {
            val client = OkHttpClient()
            val base = ApiClient.baseUrl()
            val listBody = client.newCall(Request.Builder().url(base + "asset/list").post(FormBody.Builder().build()).build())
                .execute().use { it.body?.string() ?: "" }
            val envelope = JSON.parseObject(listBody)
            // Any code other than 1 fails the whole run, with the server's message.
            if (envelope.getIntValue("code") != 1) throw IllegalStateException(envelope.getString("msg"))
            val packs = envelope.getJSONArray("obj")
            val dir = File(App.context.filesDir, "assets").apply { mkdirs() }
            total = packs.size
            finished = 0
            var soFar = 0L
            for (i in 0 until packs.size) {
                val pack = packs.getJSONObject(i)
                val file = File(dir, pack.getString("name"))
                // A file that already exists with the listed size is kept, so a retry fetches only
                // what is missing.
                if (!file.exists() || file.length() != pack.getLongValue("size")) {
                    val bytes = client.newCall(Request.Builder().url(pack.getString("url")).build()).execute().use { response ->
                        if (!response.isSuccessful) throw IllegalStateException("HTTP ${response.code}")
                        response.body!!.bytes()
                    }
                    file.writeBytes(bytes)
                }
                soFar += file.length()
                finished = i + 1
                // With 4 packs, finishing the second reports 2 / 4 = 0.5.
                report(STATE_DOWNLOADING, finished.toFloat() / total, soFar)
            }
            // An empty list skips the loop and reports done at 1f, so there is no division by
            // zero.
            report(STATE_DONE, 1f, soFar)
        } catch (e: Exception) {
            // A failure keeps the last progress and reports 0 bytes, and a later startDownload can
            // run again.
            report(STATE_FAILED, progress, 0)
        }
    }

    private fun report(newState: Int, newProgress: Float, soFar: Long) {
        state = newState
        progress = newProgress
        // Listeners are always called on the main thread, whatever thread reported.
        Handler(Looper.getMainLooper()).post {
            listeners.forEach {
                it.onStateChanged(newState, newProgress, soFar, finished, total)
                it.onStatusChanged(newState, newProgress, soFar, finished, 0)
            }
        }
    }

    companion object {
        const val STATE_DONE = 1
        const val STATE_FAILED = 2
        const val STATE_DOWNLOADING = 3

        @JvmStatic
        fun getInstance(): DownloadManager = DownloadManagerHolder.getInstance()
    }
}
