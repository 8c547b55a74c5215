package com.live.voice_room.bussness.user.userInfo.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Uploaded pictures handed to the backend for review. */
class UserUploadPhotoApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /**
     * Sends the uploaded [imgUrl] as the cover of the user's room of [attribution] for review;
     * [type] 2 is a room cover. Error sub-code 3: the user must verify their identity first.
     */
    fun uploadCoverToServer(imgUrl: String, type: Int, attribution: Int): Observable<Any> =
        service().uploadCover(imgUrl, type, attribution).toData()

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("user/uploadCover")
        fun uploadCover(@Field("imgUrl") imgUrl: String, @Field("type") type: Int, @Field("attribution") attribution: Int): Observable<HttpResult<Any>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: UserUploadPhotoApi by lazy { UserUploadPhotoApi() }

        @JvmStatic
        fun getInstance(): UserUploadPhotoApi = instance
    }
}
