package com.live.voice_room.bussness.login.data.api

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.login.data.bean.VisitorBean
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Login, logout and password calls of the backend. */
class LoginApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** Sends an SMS code to the phone. */
    fun loginGetCode(phone: String, area: String): Observable<Any> =
        service().loginGetCode(phone, area).toData()

    fun loginForCode(phone: String, area: String, code: String, deviceId: String?): Observable<UserInfo> =
        service().loginForCode(phone, area, code, deviceId).toData()

    fun loginPassword(phone: String, area: String, password: String): Observable<UserInfo> =
        service().loginPassword(phone, area, password).toData()

    /** Sends a login code to the email address. */
    fun loginEmailGetCode(email: String): Observable<Any> = service().loginEmailGetCode(email).toData()

    fun loginEmail(email: String, code: String): Observable<UserInfo> = service().loginEmail(email, code).toData()

    /** Login by a third-party account (WeChat, QQ); a user without a phone has phone 0. */
    fun loginOther(otherId: String, type: Int, phone: String?): Observable<UserInfo> =
        service().loginOther(otherId, type, phone).toData()

    /** Binds the phone verified under [token] to the third-party account: bindType, otherId, otherType. */
    fun otherBindPhone(token: String): Observable<Any> = service().otherBindPhone(token).toData()

    /** Ends the login and returns the visitor identity to go on with. */
    fun logout(): Observable<VisitorBean> = service().logout().toData()

    /** Sets a new password; [code] is the SMS code (or sign) that verified the phone. */
    fun forgetPassword(phone: String, password: String, code: String): Observable<Any> =
        service().forgetPassword(phone, password, code).toData()

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("login/getCode")
        fun loginGetCode(@Field("phone") phone: String, @Field("area") area: String): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("login/code")
        fun loginForCode(
            @Field("phone") phone: String, @Field("area") area: String,
            @Field("code") code: String, @Field("deviceId") deviceId: String?
        ): Observable<HttpResult<UserInfo>>

        @FormUrlEncoded
        @POST("login/password")
        fun loginPassword(
            @Field("phone") phone: String, @Field("area") area: String, @Field("password") password: String
        ): Observable<HttpResult<UserInfo>>

        @FormUrlEncoded
        @POST("login/email/getCode")
        fun loginEmailGetCode(@Field("email") email: String): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("login/email")
        fun loginEmail(@Field("email") email: String, @Field("code") code: String): Observable<HttpResult<UserInfo>>

        @FormUrlEncoded
        @POST("login/other")
        fun loginOther(
            @Field("otherId") otherId: String, @Field("type") type: Int, @Field("phone") phone: String?
        ): Observable<HttpResult<UserInfo>>

        @FormUrlEncoded
        @POST("login/otherBindPhone")
        fun otherBindPhone(@Field("token") token: String): Observable<HttpResult<Any>>

        @POST("login/logout")
        fun logout(): Observable<HttpResult<VisitorBean>>

        @FormUrlEncoded
        @POST("login/forgetPassword")
        fun forgetPassword(
            @Field("phone") phone: String, @Field("password") password: String, @Field("code") code: String
        ): Observable<HttpResult<Any>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: LoginApi by lazy { LoginApi() }

        @JvmStatic
        fun getInstance(): LoginApi = instance
    }
}
