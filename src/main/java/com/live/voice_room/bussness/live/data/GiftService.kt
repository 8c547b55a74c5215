/*
 * Retrofit calls of the gift panel. Each posts form fields and yields the envelope, which LiveApi
 * either unwraps with toData or, for handsel, keeps whole so the caller can read subCode and the
 * JSON in obj.
 */
package com.live.voice_room.bussness.live.data

import com.hray.library.util.http.basebean.HttpResult
import com.live.voice_room.bussness.live.data.bean.GiftInfo
import com.live.voice_room.bussness.live.data.bean.PackageInfo
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The backend paths of the gift panel (gifts, backpack, sending, mystery man), called through [LiveApi]. */
@JvmSuppressWildcards
interface GiftService {
    @FormUrlEncoded
    @POST("gift/list")
    fun gifts(@Field("type") type: Int): Observable<HttpResult<List<GiftInfo>>>

    @FormUrlEncoded
    @POST("gift/packageList")
    fun packageList(@Field("type") type: Int): Observable<HttpResult<List<PackageInfo>>>

    /**
     * LiveApi sends source "0" for diamond gifts and passes the caller's value (backpack "1")
     * through giftHandsel2. userIds is comma separated, and obj is SendGiftInfo JSON when the gift
     * is sent.
     */
    @FormUrlEncoded
    @POST("gift/handsel")
    fun handsel(
        @Field("userIds") userIds: String, @Field("giftId") giftId: Int, @Field("giftNum") giftNum: Int,
        @Field("roomId") roomId: Long, @Field("batterEffect") batterEffect: Int, @Field("baseNum") baseNum: Int,
        @Field("pkStatus") pkStatus: Int, @Field("batterId") batterId: String, @Field("wholeWheatMark") wholeWheat: String,
        @Field("syncStatus") sync: String, @Field("mysteryFlag") mysteryFlag: Int, @Field("source") source: String,
    ): Observable<HttpResult<String?>>

    @FormUrlEncoded
    @POST("gift/useNobleCard")
    fun useNobleCard(@Field("giftId") giftId: Int): Observable<HttpResult<Any>>

    /**
     * The answer carries no data of use: success means the mystery man may be turned on, and an
     * error says why not.
     */
    @FormUrlEncoded
    @POST("gift/checkMysteryMan")
    fun checkOpenMysteryMan(@Field("roomId") roomId: Long): Observable<HttpResult<Any>>

    /**
     * Answers the seated users as a mutable list, by seat.
     */
    @FormUrlEncoded
    @POST("lianmai/voice/list")
    fun voiceLianMaiList(@Field("roomId") roomId: String): Observable<HttpResult<MutableList<com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean>>>

    companion object {
        fun get(): GiftService = ApiClient.getInstance().create(GiftService::class.java)
    }
}
