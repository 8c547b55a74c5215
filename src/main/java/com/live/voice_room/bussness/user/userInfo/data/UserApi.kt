package com.live.voice_room.bussness.user.userInfo.data

import com.alibaba.fastjson.JSON
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Calls of the backend about the signed-in user. */
class UserApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** Checks the stored token and returns the user it belongs to. */
    fun tokenVerify(): Observable<UserInfo> = service().tokenVerify().toData()

    /** Verifies the phone by its SMS code; returns the token that binds it (see LoginApi.otherBindPhone). */
    fun bingPhone(phone: String, area: String, code: String): Observable<Any> =
        service().bindPhone(phone, area, code).toData()

    /** Binds the user to the promoter whose invitation code this is. */
    fun bindPromoterCode(code: String): Observable<Any> = service().bindPromoterCode(code).toData()

    /** The user's invitation code binding as JSON: `promoterBindStatus` 1 when bound. */
    fun isBindPromoterCode(): Observable<String> =
        service().isBindPromoterCode().toData().map { JSON.toJSONString(it) }

    @JvmSuppressWildcards
    interface Service {
        @POST("user/tokenVerify")
        fun tokenVerify(): Observable<HttpResult<UserInfo>>

        @FormUrlEncoded
        @POST("user/bindPhone")
        fun bindPhone(
            @Field("phone") phone: String, @Field("area") area: String, @Field("code") code: String
        ): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("user/bindPromoterCode")
        fun bindPromoterCode(@Field("code") code: String): Observable<HttpResult<Any>>

        @POST("user/isBindPromoterCode")
        fun isBindPromoterCode(): Observable<HttpResult<Any>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: UserApi by lazy { UserApi() }

        @JvmStatic
        fun getInstance(): UserApi = instance
    }
}
