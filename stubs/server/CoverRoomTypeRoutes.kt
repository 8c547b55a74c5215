// Part of the backend stand-in (see BackendServer.kt): what the backend tells an anchor while the
// live is prepared — the moderator's verdict on a cover in review (IM notice 598) and the room's
// type turning into a guild room when a guild accepts the anchor (609) — each sent as an IM
// custom message `{"type", "userId", "data"}` from the official account to the anchor.
package server

import com.alibaba.fastjson.JSONObject
import com.tencent.imsdk.v2.V2TIMManager
import java.util.concurrent.ConcurrentHashMap

/** Cover reviews and room types of the anchors' rooms. */
class CoverRoomTypeRoutes(private val state: BackendState) {

    /** room id -> the room type the cover in review was uploaded for. */
    private val coverAttributions = ConcurrentHashMap<Long, Int>()

    /** Wraps the cover upload (registered after RoomSettingsRoutes) to keep the room type it was sent for. */
    fun register(routes: MutableMap<String, (Request) -> Any>) {
        byState[state] = this
        val upload = routes["user/uploadCover"] ?: return
        routes["user/uploadCover"] = { req ->
            upload(req).also { answer ->
                if (answer is JSONObject) coverAttributions[answer.getLong("roomId")] = req.optString("attribution")?.toIntOrNull() ?: 1
            }
        }
    }

    /** The type of room [roomId] (roomAttribution). */
    fun attribution(roomId: Long): Int =
        state.rooms[roomId]?.let { TabRoutes.attribution(state, it).getIntValue("roomAttribution") } ?: 1

    /**
     * The moderator's verdict on room [roomId]'s cover in review: on [pass] it becomes the room's
     * cover, else it is dropped with [message]; the anchor hears it (598).
     */
    fun reviewCover(roomId: Long, pass: Boolean, message: String) {
        val room = state.rooms[roomId] ?: throw BackendError(BackendServer.CODE_FAILED, "No such room")
        val url = RoomSettingsRoutes.of(state).auditCovers.remove(roomId)
            ?: throw BackendError(BackendServer.CODE_FAILED, "No cover in review")
        if (pass) LiveRoutes.of(state).live(room).coverImg = url
        notify(room.ownerId, TYPE_COVER_REVIEW, JSONObject().fluentPut("status", if (pass) 1 else 2)
            .fluentPut("message", message).fluentPut("uploadCoverImg", url)
            .fluentPut("attribution", coverAttributions.remove(roomId) ?: attribution(roomId)))
    }

    /**
     * Guild [guildId]'s chairman accepts applicant [userId]: the user's room becomes a guild room
     * and the user hears the new room type (609).
     */
    fun acceptToGuild(guildId: Int, userId: Long) {
        val guild = state.anchor.guilds.firstOrNull { it.id == guildId }
            ?: throw BackendError(BackendServer.CODE_FAILED, "No such guild")
        if (!guild.applicants.remove(userId)) throw BackendError(BackendServer.CODE_FAILED, "Did not apply")
        guild.members += userId
        val room = state.rooms.values.filter { it.ownerId == userId }.minByOrNull { it.id } ?: return
        notify(userId, TYPE_ROOM_TYPE, JSONObject().fluentPut("roomAttribution", 2)
            .fluentPut("roomId", room.id).fluentPut("userId", userId))
    }

    /** Sends user [userId] the notice [type] with [data], addressed to the user as the app checks. */
    private fun notify(userId: Long, type: Int, data: JSONObject) {
        val json = JSONObject().fluentPut("type", type).fluentPut("userId", userId.toString())
            .fluentPut("data", data.toJSONString()).fluentPut("notifyTime", System.currentTimeMillis())
        val manager = V2TIMManager.getMessageManager()
        manager.sendC2CMessageFrom(OFFICIAL_ACCOUNT, manager.createCustomMessage(json.toJSONString().toByteArray()), userId.toString())
    }

    companion object {
        private val byState = java.util.WeakHashMap<BackendState, CoverRoomTypeRoutes>()

        /** The routes of the server of [state]. */
        fun of(state: BackendState): CoverRoomTypeRoutes? = byState[state]

        const val TYPE_COVER_REVIEW = 598
        const val TYPE_ROOM_TYPE = 609
    }
}
