// Part of the backend stand-in (see BackendServer.kt): the live room paths — entering and
// leaving a room (password and paid rooms), the room's state, starting and ending an anchor's
// voice room, and the mic seats and queue — computed from the request and the rooms' state here.
package server

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A route's answer whose envelope carries [subCode] beside [code] (the live paths tell their
 * outcomes by sub-code); [obj] is the data.
 */
class SubCoded(val subCode: Int, val obj: Any?, val code: Int = BackendServer.CODE_SUCCESS, val msg: String = "success")

/** The live rooms' state and paths. */
class LiveRoutes(private val state: BackendState) {

    /** What a room has beside [Room]: whether it is live, its lock, price, seats and queue. */
    class LiveRoom(val id: Long, var title: String) {
        var live = true
        var startTime = System.currentTimeMillis()
        var coverImg = "banner/rooms.png"
        var tagId = 0
        var announcement = ""
        var password = ""

        /** 0 free, 1 a ticket, 2 per period. */
        var paymentMode = 0
        var ticketPrice = 0L
        var deductTime = 15

        /** Users who may enter without paying or typing the password again. */
        val paidUsers: MutableSet<Long> = ConcurrentHashMap.newKeySet()
        val passedUsers: MutableSet<Long> = ConcurrentHashMap.newKeySet()

        /** seat number (1..8) -> user id. */
        val seats = ConcurrentHashMap<Int, Long>()
        val micOpen = ConcurrentHashMap<Long, Boolean>()

        /** The mic queue, first come first. */
        val queue: MutableList<Long> = CopyOnWriteArrayList()

        /** "Free mic": an application takes a seat at once instead of queuing. */
        var autoLinker = false
        var income = 0L
        var peakMembers = 0
        val managers: MutableSet<Long> = ConcurrentHashMap.newKeySet()
        var lastDuration = 0L
    }

    val liveRooms = ConcurrentHashMap<Long, LiveRoom>()

    fun live(room: Room): LiveRoom = liveRooms.getOrPut(room.id) { LiveRoom(room.id, room.title) }

    /** Whether [room] is live: not ended (a room never started here is), and its owner not banned. */
    fun isLive(room: Room): Boolean = liveRooms[room.id]?.live != false && state.users[room.ownerId]?.banned != true

