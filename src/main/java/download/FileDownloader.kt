package download

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Downloads a file over HTTP into a folder, on the calling thread (callers run it on their own
 * pool), reporting progress in percent and the saved file or the failure.
 */
class FileDownloader private constructor() {

    /** What a download reports. */
    interface DownloadListener {
        fun onSuccess(file: File)
        fun onProgress(progress: Int)
        fun onFailure(e: Exception?)
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /** Saves [url] as [dir]/[fileName]; a part file is renamed once the whole body has arrived. */
    fun download(url: String, dir: String, fileName: String, listener: DownloadListener?) {
        val target = File(dir, fileName)
        val part = File(dir, "$fileName.part")
        try {
            File(dir).mkdirs()
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) throw java.io.IOException("HTTP ${response.code} for $url")
                val total = body.contentLength()
                var done = 0L
                var lastPercent = -1
                body.byteStream().use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            val percent = if (total > 0) (done * 100 / total).toInt() else 0
                            if (percent != lastPercent) {
                                lastPercent = percent
                                listener?.onProgress(percent)
                            }
                        }
                    }
                }
            }
            target.delete()
            if (!part.renameTo(target)) throw java.io.IOException("Cannot save $target")
            listener?.onSuccess(target)
        } catch (e: Exception) {
            part.delete()
            listener?.onFailure(e)
        }
    }

    companion object {
        private val instance = FileDownloader()

        @JvmStatic
        fun getInstance(): FileDownloader = instance
    }
}
