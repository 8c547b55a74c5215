package com.live.voice_room.bussness.live.data

import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.live.data.bean.LiveRoomList
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Calls of the backend about live rooms. */
class LiveApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** Reports that the user left the room, with the time spent there in milliseconds. */
    fun userQuit(roomId: Long, time: Long): Observable<Any> = service().userQuit(roomId, time).toData()

    /**
     * Page [pageNum] of the live rooms of [roomType] (0 all), most popular first; [tagId] -1 is every
     * tag and [userId] -1 every owner. An empty list answers 2, a page past its end 3.
     */
    fun getLiveInfo(tagId: Int, roomType: Int, pageNum: Int, pageSize: Int, userId: Long): Observable<LiveRoomList> =
        service().getLiveInfo(tagId, roomType, pageNum, pageSize, userId).toData()

    /**
     * Enters room [roomId] with [password] (empty for an open room, or when the user is already
     * in it). [times] is 1 on a first try and 0 after paying. The envelope's subCode says how:
     * 1 entered (obj the room info as JSON), 2-4 and 6 the anchor is offline, 5 it is the user's
     * own room, 7 a paid room not paid yet (obj its price), 8 too few diamonds, 9 not allowed.
     * A wrong password is an error.
     */
    fun userEnter(roomId: Long, password: String?, times: Int): Observable<HttpResult<String?>> =
        service().userEnter(roomId, password ?: "", times)
            .map { if (it.isSuccess) it else throw HttpErrorException(it.code, it.msg) }.onMain()

    fun userEnter(roomId: Long, password: String?): Observable<HttpResult<String?>> = userEnter(roomId, password, 1)

    /** The anchor ends the live of [roomId]. */
    fun anchorFinish(roomId: Long): Observable<Any> = service().anchorFinish(roomId).toData()

    /** The guild data of guild room [roomId]. */
    fun guildRoomInfo(roomId: Long): Observable<VideoGuildRoomInfo> = service().guildRoomInfo(roomId).toData()

    private fun <T> Observable<T>.onMain(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("live/list")
        fun getLiveInfo(
            @Field("tagId") tagId: Int, @Field("roomType") roomType: Int, @Field("pageNum") pageNum: Int,
            @Field("pageSize") pageSize: Int, @Field("userId") userId: Long,
        ): Observable<HttpResult<LiveRoomList>>

        @FormUrlEncoded
        @POST("live/userQuit")
        fun userQuit(@Field("roomId") roomId: Long, @Field("time") time: Long): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("live/userEnter")
        fun userEnter(
            @Field("roomId") roomId: Long, @Field("password") password: String, @Field("times") times: Int,
        ): Observable<HttpResult<String?>>

        @FormUrlEncoded
        @POST("live/anchorFinish")
        fun anchorFinish(@Field("roomId") roomId: Long): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("live/guildRoomInfo")
        fun guildRoomInfo(@Field("roomId") roomId: Long): Observable<HttpResult<VideoGuildRoomInfo>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: LiveApi by lazy { LiveApi() }

        @JvmStatic
        fun getInstance(): LiveApi = instance
    }

    /** The guild of the session user (the anchor center's call). */
    fun my_guild(): Observable<com.live.voice_room.bussness.live.data.bean.MyGuild> = com.live.voice_room.bussness.user.anchorCenter.data.CenterApi.getInstance().myGuild()

    /** Applies to join guild [guildId] ([type] 1 join; the anchor center's call). */
    fun applyGuild(guildId: Int, type: Int): Observable<Any> = com.live.voice_room.bussness.user.anchorCenter.data.CenterApi.getInstance().applyGuild(guildId, type)

    /** The entries of the room's tools grid (Live room III). */
    val liveToolsList: Observable<List<com.live.voice_room.bussness.live.data.bean.LiveToolsItemVo>> get() = Live3Calls.liveToolsList()

    /** Sends a red packet of [type] ("1" gifts, "2" diamonds) to [userIds] in [roomId] (Live room III). */
    fun redPacket(roomId: String, userIds: String, type: String, amount: String, gifts: String): Observable<com.live.voice_room.bussness.live.features.packet.data.PacketData> = com.live.voice_room.bussness.live.features.packet.data.PacketApi.getInstance().redPacket(roomId, userIds, type, amount, gifts)
}
