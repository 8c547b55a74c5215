package com.live.voice_room.bussness.live.features.joke.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeGiftBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Calls of the backend about pranks ("jokes"): the anchor's list, and sending them in a room. */
class JokeApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** The session anchor's own prank list, in its order. */
    fun jokeList(): Observable<List<JokeItemBean>> = service().jokeList().toData()

    fun jokeAdd(giftId: String, themeContent: String?, giftQuantity: String): Observable<Any> =
        service().jokeAdd(giftId, themeContent ?: "", giftQuantity).toData()

    fun jokeUpdate(id: String, giftId: String, themeContent: String?, giftQuantity: String): Observable<Any> =
        service().jokeUpdate(id, giftId, themeContent ?: "", giftQuantity).toData()

    fun jokeDel(id: String): Observable<Any> = service().jokeDel(id).toData()

    /** [status] 1 shows the prank again, 2 blocks it. */
    fun jokeShield(id: Long, status: Int): Observable<Any> = service().jokeShield(id, status).toData()

    /** Moves prank [id] before the one now at index [seq] (the list's length moves it last). */
    fun jokeUpdateSeq(id: String, seq: String): Observable<Any> = service().jokeUpdateSeq(id, seq).toData()

    /** Gifts of [type] 1 pranks, 2 saves; null both. */
    fun jokeGiftList(type: Int?): Observable<List<JokeGiftBean>> = service().jokeGiftList(type?.toString() ?: "").toData()

    /** The shown pranks of each user on mic in room [roomId]. */
    fun jokeRoomList(roomId: Long): Observable<List<JokeRoomBean>> = service().jokeRoomList(roomId).toData()

    /** [fromUserId] pays prank [jokeId] of [userId] in [roomId]. */
    fun sendJoke(userId: Long, fromUserId: String, jokeId: String, roomId: String, pkState: String): Observable<SendJokeResult> =
        service().sendJoke(userId, fromUserId, jokeId, roomId, pkState).toData()

    /** The anchor posts the room's prank menu to the public screen ([userId] one mic user's, null all). */
    fun jokeSendMenu(roomId: Long, userId: Long?): Observable<Any> = service().jokeSendMenu(roomId, userId?.toString() ?: "").toData()

    /** Sends [giftNumber] of save gift [giftId] to [userId] in [roomId]. */
    fun sendJokeSave(userId: Long, giftId: Int, giftNumber: Int, roomId: Long, pkState: Int): Observable<SendJokeResult> =
        service().sendJokeSave(userId, giftId, giftNumber, roomId, pkState).toData()

    @JvmSuppressWildcards
    interface Service {
        @POST("joke/list")
        fun jokeList(): Observable<HttpResult<List<JokeItemBean>>>

        @FormUrlEncoded
        @POST("joke/add")
        fun jokeAdd(@Field("giftId") giftId: String, @Field("themeContent") themeContent: String, @Field("giftQuantity") giftQuantity: String): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("joke/update")
        fun jokeUpdate(
            @Field("id") id: String, @Field("giftId") giftId: String, @Field("themeContent") themeContent: String,
            @Field("giftQuantity") giftQuantity: String,
        ): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("joke/del")
        fun jokeDel(@Field("id") id: String): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("joke/shield")
        fun jokeShield(@Field("id") id: Long, @Field("status") status: Int): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("joke/updateSeq")
        fun jokeUpdateSeq(@Field("id") id: String, @Field("seq") seq: String): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("joke/giftList")
        fun jokeGiftList(@Field("type") type: String): Observable<HttpResult<List<JokeGiftBean>>>

        @FormUrlEncoded
        @POST("joke/roomList")
        fun jokeRoomList(@Field("roomId") roomId: Long): Observable<HttpResult<List<JokeRoomBean>>>

        @FormUrlEncoded
        @POST("joke/send")
        fun sendJoke(
            @Field("userId") userId: Long, @Field("fromUserId") fromUserId: String, @Field("jokeId") jokeId: String,
            @Field("roomId") roomId: String, @Field("pkState") pkState: String,
        ): Observable<HttpResult<SendJokeResult>>

        @FormUrlEncoded
        @POST("joke/sendMenu")
        fun jokeSendMenu(@Field("roomId") roomId: Long, @Field("userId") userId: String): Observable<HttpResult<Any>>

        @FormUrlEncoded
        @POST("joke/sendSave")
        fun sendJokeSave(
            @Field("userId") userId: Long, @Field("giftId") giftId: Int, @Field("giftNumber") giftNumber: Int,
            @Field("roomId") roomId: Long, @Field("pkState") pkState: Int,
        ): Observable<HttpResult<SendJokeResult>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: JokeApi by lazy { JokeApi() }

        @JvmStatic
        fun getInstance(): JokeApi = instance
    }
}
