// Part of the backend stand-in (see BackendServer.kt): the room effects the server sends to the
// rooms' IM groups beside the room's tab bar: what a user's entrance shows (the entrance car they
// wear, their noble's approach animation), and the broadcast of a big gift to every room.
package server

import com.alibaba.fastjson.JSONObject
import com.tencent.imsdk.v2.V2TIMManager

class TabRoutes(private val state: BackendState) {

    /** Wraps the gift path; registered after the routes it wraps. */
    fun register(routes: MutableMap<String, (Request) -> Any>) {
        val handsel = routes["gift/handsel"] ?: return
        routes["gift/handsel"] = { req ->
            val answer = handsel(req)
            broadcastGift(req)
            answer
        }
    }

    /** A sent gift worth [BROADCAST_DIAMONDS] or more in all goes to every room as a broadcast. */
    private fun broadcastGift(req: Request) {
        val user = state.requireUser(req)
        val gift = GiftState.of(state).gift(req.int("giftId"))
        val num = req.int("giftNum")
        val to = req.string("userIds").split(',').mapNotNull { it.trim().toLongOrNull() }.distinct()
        val total = gift.diamonds.toLong() * num * to.size
        if (total < BROADCAST_DIAMONDS) return
        val receiver = state.users[to.first()]
        val noble = state.nobleOf(user.id)
        val data = JSONObject().fluentPut("giveUserId", user.id).fluentPut("giveNickname", user.nickname)
            .fluentPut("giveHeadimgUrl", user.headimgUrl ?: "").fluentPut("receiveUserId", receiver?.id ?: 0)
            .fluentPut("receiveNickname", receiver?.nickname ?: "").fluentPut("receiveRoomId", req.optString("roomId")?.toLongOrNull() ?: 0)
            .fluentPut("giftId", gift.id).fluentPut("giftName", gift.name).fluentPut("iconUrl", req.fileUrl("banner/rooms.png"))
            .fluentPut("baseNum", num).fluentPut("batterTotalQuantity", 1).fluentPut("diamondNumTotal", total)
            .fluentPut("wholeWheatMark", if (req.optString("wholeWheatMark") == "1") 1 else 0)
            .fluentPut("isMysteryMan", req.optString("mysteryFlag") == "2" && noble.status == 1)
        val json = JSONObject().fluentPut("type", TYPE_GIFT_BROADCAST).fluentPut("data", data).toJSONString()
        val manager = V2TIMManager.getMessageManager()
        for (id in state.rooms.keys) {
            manager.sendGroupMessageFrom(ScreenRoutes.ADMIN, manager.createCustomMessage(json.toByteArray(Charsets.UTF_8)), id.toString())
        }
    }

    companion object {
        /** The room message type of a gift broadcast (the app's RoomMessageType.GIFT_BROADCAST). */
        const val TYPE_GIFT_BROADCAST = 524

        /** A gift of this many diamonds or more in all is broadcast to every room. */
        const val BROADCAST_DIAMONDS = 1000L

        /**
         * What [user]'s entrance shows, for the enter notice: the entrance car they wear (its
         * animation, in the small flash), and their active noble with its approach animation (the
         * noble's car from level 4).
         */
        fun enterEffect(state: BackendState, req: Request, user: User): JSONObject {
            val json = JSONObject()
            val carId = state.dressOf(user.id).worn[2].orEmpty().firstOrNull()
            state.dressCatalogue.firstOrNull { it.id == carId }?.let {
                json["mountUrl"] = req.fileUrl(it.file)
                json["carAnimScaleRate"] = 0
            }
            val noble = state.nobleOf(user.id)
            if (noble.level > 0 && noble.status == 1 && noble.expireTime >= System.currentTimeMillis()) {
                json["nobleType"] = noble.level
                json["nobleConfig"] = JSONObject().fluentPut("approachStatus", 1)
                    .fluentPut("approachAnimation", if (noble.level >= 4) req.fileUrl("noble/car_${noble.level}.mp4") else null)
            }
            return json
        }

        /** A room is a guild room (attribution 2, with its guild) when its owner is an anchor of a guild; else personal (1). */
        fun attribution(state: BackendState, room: Room): JSONObject {
            val guild = state.anchor.guildOf(room.ownerId) ?: return JSONObject().fluentPut("roomAttribution", 1)
            return JSONObject().fluentPut("roomAttribution", 2)
                .fluentPut("guildInfo", JSONObject().fluentPut("guildId", guild.id).fluentPut("guildName", guild.name))
        }
    }
}
