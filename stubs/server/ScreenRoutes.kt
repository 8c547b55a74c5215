// Part of the backend stand-in (see BackendServer.kt): the room messages the server itself sends
// to a live room's IM group (the IM stand-in's group named by the room id), as Tencent IM's REST
// "send group message" does for the real backend: a user's entrance, and thousand-people banners
// (sent to every room); RoomFeatureRoutes sends red packets and pranks through [ScreenRoutes.send]. Each
// goes as `{"type": ..., "data": {...}}` from the server's own account, so every member hears it,
// the acting user too.
package server

import com.alibaba.fastjson.JSONObject
import com.tencent.imsdk.v2.V2TIMManager

class ScreenRoutes(private val state: BackendState) {

    /** Wraps the routes that make room messages; registered after the routes it wraps. */
    fun register(routes: MutableMap<String, (Request) -> Any>) {
        val enter = routes["live/userEnter"]
        if (enter != null) routes["live/userEnter"] = { req ->
            val user = state.userOf(req)
            val room = req.optString("roomId")?.toLongOrNull()?.let { state.rooms[it] }
            val wasIn = user != null && room != null && user.id in room.members
            val answer = enter(req)
            if (user != null && room != null && !wasIn && user.id in room.members && user.id != room.ownerId) {
                send(room.id, TYPE_ENTER, JSONObject().fluentPut("userId", user.id)
                    .fluentPut("nickname", user.nickname).fluentPut("headimgUrl", user.headimgUrl ?: "")
                    .fluentPut("isManager", if (user.id in RoomManageState.of(state).extra(room).admins) 1 else 0).fluentPutAll(TabRoutes.enterEffect(state, req, user)))
            }
            answer
        }
        val thousand = routes["live/thousandMsg"]
        if (thousand != null) routes["live/thousandMsg"] = { req ->
            val msgs = RoomManageState.of(state).thousandMsgs
            val before = msgs.size
            val answer = thousand(req)
            if (msgs.size > before) {
                val msg = msgs.last()
                val user = state.users[msg.userId]
                val data = JSONObject().fluentPut("userId", msg.userId).fluentPut("numId", msg.userId)
                    .fluentPut("nickname", user?.nickname ?: "").fluentPut("headimgUrl", user?.headimgUrl ?: "")
                    .fluentPut("roomId", msg.roomId).fluentPut("type", msg.type).fluentPut("content", msg.content)
                for (id in state.rooms.keys) send(id, TYPE_THOUSAND_MSG, data)
            }
            answer
        }
    }

    companion object {
        /** The server's own IM account. */
        const val ADMIN = "administrator"

        /** The room message types (the app's app.live.dialog.RoomMessageType). */
        const val TYPE_ENTER = 511
        const val TYPE_PACKET = 515
        const val TYPE_THOUSAND_MSG = 520
        const val TYPE_JOKE_MENU = 525
        const val TYPE_JOKE = 526

        /** Sends the room message [type] with [data] to the IM group of room [roomId]. */
        fun send(roomId: Long, type: Int, data: JSONObject) {
            val json = JSONObject().fluentPut("type", type).fluentPut("data", data).toJSONString()
            val manager = V2TIMManager.getMessageManager()
            manager.sendGroupMessageFrom(ADMIN, manager.createCustomMessage(json.toByteArray(Charsets.UTF_8)), roomId.toString())
        }
    }
}
