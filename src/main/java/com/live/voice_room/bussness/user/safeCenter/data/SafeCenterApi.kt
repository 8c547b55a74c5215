package com.live.voice_room.bussness.user.safeCenter.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Account safety calls of the backend: code checks and passwords. */
class SafeCenterApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** Checks the SMS code sent to the phone, without using it up. */
    fun check_code(phone: String, isoNum: String, code: String): Observable<Any> =
        service().checkCode(phone, isoNum, code).toData()

    /** Changes the signed-in user's password; [type] "1" sets a first one, "2" changes it. */
    fun updatePwd(oldPassword: String, newPassword: String, type: String): Observable<Any> =
        service().updatePwd(oldPassword, newPassword, type).toData()

    /** Sets a new password for the phone verified by its SMS [code]. */
    fun updatePwd(phone: String?, isoNum: String?, code: String?, newPassword: String): Observable<Any> =
        service().updatePwdByCode(phone ?: "", isoNum ?: "", code ?: "", newPassword).toData()

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("safe/checkCode")
        fun checkCode(
            @Field("phone") phone: String, @Field("area") area: String, @Field("code") code: String
        ): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("safe/updatePwd")
        fun updatePwd(
            @Field("oldPassword") oldPassword: String, @Field("password") password: String,
            @Field("type") type: String
        ): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("safe/updatePwdByCode")
        fun updatePwdByCode(
            @Field("phone") phone: String, @Field("area") area: String, @Field("code") code: String,
            @Field("password") password: String
        ): Observable<HttpResult<Any>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: SafeCenterApi by lazy { SafeCenterApi() }

        @JvmStatic
        fun getInstance(): SafeCenterApi = instance
    }
}
