package app.update

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

/**
 * Downloads an update apk with the system DownloadManager into the app's download folder, and
 * reports its progress; [bytesAndStatus] reads the current state for pollers.
 */
class ApkDownloader(private val context: Context, private val listener: DownloadListener?) {

    /** What a download reports. */
    interface DownloadListener {
        fun onProgress(progress: Float)
        fun onDownloadFinished(savePath: String?)
        fun onDownloadStopped()
    }

    private val manager: DownloadManager? = context.getSystemService(DownloadManager::class.java)
    private var downloadId = -1L

    /** Where the apk is saved; empty until a download starts. */
    var savePath: String = ""
        private set

    /** Starts downloading [url] (version [version]); a missing url or no DownloadManager stops at once. */
    fun download(url: String?, version: String?) {
        if (url.isNullOrEmpty() || manager == null) {
            listener?.onDownloadStopped()
            return
        }
        downloadFinished = false
        val name = "update-${version ?: "new"}.apk"
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        savePath = File(dir, name).absolutePath
        File(savePath).delete()
        downloadId = manager.enqueue(
            DownloadManager.Request(Uri.parse(url))
                .setTitle(version)
                .setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name)
        )
    }

    /** True while a download is queued or running. */
    fun isAlive(): Boolean {
        val status = bytesAndStatus[2].toInt()
        return downloadId != -1L && status != 0 && status != DownloadManager.STATUS_SUCCESSFUL && status != DownloadManager.STATUS_FAILED
    }

    /**
     * Bytes downloaded, total bytes and the DownloadManager status. A finished download is reported
     * to the listener once.
     */
    val bytesAndStatus: LongArray
        get() {
            val result = longArrayOf(0, -1, 0)
            if (downloadId == -1L || manager == null) return result
            manager.query(DownloadManager.Query().setFilterById(downloadId))?.use { cursor ->
                if (cursor.moveToFirst()) {
                    result[0] = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    result[1] = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    result[2] = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                }
            }
            if (result[1] > 0) listener?.onProgress(result[0] / result[1].toFloat())
            if (result[2].toInt() == DownloadManager.STATUS_SUCCESSFUL && !downloadFinished) {
                downloadFinished = true
                listener?.onDownloadFinished(savePath)
            }
            return result
        }

    /** Cancels the download, if one runs. */
    fun stopDownload() {
        if (downloadId != -1L) manager?.remove(downloadId)
        downloadId = -1L
    }

    companion object {
        /** Set when a download finished, until a screen takes the apk. */
        @JvmStatic
        var downloadFinished = false
    }
}
