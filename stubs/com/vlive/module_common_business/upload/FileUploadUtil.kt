// Stands in for FileUploadUtil of the module com.vlive.module_common_business, which can't be
// had: it sends each file to the backend stand-in's upload path (the app.baseUrl setting) and
// answers with the URLs the server gives back, on a background thread.
package com.vlive.module_common_business.upload

import com.alibaba.fastjson.JSON
import gk.ApiClient
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

object FileUploadUtil {

    private val client by lazy { OkHttpClient() }

    /** Uploads [paths] under the server directory [dir] for [userId]; all or nothing. */
    @JvmStatic
    fun upload(paths: List<String>, dir: String, userId: Long, callback: UploadCallback) {
        Thread {
            val urls = mutableListOf<String>()
            for ((index, path) in paths.withIndex()) {
                val url = try {
                    send(File(path), dir, userId)
                } catch (e: Exception) {
                    callback.onFailure(index, e.message ?: "Upload failed")
                    return@Thread
                }
                urls += url
            }
            callback.onSuccess(urls)
        }.start()
    }

    /** Same upload for callers that take the URLs joined by commas; [type] is the kind of file. */
    @JvmStatic
    fun upload(paths: List<String>, dir: String, userId: Long, callback: FileUploadCallback, type: Int) {
        upload(paths, dir, userId, object : UploadCallback {
            override fun onSuccess(urls: List<String>) = callback.onSuccess(urls.joinToString(","))

            override fun onFailure(code: Int, message: String) = callback.onError(Exception(message))
        })
    }

    private fun send(file: File, dir: String, userId: Long): String {
        val url = "${ApiClient.baseUrl()}upload".toHttpUrl().newBuilder()
            .addQueryParameter("dir", dir)
            .addQueryParameter("name", file.name)
            .addQueryParameter("userId", userId.toString())
            .build()
        val request = Request.Builder().url(url).post(file.asRequestBody(null)).build()
        client.newCall(request).execute().use { response ->
            val body = JSON.parseObject(response.body?.string() ?: "")
            if (body?.getIntValue("code") != 1) error(body?.getString("msg") ?: "HTTP ${response.code}")
            return body.getJSONObject("obj").getString("url")
        }
    }

    /** Callback of the joined-URL upload. */
    interface FileUploadCallback {
        fun onSuccess(urlString: String)

        fun onError(e: Throwable?)
    }
}
