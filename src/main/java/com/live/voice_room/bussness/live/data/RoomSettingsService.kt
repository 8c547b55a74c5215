/*
 * Declares the form-encoded POST calls of a room's settings, each returning an RxJava Observable
 * of the backend's HttpResult, with an implementation created by ApiClient through the companion's
 * get(). The companion also spreads an OpenRoomTypeVo into the seven convertPaidRoom fields, so a
 * screen passes one object.
 */
package com.live.voice_room.bussness.live.data

import com.hray.library.util.http.basebean.HttpResult
import com.live.voice_room.bussness.live.data.bean.LiveMicroSortList
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The backend paths of the anchor's room settings (mic queue list, auto-linker switches, paid
 * mode and price, friends invited free, heart count reset), called through [LiveApi].
 */
@JvmSuppressWildcards
interface RoomSettingsService {
    @FormUrlEncoded
    @POST("live/sort/list")
    fun voiceShangMaiList(
        @Field("roomId") roomId: String, @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int,
    ): Observable<HttpResult<LiveMicroSortList>>

    @FormUrlEncoded
    @POST("live/voiceAutoStatus")
    fun voiceAutoStatus(@Field("roomId") roomId: String): Observable<HttpResult<String>>

    /**
     * Both switches are nullable, and a null one is left out of the form. This lets a caller
     * change one switch without sending the other.
     */
    @FormUrlEncoded
    @POST("live/voiceAutoUpdateStatus")
    fun voiceAutoUpdateStatus(
        @Field("roomId") roomId: String, @Field("ladAllow") ladAllow: Int?, @Field("ladSwitch") ladSwitch: Int?,
    ): Observable<HttpResult<String>>

    /**
     * The fields mirror OpenRoomTypeVo. deductTime is the minutes per charge of paymentMode 2, and
     * freeUserKey 0 means no free friends' list.
     */
    @FormUrlEncoded
    @POST("live/convertPaidRoom")
    fun convertPaidRoom(
        @Field("roomId") roomId: Long, @Field("roomMode") roomMode: Int, @Field("password") password: String,
        @Field("paymentMode") paymentMode: Int, @Field("ticketPrice") ticketPrice: Long,
        @Field("deductTime") deductTime: Int, @Field("freeUserKey") freeUserKey: Long,
    ): Observable<HttpResult<Any>>

    @FormUrlEncoded
    @POST("live/updatePaymentConfigPrice")
    fun updatePaymentConfigPrice(@Field("roomId") roomId: Long, @Field("price") price: Long): Observable<HttpResult<Any>>

    /**
     * The form carries only the user ids as one string, with no room id.
     */
    @FormUrlEncoded
    @POST("live/inviteFreeUser")
    fun inviteFreeUser(@Field("userIds") userIds: String): Observable<HttpResult<Any>>

    @FormUrlEncoded
    @POST("live/cleanLiveHeart")
    fun cleanLiveHeart(@Field("roomId") roomId: Long): Observable<HttpResult<Any>>

    companion object {
        // Creates an implementation from ApiClient on every call, and the convertPaidRoom helper
        // below goes through it.
        fun get(): RoomSettingsService = ApiClient.getInstance().create(RoomSettingsService::class.java)

        /** The paid-mode settings of [vo] posted for room [roomId]. */
        fun convertPaidRoom(roomId: Long, vo: OpenRoomTypeVo): Observable<HttpResult<Any>> =
            get().convertPaidRoom(roomId, vo.roomMode, vo.password, vo.paymentMode, vo.ticketPrice, vo.deductTime, vo.freeUserKey)
    }
}
