package com.live.voice_room.bussness.user.anchorCenter.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.live.data.bean.MyGuild
import com.live.voice_room.bussness.user.anchorCenter.data.bean.ChangeDiamondVo
import com.live.voice_room.bussness.user.anchorCenter.data.bean.Count
import com.live.voice_room.bussness.user.anchorCenter.data.bean.ExchangeDetailsBean
import com.live.voice_room.bussness.user.anchorCenter.data.bean.GuildRank
import com.live.voice_room.bussness.user.anchorCenter.data.bean.IncomeDetail
import com.live.voice_room.main.data.bean.AnchorList
import com.live.voice_room.main.data.bean.GuildDetail
import com.live.voice_room.main.data.bean.RoomList
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The anchor center's calls: income, exchanges and guilds. */
class CenterApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** The session user's income summary. */
    fun income_my_count(): Observable<Count> = service().incomeCount().toData()

    /**
     * Page [pageNum] of the income records from [startDate] to [endDate] ("yyyy-MM-dd", the end may
     * carry a time; empty = no bound) of [incomeType] ("0" all). An empty list answers 2.
     */
    fun income_list(startDate: String?, endDate: String?, pageNum: Int, pageSize: Int, incomeType: String?): Observable<IncomeDetail> =
        service().incomeList(startDate.orEmpty(), endDate.orEmpty(), pageNum, pageSize, incomeType ?: "0").toData()

    /** Page [pageNum] of the exchanges from [startDate] to [endDate] (whole days). An empty list answers 2. */
    fun getDiamondExchangeList(startDate: String?, endDate: String?, pageNum: Int, pageSize: Int): Observable<ExchangeDetailsBean> =
        service().exchangeList(startDate.orEmpty(), endDate.orEmpty(), pageNum, pageSize).toData()

    /** Exchanges [amount] of the withdrawable income for diamonds. */
    fun changeDiamond(amount: String): Observable<ChangeDiamondVo> = service().changeDiamond(amount).toData()

    /** The top of guild [guildId]'s rank of today: [type] 1 anchors, 2 users. */
    fun guild_rank(guildId: Int, userId: Long, type: Int): Observable<GuildRank> =
        service().guildRank(guildId, userId, type).toData()

    /** The guild of the session user. */
    fun myGuild(): Observable<MyGuild> = service().myGuild().toData()

    /** Applies to join guild [guildId] ([type] 1 join). */
    fun applyGuild(guildId: Int, type: Int): Observable<Any> = service().applyGuild(guildId, type).toData()

    /** Guild [guildId] with the user's join status. */
    fun guildDetail(guildId: Int): Observable<GuildDetail> = service().guildDetail(guildId).toData()

    /** Page [pageNum] of guild [guildId]'s anchors, live ones first. */
    fun guildAnchors(guildId: Int, pageNum: Int): Observable<AnchorList> = service().guildAnchors(guildId, pageNum, 20).toData()

    /** Page [pageNum] of guild [guildId]'s rooms, live ones first. */
    fun guildRooms(guildId: Int, pageNum: Int): Observable<RoomList> = service().guildRooms(guildId, pageNum, 20).toData()

    @JvmSuppressWildcards
    interface Service {
        @POST("center/income/count")
        fun incomeCount(): Observable<HttpResult<Count>>

        @FormUrlEncoded
        @POST("center/income/list")
        fun incomeList(
            @Field("startDate") startDate: String, @Field("endDate") endDate: String, @Field("pageNum") pageNum: Int,
            @Field("pageSize") pageSize: Int, @Field("incomeType") incomeType: String,
        ): Observable<HttpResult<IncomeDetail>>

        @FormUrlEncoded
        @POST("center/exchange/list")
        fun exchangeList(
            @Field("startDate") startDate: String, @Field("endDate") endDate: String, @Field("pageNum") pageNum: Int,
            @Field("pageSize") pageSize: Int,
        ): Observable<HttpResult<ExchangeDetailsBean>>

        @FormUrlEncoded
        @POST("center/exchange/diamond")
        fun changeDiamond(@Field("amount") amount: String): Observable<HttpResult<ChangeDiamondVo>>

        @FormUrlEncoded
        @POST("guild/rank")
        fun guildRank(@Field("guildId") guildId: Int, @Field("userId") userId: Long, @Field("type") type: Int): Observable<HttpResult<GuildRank>>

        @POST("guild/my")
        fun myGuild(): Observable<HttpResult<MyGuild>>

        @FormUrlEncoded
        @POST("guild/apply")
        fun applyGuild(@Field("guildId") guildId: Int, @Field("type") type: Int): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("guild/detail")
        fun guildDetail(@Field("guildId") guildId: Int): Observable<HttpResult<GuildDetail>>

        @FormUrlEncoded
        @POST("guild/anchors")
        fun guildAnchors(@Field("guildId") guildId: Int, @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int): Observable<HttpResult<AnchorList>>

        @FormUrlEncoded
        @POST("guild/rooms")
        fun guildRooms(@Field("guildId") guildId: Int, @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int): Observable<HttpResult<RoomList>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: CenterApi by lazy { CenterApi() }

        @JvmStatic
        fun getInstance(): CenterApi = instance
    }

    /** Page [pageNo] (20 rows) of guild [guildId]'s rank of today: [type] 1 anchors, 2 users. */
    fun guild_rank(guildId: Int, userId: Long?, type: Int, pageNo: Int): Observable<GuildRank> =
        com.live.voice_room.bussness.live.data.CardService.get().guildRankPage(guildId, type, pageNo, 20).toData().map { it.apply { this.pageNo = pageNo } }
}
