// Part of the backend stand-in (see BackendServer.kt): the paths of the room's user card and
// ranks: the contribution rank of a room (from the gifts given in it) and inviting a user up to
// the mic, with the state they need kept in memory here.
package server

import com.alibaba.fastjson.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A gift of [amount] diamonds from [fromId] to [toId] in room [roomId] at [time] (ms). */
class RoomGift(val roomId: Long, val fromId: Long, val toId: Long, val amount: Long, val time: Long)

/** The user-card part of a server's state: the gifts given in rooms and the mic invitations. */
class CardState(private val state: BackendState) {
    val roomGifts: MutableList<RoomGift> = CopyOnWriteArrayList()

    /** The users invited up to the mic of each room. */
    val micInvites = ConcurrentHashMap<Long, MutableSet<Long>>()

    init {
        // In Alice's room: today Bob gives Alice 300 and Dave gives Alice 120 and Bob 40; five
        // days ago Bob gives Dave 50.
        val ids = state.users.keys.sorted()
        val room = state.rooms.values.filter { it.ownerId == ids[0] }.minByOrNull { it.id }
        val now = System.currentTimeMillis()
        if (room != null) {
            roomGifts += RoomGift(room.id, ids[1], ids[0], 300, now - 600_000)
            roomGifts += RoomGift(room.id, ids[3], ids[0], 120, now - 1200_000)
            roomGifts += RoomGift(room.id, ids[3], ids[1], 40, now - 1800_000)
            roomGifts += RoomGift(room.id, ids[1], ids[3], 50, now - 5 * DAY)
        }
    }

    /**
     * The users of room [roomId]'s rank with their sums, highest first: [byReceiver] ranks what
     * users got (popularity), otherwise what they gave; [rankType] 1 today, 2 the last 7 days,
     * 3 the last 30 days, 4 this live (today).
     */
    fun rank(roomId: Long, byReceiver: Boolean, rankType: Int): List<Pair<User, Long>> {
        val since = System.currentTimeMillis() - DAY * when (rankType) { 2 -> 7; 3 -> 30; else -> 1 }
        return roomGifts.filter { it.roomId == roomId && it.time >= since }
            .groupBy { if (byReceiver) it.toId else it.fromId }
            .mapNotNull { (id, list) -> state.users[id]?.let { it to list.sumOf { g -> g.amount } } }
            .sortedWith(compareByDescending<Pair<User, Long>> { it.second }.thenBy { it.first.id })
    }

    companion object {
        const val DAY = 24 * 3600_000L
        private val all = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendState, CardState>())

        @JvmStatic
        fun of(state: BackendState): CardState = all.getOrPut(state) { CardState(state) }
    }
}

class CardRoutes(private val state: BackendState) {
    private val card = CardState.of(state)
    private val live = RoomManageState.of(state)

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["room/rank/list"] = { req ->
            val room = live.room(req.long("roomId"))
            val rankType = req.int("rankType")
            if (rankType !in 1..4) throw BackendError(BackendServer.CODE_FAILED, "Bad rankType")
            val rows = card.rank(room.id, req.int("rankTypeVp") == 1, rankType)
            if (rows.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No data")
            val size = req.int("pageSize").coerceAtLeast(1)
            val from = (req.int("pageNum") - 1).coerceAtLeast(0) * size
            if (from >= rows.size) throw BackendError(BackendServer.CODE_NO_MORE, "No more data")
            JSONObject().fluentPut("totalCount", rows.size).fluentPut("totalPage", (rows.size + size - 1) / size)
                .fluentPut("result", rows.subList(from, minOf(rows.size, from + size)).map { (user, sum) ->
                    JSONObject().fluentPut("userId", user.id).fluentPut("nickname", user.nickname)
                        .fluentPut("headimgUrl", user.headimgUrl).fluentPut("diamondNum", sum).fluentPut("mysteryFlag", 0)
                })
                .fluentPut("properties", JSONObject().fluentPut("diamondTotal", rows.sumOf { it.second }))
        }
        // The anchor or an admin invites a user of the room up to the mic (hold: at once, invite:
        // asking); a user is invited once, and never the anchor or oneself.
        val invite = { req: Request ->
            val user = state.requireUser(req)
            val room = live.managedRoom(req, user)
            val target = req.long("userId")
            if (target == room.ownerId || target == user.id) throw BackendError(BackendServer.CODE_FAILED, "This user cannot be invited")
            if (target !in room.members) throw BackendError(BackendServer.CODE_FAILED, "The user is not in this room")
            if (!card.micInvites.getOrPut(room.id) { ConcurrentHashMap.newKeySet() }.add(target)) {
                throw BackendError(BackendServer.CODE_FAILED, "The user is invited already")
            }
            JSONObject().fluentPut("userId", target)
        }
        routes["live/seat/hold"] = invite
        routes["live/seat/invite"] = invite
    }
}
