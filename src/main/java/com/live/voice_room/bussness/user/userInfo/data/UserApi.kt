package com.live.voice_room.bussness.user.userInfo.data

import com.alibaba.fastjson.JSON
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.user.userInfo.data.bean.AttentionListResult
import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
import com.live.voice_room.bussness.user.userInfo.data.bean.GiftWall
import com.live.voice_room.bussness.user.userInfo.data.bean.GiftWallRank
import com.live.voice_room.bussness.user.userInfo.data.bean.UserGiveGiftStatus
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

    /** Binds the phone verified by its SMS code; returns the binding: bindType, otherId, otherType. */
    fun bingPhone(phone: String, area: String, code: String): Observable<Any> =
        service().bindPhone(phone, area, code).toData()

    /** Binds the user to the promoter whose invitation code this is. */
    fun bindPromoterCode(code: String): Observable<Any> = service().bindPromoterCode(code).toData()

    /**
     * The profile of [userId]; [withFollow] adds whether the signed-in user follows them, [withCount]
     * the follow and fan totals, [withRoom] their room.
     */
    fun getUserInfo(userId: Long, withFollow: Boolean, withCount: Int, withRoom: Int): Observable<UserInfo> =
        service().getUserInfo(userId, if (withFollow) 1 else 0, withCount, withRoom).toData()

    /** The signed-in user follows [userId]. */
    fun addAttention(userId: Long): Observable<Any> = service().addAttention(userId).toData()

    /** The signed-in user stops following [userId]. */
    fun cancelAttention(userId: Long): Observable<Any> = service().cancelAttention(userId).toData()

    /** Reports [userId]; [type] 2 also blocks them. */
    fun userReport(userId: Long, type: Int): Observable<Any> = service().userReport(userId, type).toData()

    /** A page of the users the signed-in user follows (code 2 none, 3 past the end). */
    fun getUserAttentionList(pageNum: Int, pageSize: Int): Observable<AttentionListResult> =
        service().attentionList(pageNum, pageSize).toData()

    /** A page of the signed-in user's fans (code 2 none, 3 past the end). */
    fun getUserFanList(pageNum: Int, pageSize: Int): Observable<AttentionListResult> =
        service().fanList(pageNum, pageSize).toData()

    /** A page of [userId]'s fans by diamonds given; [type] 0 all time, 1 day, 2 week, 3 month. */
    fun getFansRankList(userId: Long, type: Int, pageNum: Int, pageSize: Int): Observable<FansRankListResult> =
        service().fansRank(userId, type, pageNum, pageSize).toData()

    /** [userId]'s gift wall: the gifts got, with their top senders, and the ones not got yet. */
    fun getGift(userId: Long): Observable<GiftWall> = service().giftWall(userId).toData()

    /** The user's invitation code binding as JSON: `promoterBindStatus` 1 when bound. */
    fun isBindPromoterCode(): Observable<String> =
        service().isBindPromoterCode().toData().map { JSON.toJSONString(it) }

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("user/giftWall")
        fun giftWall(@Field("userId") userId: Long): Observable<HttpResult<GiftWall>>

        @FormUrlEncoded
        @POST("user/info")
        fun getUserInfo(
            @Field("userId") userId: Long, @Field("follow") follow: Int, @Field("count") count: Int,
            @Field("room") room: Int
        ): Observable<HttpResult<UserInfo>>

        @FormUrlEncoded
        @POST("user/addAttention")
        fun addAttention(@Field("userId") userId: Long): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("user/cancelAttention")
        fun cancelAttention(@Field("userId") userId: Long): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("user/report")
        fun userReport(@Field("userId") userId: Long, @Field("type") type: Int): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("user/attentionList")
        fun attentionList(@Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int): Observable<HttpResult<AttentionListResult>>

        @FormUrlEncoded
        @POST("user/fanList")
        fun fanList(@Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int): Observable<HttpResult<AttentionListResult>>

        @FormUrlEncoded
        @POST("user/fansRank")
        fun fansRank(
            @Field("userId") userId: Long, @Field("type") type: Int, @Field("pageNum") pageNum: Int,
            @Field("pageSize") pageSize: Int
        ): Observable<HttpResult<FansRankListResult>>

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

    /** The signed-in user follows [userId] from inside room [roomId]. */
    fun addAttention(userId: Long, roomId: Long): Observable<Any> = addAttention(userId)

    /** Whether the signed-in user follows [userId], as JSON with `isAttention` (1 yes). */
    fun verifyAttention(userId: Long): Observable<String> = getUserInfo(userId, true, 0, 0).map { "{\"isAttention\":${it.isAttention}}" }

    companion object {
        @get:JvmName("instance")
        val instance: UserApi by lazy { UserApi() }

        @JvmStatic
        fun getInstance(): UserApi = instance
    }

    private fun giftCalls(): GiftCalls = ApiClient.getInstance().create(GiftCalls::class.java)

    /** Page [pageNo] of the senders of gift [giftId] to [userId], with where [viewerId] stands. */
    fun getGiftRank(userId: String, giftId: String, viewerId: Long, pageNo: Int): Observable<GiftWallRank> =
        giftCalls().giftRank(userId, giftId, viewerId, pageNo).toData()

    /** The room where gift [giftId] can be sent to [userId]; 5 too few diamonds, 6 no such gift. */
    fun getUserStatus(userId: String, giftId: String): Observable<UserGiveGiftStatus> =
        giftCalls().giftStatus(userId, giftId).toData()

    @JvmSuppressWildcards
    interface GiftCalls {
        @FormUrlEncoded
        @POST("user/giftRank")
        fun giftRank(
            @Field("userId") userId: String, @Field("giftId") giftId: String, @Field("viewerId") viewerId: Long,
            @Field("pageNum") pageNum: Int,
        ): Observable<HttpResult<GiftWallRank>>

        @FormUrlEncoded
        @POST("user/giftStatus")
        fun giftStatus(@Field("userId") userId: String, @Field("giftId") giftId: String): Observable<HttpResult<UserGiveGiftStatus>>
    }

    /** The profile of [userId] without their room (see the four-argument getUserInfo). */
    fun getUserInfo(userId: Long, withFollow: Boolean, withCount: Int): Observable<UserInfo> = getUserInfo(userId, withFollow, withCount, 0)

    /** Whether the user belongs to a guild, as JSON {"isGuildPerson": 1 or 0}. */
    fun verifyGuild(): Observable<String> = com.live.voice_room.bussness.live.data.ToolsAndGuildCalls.verifyGuild()
}
