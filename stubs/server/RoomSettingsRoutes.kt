// Part of the backend stand-in (see BackendServer.kt): the anchor's room settings beside LiveRoutes —
// the mic queue list and its pick, remove, cancel and clear, the auto-linker switches, the room's
// paid mode and price, the friends invited free, and the heart count reset — computed from the
// request and the rooms' state of LiveRoutes.
package server

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** The room-settings and mic-queue paths of an anchor's voice room. */
class RoomSettingsRoutes(private val state: BackendState) {

    private val live: LiveRoutes get() = LiveRoutes.of(state)

    /** room id -> the anchor's auto-linker switch (anchors of other rooms may link). */
    val anchorAutoLinker = ConcurrentHashMap<Long, Boolean>()

    /** free-user key -> the user ids invited to enter a paid room free. */
    val freeUsers = ConcurrentHashMap<Long, List<Long>>()

    /** room id -> times its heart count was reset. */
    val heartResets = ConcurrentHashMap<Long, Int>()

    /** room id -> the cover its anchor uploaded, waiting for review. */
    val auditCovers = ConcurrentHashMap<Long, String>()

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        byState[state] = this
        routes["live/sort/list"] = { req -> queueList(req) }
        routes["live/seat/sortCancel"] = { req -> sortCancel(req) }
        routes["live/seat/sortRemove"] = { req ->
            val (room, _) = ownRoomOrManager(req)
            val userId = req.long("userId")
            if (!live.live(room).queue.remove(userId)) throw BackendError(BackendServer.CODE_FAILED, "Not in the mic queue")
            JSONObject().fluentPut("userId", userId)
        }
        routes["live/seat/sortClear"] = { req ->
            val (room, _) = ownRoomOrManager(req)
            val lr = live.live(room)
            val count = lr.queue.size
            lr.queue.clear()
            JSONObject().fluentPut("cleared", count)
        }
        routes["live/voiceAutoStatus"] = { req ->
            val room = room(req)
            JSONObject().fluentPut("lianmaiAutoUser", if (live.live(room).autoLinker) 1 else 0)
                .fluentPut("lianmaiAutoAnchor", if (anchorAutoLinker[room.id] == true) 1 else 0).toJSONString()
        }
        routes["live/voiceAutoUpdateStatus"] = { req ->
            val (room, _) = ownRoom(req)
            req.optString("ladSwitch")?.let { live.live(room).autoLinker = it == "1" }
            req.optString("ladAllow")?.let { anchorAutoLinker[room.id] = it == "1" }
            JSONObject().fluentPut("lianmaiAutoUser", if (live.live(room).autoLinker) 1 else 0)
                .fluentPut("lianmaiAutoAnchor", if (anchorAutoLinker[room.id] == true) 1 else 0).toJSONString()
        }
        routes["live/convertPaidRoom"] = { req -> convertPaidRoom(req) }
        routes["live/updatePaymentConfigPrice"] = { req ->
            val (room, _) = ownRoom(req)
            val lr = live.live(room)
            val price = req.long("price")
            if (lr.paymentMode != 1) throw BackendError(BackendServer.CODE_FAILED, "This is not a ticket room")
            if (price !in 1..MAX_PRICE) throw BackendError(BackendServer.CODE_FAILED, "Please enter a ticket price")
            lr.ticketPrice = price
            JSONObject().fluentPut("roomId", room.id).fluentPut("ticketPrice", price)
        }
        routes["live/inviteFreeUser"] = { req ->
            val user = state.requireUser(req)
            val ids = req.string("userIds").split(',').mapNotNull { it.trim().toLongOrNull() }
            val strangers = ids.filter { it !in user.friends }
            if (strangers.isNotEmpty()) throw BackendError(BackendServer.CODE_FAILED, "Only friends may be invited")
            val key = (freeUsers.keys.maxOrNull() ?: 0L) + 1
            freeUsers[key] = ids
            JSONObject().fluentPut("freeUserKey", key).fluentPut("count", ids.size)
        }
        routes["user/uploadCover"] = { req ->
            val user = state.requireUser(req)
            if (user.auditStatus != 2) SubCoded(3, null, BackendServer.CODE_FAILED, "Please verify your identity first")
            else {
                val url = req.optString("imgUrl") ?: throw BackendError(BackendServer.CODE_FAILED, "No picture")
                val room = state.rooms.values.filter { it.ownerId == user.id }.minByOrNull { it.id }
                    ?: throw BackendError(BackendServer.CODE_FAILED, "No room")
                auditCovers[room.id] = url
                JSONObject().fluentPut("roomId", room.id).fluentPut("auditCoverImg", url)
            }
        }
        routes["live/cleanLiveHeart"] = { req ->
            val (room, _) = ownRoomOrManager(req)
            heartResets.merge(room.id, 1, Int::plus)
            JSONObject().fluentPut("roomId", room.id)
        }
    }

    private fun room(req: Request): Room = live.room(req)

    private fun ownRoom(req: Request): Pair<Room, User> = live.ownRoom(req)

    private fun ownRoomOrManager(req: Request): Pair<Room, User> = live.ownRoomOrManager(req)

    /** The queue in order, a page of it: an empty queue answers 2, a page past its end 3. */
    private fun queueList(req: Request): Any {
        val room = room(req)
        val queue = live.live(room).queue.toList()
        val rows = JSONArray()
        HomeRoutes.page(queue, req.int("pageNum"), req.int("pageSize")).forEach { id ->
            val u = state.users[id]
            rows += JSONObject().fluentPut("userId", id).fluentPut("numId", id)
                .fluentPut("nickname", u?.nickname ?: "User$id").fluentPut("sex", u?.sex ?: 0)
                .fluentPut("headimgUrl", u?.headimgUrl ?: req.fileUrl("avatar/default_1.png"))
                .fluentPut("status", 1)
        }
        return JSONObject().fluentPut("totalCount", queue.size).fluentPut("result", rows)
    }

    /**
     * A user leaves the queue; the anchor or a manager naming another user takes that user out of
     * the queue onto the first free seat.
     */
    private fun sortCancel(req: Request): Any {
        val user = state.requireUser(req)
        val room = room(req)
        val lr = live.live(room)
        val target = req.long("userId")
        if (target == user.id) {
            if (!lr.queue.remove(target)) throw BackendError(BackendServer.CODE_FAILED, "Not in the mic queue")
            return JSONObject().fluentPut("userId", target).fluentPut("seated", false)
        }
        ownRoomOrManager(req)
        if (target !in lr.queue) throw BackendError(BackendServer.CODE_FAILED, "Not in the mic queue")
        val seat = (1..8).firstOrNull { !lr.seats.containsKey(it) }
            ?: throw BackendError(BackendServer.CODE_FAILED, "All seats are taken")
        lr.queue.remove(target)
        lr.seats[seat] = target
        lr.micOpen[target] = true
        return JSONObject().fluentPut("userId", target).fluentPut("seated", true).fluentPut("seatNum", seat)
    }

    /** The anchor sets how the room is entered: open or with a password, free, by ticket or by time. */
    private fun convertPaidRoom(req: Request): Any {
        val (room, _) = ownRoom(req)
        val lr = live.live(room)
        val roomMode = req.int("roomMode")
        val paymentMode = req.int("paymentMode")
        val password = req.optString("password") ?: ""
        if (roomMode == 2 && password.length < 4) throw BackendError(BackendServer.CODE_FAILED, "The password needs 4 characters")
        if (paymentMode !in 0..2) throw BackendError(BackendServer.CODE_FAILED, "Bad paymentMode")
        val price = req.optString("ticketPrice")?.toLongOrNull() ?: 0L
        if (paymentMode != 0 && price !in 1..MAX_PRICE) throw BackendError(BackendServer.CODE_FAILED, "Please enter a ticket price")
        lr.password = if (roomMode == 2) password else ""
        lr.passedUsers.clear()
        lr.paymentMode = paymentMode
        lr.ticketPrice = if (paymentMode == 0) 0 else price
        lr.deductTime = req.optString("deductTime")?.toIntOrNull() ?: lr.deductTime
        lr.paidUsers.clear()
        req.optString("freeUserKey")?.toLongOrNull()?.let { key -> freeUsers[key]?.let { lr.paidUsers += it } }
        return JSONObject().fluentPut("roomId", room.id).fluentPut("paymentMode", lr.paymentMode)
            .fluentPut("ticketPrice", lr.ticketPrice).fluentPut("roomMode", if (lr.password.isEmpty()) 1 else 2)
    }

    companion object {
        private val byState = java.util.WeakHashMap<BackendState, RoomSettingsRoutes>()

        /** The room-settings routes of the server of [state]. */
        fun of(state: BackendState): RoomSettingsRoutes = byState[state]!!

        /** The highest ticket price. */
        const val MAX_PRICE = 520000L
    }
}
