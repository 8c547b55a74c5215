package download

import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/** Downloads a file to a folder, telling the progress; runs on the caller's thread. */
class FileDownloader private constructor() {

    interface DownloadListener {
        fun onSuccess(file: File)
        fun onProgress(progress: Int)
        fun onFailure(e: Exception?)
    }

    private val client = OkHttpClient()

    /** Downloads [url] to [dir]/[fileName]. */
    fun download(url: String, dir: String, fileName: String, listener: DownloadListener) {
        try {
            val folder = File(dir)
            if (!folder.exists()) folder.mkdirs()
            val target = File(folder, fileName)
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body
                if (!response.isSuccessful || body == null) throw java.io.IOException("HTTP ${response.code}")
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
            listener.onFailure(e)
        }
    }

    companion object {
        private val downloader = FileDownloader()

        @JvmStatic
        fun getInstance(): FileDownloader = downloader
    }
}
