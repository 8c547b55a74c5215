package com.live.voice_room.bussness.juvenile.data.api

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeBean
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Juvenile mode calls of the backend: the mode, its 4-digit password and the SMS recovery. */
class JuvenileApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** Turns the mode on (1) or off (2). */
    fun updateJuvenileMode(status: Int): Observable<JuvenileModeBean> = service().updateMode(status).toData()

    /** Checks the password; a wrong one fails. */
    fun checkPwd(password: String): Observable<Any> = service().checkPwd(password).toData()

    /** Type 1 sets [first] confirmed by [second]; type 2 replaces the old password [first] by [second]. */
    fun updatePwd(type: Int, first: String, second: String): Observable<JuvenileModeBean> =
        service().updatePwd(type, first, second).toData()

    /** Sends an SMS code to the account's phone. */
    fun sendCode(phone: String): Observable<Any> = service().sendCode(phone).toData()

    /** Checks the SMS code; once accepted the password may be set again (type 1). */
    fun checkCode(phone: String, code: String): Observable<Any> = service().checkCode(phone, code).toData()

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("juvenile/updateMode")
        fun updateMode(@Field("status") status: Int): Observable<HttpResult<JuvenileModeBean>>

        @FormUrlEncoded
        @POST("juvenile/checkPwd")
        fun checkPwd(@Field("password") password: String): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("juvenile/updatePwd")
        fun updatePwd(
            @Field("type") type: Int, @Field("password") first: String, @Field("newPassword") second: String
        ): Observable<HttpResult<JuvenileModeBean>>

        @FormUrlEncoded
        @POST("juvenile/sendCode")
        fun sendCode(@Field("phone") phone: String): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("juvenile/checkCode")
        fun checkCode(@Field("phone") phone: String, @Field("code") code: String): Observable<HttpResult<Any>>
    }

    companion object {
        private val api = JuvenileApi()

        @JvmStatic
        fun getInstance(): JuvenileApi = api
    }
}
