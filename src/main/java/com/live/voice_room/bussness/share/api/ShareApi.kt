/*
 * Wraps the backend's share endpoint behind a lazily built singleton: each call gets the Retrofit
 * service from ApiClient, posts the room id as a form field, unwraps the HttpResult with toData
 * and returns the JSON body as text.
 */
package com.live.voice_room.bussness.share.api

import com.alibaba.fastjson.JSONObject
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Share calls of the backend. */
class ShareApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** The share link of room [roomId], as JSON with `shareURL`. */
    fun getShareURL(roomId: String): Observable<String> = service().shareUrl(roomId).toData().map { it.toJSONString() }

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("share/getShareURL")
        fun shareUrl(@Field("roomId") roomId: String): Observable<HttpResult<JSONObject>>
    }

    companion object {
        /**
         * Without this JvmName, the property getter would also be named getInstance on the JVM and
         * clash with the static method below.
         */
        @get:JvmName("instance")
        val instance: ShareApi by lazy { ShareApi() }

        @JvmStatic
        fun getInstance(): ShareApi = instance
    }
}
