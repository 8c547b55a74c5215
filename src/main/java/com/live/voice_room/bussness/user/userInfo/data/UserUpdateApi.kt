package com.live.voice_room.bussness.user.userInfo.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Changes to the user's profile. */
class UserUpdateApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** Sets the sex chosen after the first login; returns headimgUrl and promoterBindStatus. */
    fun updateUserInfoSex(uid: Long, fields: Map<String, String>): Observable<Any> =
        service().updateUserInfo(uid, fields).toData()

    /** Saves the edited profile fields (nickname, sex, birthday, age, constellation, emotionStatus, jobs, personalSign, headimgUrl). */
    fun updateUserInfo(uid: Long, fields: Map<String, String>): Observable<Any> =
        service().updateUserInfo(uid, fields).toData()

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("user/update")
        fun updateUserInfo(@Field("uid") uid: Long, @FieldMap fields: Map<String, String>): Observable<HttpResult<Any>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: UserUpdateApi by lazy { UserUpdateApi() }

        @JvmStatic
        fun getInstance(): UserUpdateApi = instance
    }
}
