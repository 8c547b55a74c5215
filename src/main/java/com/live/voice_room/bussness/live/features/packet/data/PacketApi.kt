package com.live.voice_room.bussness.live.features.packet.data

import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.live.features.packet.data.bean.PacketOneResultBean
import gk.ApiClient
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/** Calls of the backend about red packets in a room. */
class PacketApi private constructor() {

    private fun service(): Service = ApiClient.getInstance().create(Service::class.java)

    /** The rules of packet [type] ("1" gift, "2" diamond). */
    fun config(type: String): Observable<PacketConfig> = service().config(type).toData()

    /** Grabs one packet meant for the user in the current room ([packetId] -1 the oldest); code 2 when none is left. */
    fun openOnePacket(packetId: Long): Observable<PacketOneResultBean> =
        service().openOnePacket(packetId, com.live.voice_room.bussness.live.manager.LiveRoomManager.getInstance().roomId).toData()

    /** Sends a packet of [type] ("1" gifts [gifts] as JSON, "2" [amount] diamonds) to [userIds] in [roomId]. */
    fun redPacket(roomId: String, userIds: String, type: String, amount: String, gifts: String): Observable<PacketData> =
        service().redPacket(roomId, userIds, type, amount, gifts).toData()

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("packet/config")
        fun config(@Field("type") type: String): Observable<HttpResult<PacketConfig>>

        @FormUrlEncoded
        @POST("packet/openOne")
        fun openOnePacket(@Field("packetId") packetId: Long, @Field("roomId") roomId: Long): Observable<HttpResult<PacketOneResultBean>>

        @FormUrlEncoded
        @POST("packet/send")
        fun redPacket(
            @Field("roomId") roomId: String, @Field("userIds") userIds: String, @Field("type") type: String,
            @Field("amount") amount: String, @Field("gifts") gifts: String,
        ): Observable<HttpResult<PacketData>>
    }

    companion object {
        @get:JvmName("instance")
        val instance: PacketApi by lazy { PacketApi() }

        @JvmStatic
        fun getInstance(): PacketApi = instance
    }
}