    private val tags = listOf("Chat", "Music", "Games")

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        byState[state] = this
        routes["live/userEnter"] = { req -> userEnter(req) }
        routes["live/userQuit"] = { req -> userQuit(req) }
        routes["live/roomInfo"] = { req ->
            val room = room(req)
            val user = state.userOf(req)
            if (!isLive(room) && room.ownerId != user?.id) throw BackendError(CODE_ROOM_CLOSED, "The live has ended")
            roomJson(room, user, req)
        }
        routes["live/guildRoomInfo"] = { req ->
            val room = room(req)
            JSONObject().fluentPut("guildId", room.ownerId).fluentPut("guildName", "Guild of ${room.title}")
                .fluentPut("paimaiAnchorCount", 0)
        }
        routes["live/deductionPrice"] = { req -> deduct(req) }
        routes["live/anchorFinish"] = { req -> anchorFinish(req) }
        routes["live/statistics"] = { req ->
            val lr = live(room(req))
            JSONObject().fluentPut("liveDuration", lr.lastDuration).fluentPut("popularity", lr.peakMembers * 10L)
                .fluentPut("incomeExcDiamondNum", lr.income).fluentPut("attentionCount", 0)
        }
        routes["live/publishUrl"] = { req ->
            "{\"pushUrlRtmp\":\"rtmp://127.0.0.1/live/${room(req).id}\"}"
        }
        routes["live/labelList"] = { _ ->
            tags.mapIndexed { i, name -> JSONObject().fluentPut("value", i + 1).fluentPut("name", name) }
        }
        routes["live/myLive"] = { req -> myLive(req) }
        routes["live/voiceStart"] = { req -> voiceStart(req) }
        routes["live/roomPassword"] = { req ->
            val (room, _) = ownRoom(req)
            live(room).password = req.optString("password") ?: ""
            live(room).passedUsers.clear()
            JSONObject().fluentPut("roomId", room.id).fluentPut("locked", live(room).password.isNotEmpty())
        }
        routes["live/seat/up"] = { req -> seatUp(req) }
        routes["live/seat/apply"] = { req -> seatApply(req) }
        routes["live/seat/down"] = { req -> seatDown(req) }
        routes["live/seat/micro"] = { req -> seatMicro(req) }
        routes["live/seat/replace"] = { req ->
            val user = state.requireUser(req)
            val lr = live(room(req))
            val seat = req.int("seatNum")
            val from = seatOf(lr, user.id) ?: throw BackendError(BackendServer.CODE_FAILED, "You are not on a seat")
            if (seat !in 1..8 || lr.seats.containsKey(seat)) throw BackendError(BackendServer.CODE_FAILED, "This seat is taken")
            lr.seats.remove(from)
            lr.seats[seat] = user.id
            JSONObject().fluentPut("seatNum", seat)
        }
        routes["live/seat/accept"] = { req ->
            val (room, _) = ownRoomOrManager(req)
            val lr = live(room)
            val userId = req.long("userId")
            if (!lr.queue.remove(userId)) throw BackendError(BackendServer.CODE_FAILED, "Not in the mic queue")
            seat(lr, userId, 0)
        }
    }

    fun room(req: Request): Room =
        state.rooms[req.long("roomId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such room")

    fun ownRoom(req: Request): Pair<Room, User> {
        val user = state.requireUser(req)
        val room = room(req)
        if (room.ownerId != user.id) throw BackendError(BackendServer.CODE_FAILED, "Not your room")
        return room to user
    }

    fun ownRoomOrManager(req: Request): Pair<Room, User> {
        val user = state.requireUser(req)
        val room = room(req)
        if (room.ownerId != user.id && user.id !in live(room).managers) {
            throw BackendError(BackendServer.CODE_FAILED, "Only the anchor or a manager may do this")
        }
        return room to user
    }

    private fun userEnter(req: Request): Any {
        val user = state.userOf(req)
        val room = room(req)
        val lr = live(room)
        val userId = user?.id ?: 0L
        // The owner's own room, live or not: sub-code 5, she starts it as its anchor.
        if (room.ownerId == userId) return SubCoded(5, roomJson(room, user, req).toJSONString())
        if (!isLive(room)) return SubCoded(2, roomJson(room, user, req).toJSONString())
        // A user on the room's black list (RoomManageRoutes) is not let in: the room for the blocked page.
        if (userId in RoomManageState.of(state).extra(room).blacks) return SubCoded(SUB_BLACK, roomJson(room, user, req).toJSONString())
        if (room.ownerId != userId) {
            if (lr.password.isNotEmpty() && userId !in lr.passedUsers) {
                val password = req.optString("password")
                    ?: return SubCoded(SUB_PASSWORD, JSONObject().fluentPut("roomId", room.id).toJSONString())
                if (password != lr.password) throw BackendError(CODE_WRONG_PASSWORD, "Wrong password")
                if (userId != 0L) lr.passedUsers += userId
            }
            if (lr.paymentMode != 0 && userId !in lr.paidUsers) {
                if (user == null) return SubCoded(9, null)
                // times 0: the user agreed to the price, which is paid now
                if (req.optString("times") == "0") {
                    if (user.diamondBalance < lr.ticketPrice) return SubCoded(8, null)
                    user.diamondBalance -= lr.ticketPrice
                    lr.income += lr.ticketPrice
                    lr.paidUsers += user.id
                    return enterNow(room, lr, user, req)
                }
                return SubCoded(7, JSONObject().fluentPut("roomId", room.id).fluentPut("paymentMode", lr.paymentMode)
                    .fluentPut("ticketPrice", lr.ticketPrice).fluentPut("deductTime", lr.deductTime)
                    .fluentPut("roomMode", if (lr.password.isEmpty()) 1 else 2).toJSONString())
            }
        }
        return enterNow(room, lr, user, req)
    }

    private fun enterNow(room: Room, lr: LiveRoom, user: User?, req: Request): SubCoded {
        if (user != null) {
            // one room at a time: entering a room takes the user out of any other
            state.rooms.values.forEach { if (it !== room) it.members.remove(user.id) }
            room.members += user.id
            user.roomId = room.id
            lr.peakMembers = maxOf(lr.peakMembers, room.members.size)
        }
        return SubCoded(1, roomJson(room, user, req).toJSONString())
    }

    private fun userQuit(req: Request): Any {
        val user = state.requireUser(req)
        val roomId = req.long("roomId")
        state.rooms[roomId]?.let { room ->
            room.members.remove(user.id)
            val lr = live(room)
            seatOf(lr, user.id)?.let { lr.seats.remove(it) }
            lr.queue.remove(user.id)
        }
        if (user.roomId == roomId) user.roomId = 0
        user.roomTime += req.long("time")
        return JSONObject().fluentPut("roomId", roomId).fluentPut("roomTime", user.roomTime)
    }

    private fun deduct(req: Request): Any {
        val user = state.requireUser(req)
        val lr = live(room(req))
        if (lr.paymentMode == 0) throw BackendError(3, "This room is free")
        if (lr.paymentMode == 1 && user.id in lr.paidUsers) throw BackendError(3, "Already paid")
        if (user.diamondBalance < lr.ticketPrice) throw BackendError(4, "Not enough diamonds")
        user.diamondBalance -= lr.ticketPrice
        lr.income += lr.ticketPrice
        lr.paidUsers += user.id
        return "{\"diamondBalance\":${user.diamondBalance}}"
    }

    private fun anchorFinish(req: Request): Any {
        val (room, _) = ownRoom(req)
        val lr = live(room)
        if (lr.live) lr.lastDuration = (System.currentTimeMillis() - lr.startTime) / 1000
        lr.live = false
        lr.seats.clear()
        lr.queue.clear()
        room.members.clear()
        return JSONObject().fluentPut("roomId", room.id)
    }

    private fun myLive(req: Request): Any {
        val user = state.requireUser(req)
        val room = state.rooms.values.firstOrNull { it.ownerId == user.id && liveRooms[it.id]?.let { lr -> lr.live } == true }
            ?: state.rooms.values.filter { it.ownerId == user.id }.minByOrNull { it.id }
        if (room == null) {
            val id = (state.rooms.keys.maxOrNull() ?: 30000L) + 1
            val created = Room(id, user.id, "${user.nickname}'s room")
            state.rooms[id] = created
            live(created).live = false
            return SubCoded(1, roomJson(created, user, req).toJSONString())
        }
        val lr = live(room)
        return SubCoded(if (lr.live) 3 else 2, roomJson(room, user, req).toJSONString())
    }

    private fun voiceStart(req: Request): Any {
        val user = state.requireUser(req)
        if (user.banned) return SubCoded(6, null, BackendServer.CODE_FAILED, "You may not start a live now")
        if (user.auditStatus != 2) return SubCoded(5, null, BackendServer.CODE_FAILED, "Please verify your identity first")
        val title = req.optString("title") ?: throw BackendError(BackendServer.CODE_FAILED, "Please enter a title")
        val room = state.rooms.values.filter { it.ownerId == user.id }.minByOrNull { it.id }
            ?: Room((state.rooms.keys.maxOrNull() ?: 30000L) + 1, user.id, title).also { state.rooms[it.id] = it }
        val lr = live(room)
        lr.title = title
        lr.tagId = req.optString("tagId")?.toIntOrNull() ?: 0
        req.optString("coverImg")?.let { lr.coverImg = it }
        lr.password = req.optString("password") ?: ""
        lr.live = true
        lr.startTime = System.currentTimeMillis()
        lr.income = 0
        room.members += user.id
        user.roomId = room.id
        return roomJson(room, user, req)
    }

    private fun seatOf(lr: LiveRoom, userId: Long): Int? = lr.seats.entries.firstOrNull { it.value == userId }?.key

    private fun seat(lr: LiveRoom, userId: Long, wanted: Int): JSONObject {
        seatOf(lr, userId)?.let { return JSONObject().fluentPut("seated", true).fluentPut("seatNum", it) }
        val seat = if (wanted in 1..8) wanted else (1..8).firstOrNull { !lr.seats.containsKey(it) }
            ?: throw BackendError(BackendServer.CODE_FAILED, "All seats are taken")
        if (lr.seats.containsKey(seat)) throw BackendError(BackendServer.CODE_FAILED, "This seat is taken")
        lr.queue.remove(userId)
        lr.seats[seat] = userId
        lr.micOpen[userId] = true
        return JSONObject().fluentPut("seated", true).fluentPut("seatNum", seat)
    }

    private fun seatUp(req: Request): Any {
        val user = state.requireUser(req)
        val room = room(req)
        if (room.ownerId == user.id) throw BackendError(BackendServer.CODE_FAILED, "The anchor has the host seat")
        if (user.id !in room.members) throw BackendError(BackendServer.CODE_FAILED, "You are not in this room")
        return seat(live(room), user.id, req.int("seatNum"))
    }

    private fun seatApply(req: Request): Any {
        val user = state.requireUser(req)
        val room = room(req)
        val lr = live(room)
        if (user.id !in room.members) throw BackendError(BackendServer.CODE_FAILED, "You are not in this room")
        if (lr.autoLinker) return seat(lr, user.id, 0)
        if (user.id !in lr.queue) lr.queue += user.id
        return JSONObject().fluentPut("seated", false).fluentPut("queue", lr.queue.size)
    }

    private fun seatDown(req: Request): Any {
        val user = state.requireUser(req)
        val room = room(req)
        val lr = live(room)
        val target = req.optString("userId")?.toLongOrNull() ?: user.id
        if (target != user.id && room.ownerId != user.id && user.id !in lr.managers) {
            throw BackendError(BackendServer.CODE_FAILED, "Only the anchor or a manager may do this")
        }
        val seat = seatOf(lr, target)
        if (seat == null && !lr.queue.remove(target)) throw BackendError(BackendServer.CODE_FAILED, "Not on a seat")
        seat?.let { lr.seats.remove(it) }
        return JSONObject().fluentPut("userId", target)
    }

    private fun seatMicro(req: Request): Any {
        val user = state.requireUser(req)
        val room = room(req)
        val lr = live(room)
        val target = req.long("userId")
        if (target != user.id && room.ownerId != user.id && user.id !in lr.managers) {
            throw BackendError(BackendServer.CODE_FAILED, "Only the anchor or a manager may do this")
        }
        // the anchor's host seat (not one of the eight) has a mic too
        if (target != room.ownerId && seatOf(lr, target) == null) throw BackendError(BackendServer.CODE_FAILED, "Not on a seat")
        lr.micOpen[target] = req.int("state") == 1
        return JSONObject().fluentPut("userId", target).fluentPut("seatNum", seatOf(lr, target))
            .fluentPut("isOpenMicro", lr.micOpen[target])
    }

    private fun userJson(user: User?, req: Request): JSONObject = JSONObject()
        .fluentPut("userId", user?.id ?: 0).fluentPut("numId", user?.id ?: 0)
        .fluentPut("nickname", user?.nickname ?: "").fluentPut("sex", user?.sex ?: 0)
        .fluentPut("headimgUrl", user?.headimgUrl ?: req.fileUrl("avatar/default_1.png"))

    /** The room as [user] sees it. */
    fun roomJson(room: Room, user: User?, req: Request): JSONObject {
        val lr = live(room)
        val owner = state.users[room.ownerId]
        val isOwner = user != null && user.id == room.ownerId
        val seats = JSONArray()
        lr.seats.entries.sortedBy { it.key }.forEach { (seat, userId) ->
            seats += userJson(state.users[userId], req).fluentPut("seatNum", seat)
                .fluentPut("isOpenMicro", lr.micOpen[userId] ?: true)
        }
        return JSONObject().fluentPut("roomId", room.id).fluentPut("roomNum", room.id)
            .fluentPut("roomName", lr.title).fluentPut("roomTag", lr.tagId)
            .fluentPut("roomTagName", tags.getOrElse(lr.tagId - 1) { tags[0] })
            .fluentPut("coverImg", if (lr.coverImg.startsWith("http")) lr.coverImg else req.fileUrl(lr.coverImg))
            .fluentPut("announcement", RoomManageState.of(state).extra(room).announcement)
            .fluentPut("password", if (isOwner) lr.password else "")
            .fluentPut("roomType", 1).fluentPut("roomMode", 1).fluentPutAll(TabRoutes.attribution(state, room))
            .fluentPut("paymentMode", lr.paymentMode).fluentPut("ticketPrice", lr.ticketPrice)
            .fluentPut("isFreeUserFlag", if (lr.paymentMode == 0 || isOwner) null else user?.id !in lr.paidUsers)
            .fluentPut("popularity", room.members.size * 10L).fluentPut("totalPerson", room.members.size)
            .fluentPut("maixuPersonNum", lr.queue.size).fluentPut("queueUserIds", lr.queue.toList())
            .fluentPut("diamondAalance", user?.diamondBalance?.toString() ?: "")
            .fluentPut("roomManager", 0).fluentPut("managerFlag", if (user != null && user.id in lr.managers) 1 else 0)
            .fluentPut("blackFlag", if (user != null && user.id in RoomManageState.of(state).extra(room).blacks) 1 else 0)
            .fluentPut("liveUserInfo", userJson(owner, req))
            .fluentPut("voiceLiveLianmaiSimples", seats)
            .fluentPut("pullStreamUrl", "rtmp://127.0.0.1/live/${room.id}")
            .fluentPut("pushStreamUrl", if (isOwner) "rtmp://127.0.0.1/live/${room.id}" else "")
            .also { EmojiStreamMarryRoutes.of(state)?.decorate(room, it, req) }
    }

    companion object {
        private val byState = java.util.WeakHashMap<BackendState, LiveRoutes>()

        /** The live routes of the server of [state]. */
        fun of(state: BackendState): LiveRoutes = byState[state]!!

        /** The error of a wrong room password. */
        const val CODE_WRONG_PASSWORD = 11

        /** The sub-code of a locked room entered without a password. */
        const val SUB_PASSWORD = 10

        /** The sub-code of a room whose black list holds the user. */
        const val SUB_BLACK = 11

        /** The error of a room whose live has ended. */
        const val CODE_ROOM_CLOSED = 20
    }
}
