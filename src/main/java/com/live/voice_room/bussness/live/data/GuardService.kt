/*
 * Retrofit calls of guards and nobles. LiveApi unwraps most of them with toData but keeps
 * joinGuard's envelope so it can read its subCode.
 */
package com.live.voice_room.bussness.live.data

import com.hray.library.util.http.basebean.HttpResult
import com.live.voice_room.bussness.live.data.bean.ListGuard
import com.live.voice_room.bussness.live.data.bean.Noble
import com.live.voice_room.bussness.live.data.bean.PriceGuard
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The backend paths of the room's guards and nobles, called through [LiveApi]. */
@JvmSuppressWildcards
interface GuardService {
    @POST("guardian/price")
    fun priceGuard(): Observable<HttpResult<List<PriceGuard>>>

    /**
     * obj is JoinGuard JSON; subCode 1 means bought, 3 too few diamonds, and 4 refused, with the
     * reason in msg.
     */
    @FormUrlEncoded
    @POST("guardian/join")
    fun joinGuard(@Field("roomId") roomId: Long, @Field("priceId") priceId: Int): Observable<HttpResult<String?>>

    /**
     * This page and the nobles' page answer code 2 when there is no one and 3 past the last page,
     * per LiveApi.
     */
    @FormUrlEncoded
    @POST("guardian/list")
    fun listGuard(
        @Field("roomId") roomId: Long, @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int,
    ): Observable<HttpResult<ListGuard>>

    @FormUrlEncoded
    @POST("noble/room/list")
    fun nobleRoomList(
        @Field("roomId") roomId: Long, @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int,
    ): Observable<HttpResult<Noble>>

    companion object {
        fun get(): GuardService = ApiClient.getInstance().create(GuardService::class.java)
    }
}
