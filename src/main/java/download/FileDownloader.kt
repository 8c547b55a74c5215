package download

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Downloads a file over HTTP into a folder, on the calling thread, and reports progress and the
 * result to a [DownloadListener]. A partly written file is deleted on failure.
 */
class FileDownloader private constructor() {

    interface DownloadListener {
        fun onSuccess(file: File)
        fun onProgress(progress: Int)
        fun onFailure(e: Exception?)
    }

    private val client = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS).build()

    /** Saves [url] as [fileName] in the folder [dir]. */
    fun download(url: String, dir: String, fileName: String, listener: DownloadListener) {
        val target = File(dir, fileName)
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code} for $url")
                target.parentFile?.mkdirs()
                val total = body.contentLength()
                var done = 0L
                body.byteStream().use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            output.write(buffer, 0, n)
                            done += n
                            if (total > 0) listener.onProgress((done * 100 / total).toInt())
                        }
                    }
                }
            }
            listener.onSuccess(target)
        } catch (e: Exception) {
            target.delete()
            listener.onFailure(e)
        }
    }

    companion object {
        private val downloader by lazy { FileDownloader() }

        @JvmStatic
        fun getInstance(): FileDownloader = downloader
    }
}
