/*
 * Declares the rank calls as a Retrofit interface. Each method posts form fields to a path
 * relative to ApiClient's base and returns the envelope as an Observable, which LiveApi unwraps
 * with toData.
 */
package com.live.voice_room.bussness.live.data

import com.hray.library.util.http.basebean.HttpResult
import com.live.voice_room.bussness.live.data.bean.LiveRankList
import com.live.voice_room.bussness.user.anchorCenter.data.bean.GuildRank
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** The backend paths of the room's ranks, called through [LiveApi] and CenterApi. */
@JvmSuppressWildcards
interface CardService {
    /**
     * rankTypeVp picks givers (0) or receivers (1), and rankType picks the period, from 1 day to 4
     * this live, as LiveApi documents.
     */
    @FormUrlEncoded
    @POST("room/rank/list")
    fun liveRankList(
        @Field("rankTypeVp") rankTypeVp: Int, @Field("rankType") rankType: Int, @Field("roomId") roomId: Long,
        @Field("pageNum") pageNum: Int, @Field("pageSize") pageSize: Int,
    ): Observable<HttpResult<LiveRankList>>

    @FormUrlEncoded
    @POST("guild/guildRank/list")
    fun guildRankPage(
        @Field("guildId") guildId: Int, @Field("type") type: Int, @Field("pageNum") pageNum: Int,
        @Field("pageSize") pageSize: Int,
    ): Observable<HttpResult<GuildRank>>

    companion object {
        fun get(): CardService = ApiClient.getInstance().create(CardService::class.java)
    }
}
