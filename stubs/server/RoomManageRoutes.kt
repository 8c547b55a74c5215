// Part of the backend stand-in (see BackendServer.kt): the paths of the room's texts and management: room
// texts (announcement, title, welcome words), the thousand-people banner, the people of a room,
// with each room's extra state kept in memory here.
package server

import com.alibaba.fastjson.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * What a room keeps beyond [Room]: its texts, admins, muted and black-listed users. [admins] is
 * the room's one set of admins, the managers of [LiveRoutes.LiveRoom].
 */
class RoomExtra(var title: String, val admins: MutableSet<Long> = ConcurrentHashMap.newKeySet()) {
    var announcement: String = ""
    var welcomeWords: String = ""
    var welcomeStatus: Int = 0
    val shutUps: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    val blacks: MutableSet<Long> = ConcurrentHashMap.newKeySet()
}

/** A thousand-people banner sent by [userId] from [roomId]. */
class ThousandMsg(val userId: Long, val roomId: Long, val type: Int, val content: String)

/** The room texts and management part of a server's state. */
class RoomManageState(private val state: BackendState) {
    private val extras = ConcurrentHashMap<Long, RoomExtra>()
    val thousandMsgs: MutableList<ThousandMsg> = CopyOnWriteArrayList()

    fun room(id: Long): Room = state.rooms[id] ?: throw BackendError(BackendServer.CODE_FAILED, "No such room")

    fun extra(room: Room): RoomExtra = extras.getOrPut(room.id) { RoomExtra(room.title, LiveRoutes.of(state).live(room).managers) }

    /** The room of [req]'s `roomId`, when its user is the anchor or an admin there. */
    fun managedRoom(req: Request, user: User): Room {
        val room = room(req.long("roomId"))
        if (room.ownerId != user.id && user.id !in extra(room).admins) {
            throw BackendError(BackendServer.CODE_FAILED, "Only the anchor or an admin may do this")
        }
        return room
    }

    companion object {
        private val all = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendState, RoomManageState>())

        @JvmStatic
        fun of(state: BackendState): RoomManageState = all.getOrPut(state) { RoomManageState(state) }
    }
}

class RoomManageRoutes(private val state: BackendState) {
    private val live = RoomManageState.of(state)
    private val profiles = ProfileState.of(state)

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["room/updateAnnouncement"] = { req ->
            val room = live.managedRoom(req, state.requireUser(req))
            live.extra(room).announcement = req.optString("announcement").orEmpty().trim()
            live.extra(room).announcement
        }
        routes["room/updateTitle"] = { req ->
            val room = live.managedRoom(req, state.requireUser(req))
            val title = req.optString("title")?.trim() ?: throw BackendError(BackendServer.CODE_FAILED, "The title is empty")
            live.extra(room).title = title
            LiveRoutes.of(state).live(room).title = title
            JSONObject().fluentPut("roomId", room.id).fluentPut("roomName", title)
        }
        routes["room/welcomeWords"] = { req ->
            val room = live.managedRoom(req, state.requireUser(req))
            val words = req.optString("welcomeWords")?.trim() ?: throw BackendError(BackendServer.CODE_FAILED, "The welcome words are empty")
            live.extra(room).welcomeWords = words
            JSONObject().fluentPut("roomId", room.id).fluentPut("welcomeWords", words)
        }
        routes["room/welcomeStatus"] = { req ->
            val room = live.managedRoom(req, state.requireUser(req))
            live.extra(room).welcomeStatus = if (req.int("status") == 1) 1 else 0
            JSONObject().fluentPut("roomId", room.id).fluentPut("welcomeStatus", live.extra(room).welcomeStatus)
        }
        // A banner uses up one thousand-people card of the backpack (GiftState): the item whose gift id is the type.
        routes["live/thousandMsg"] = { req ->
            val user = state.requireUser(req)
            val room = live.room(req.long("roomId"))
            val content = req.optString("content")?.trim() ?: throw BackendError(BackendServer.CODE_FAILED, "The message is empty")
            val type = req.int("type")
            val card = GiftState.of(state).packOf(user.id).firstOrNull { it.gift.id == type && it.actionType == 4 && it.quantity > 0 }
                ?: throw BackendError(BackendServer.CODE_FAILED, "No thousand-people card left")
            card.quantity--
            live.thousandMsgs += ThousandMsg(user.id, room.id, type, content)
            JSONObject().fluentPut("cardsLeft", card.quantity)
        }
        // Admin, mute and black list changes: admins are the anchor's to make; the others are the
        // anchor's or an admin's, never on the anchor or oneself. A black-listed user leaves the room.
        routes["room/manage"] = { req ->
            val user = state.requireUser(req)
            val room = live.managedRoom(req, user)
            val target = state.users[req.long("userId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such user")
            if (target.id == room.ownerId || target.id == user.id) throw BackendError(BackendServer.CODE_FAILED, "This user cannot be managed")
            val extra = live.extra(room)
            val action = req.string("action")
            if (action in setOf("admin", "unadmin") && user.id != room.ownerId) {
                throw BackendError(BackendServer.CODE_FAILED, "Only the anchor may set admins")
            }
            val changed = when (action) {
                "admin" -> extra.admins.add(target.id)
                "unadmin" -> extra.admins.remove(target.id)
                "mute" -> extra.shutUps.add(target.id)
                "unmute" -> extra.shutUps.remove(target.id)
                "black" -> extra.blacks.add(target.id).also { room.members.remove(target.id) }
                "unblack" -> extra.blacks.remove(target.id)
                else -> throw BackendError(BackendServer.CODE_FAILED, "Unknown action")
            }
            if (!changed) throw BackendError(BackendServer.CODE_FAILED, "Nothing to change")
            JSONObject().fluentPut("userId", target.id).fluentPut("action", action)
        }
        routes["room/manage/list"] = { req ->
            val room = live.room(req.long("roomId"))
            val extra = live.extra(room)
            val ids = when (req.string("list")) {
                "admin" -> extra.admins
                "mute" -> extra.shutUps
                "black" -> extra.blacks
                else -> throw BackendError(BackendServer.CODE_FAILED, "Unknown list")
            }
            val keyword = req.optString("keyword")?.trim().orEmpty()
            val rows = ids.sorted().mapNotNull { state.users[it] }
                .filter { keyword.isEmpty() || it.nickname.contains(keyword, true) || it.id.toString() == keyword }
                .map { JSONObject().fluentPut("userId", it.id).fluentPut("nickname", it.nickname).fluentPut("headimgUrl", it.headimgUrl) }
            pageOf(rows, req)
        }
        // The people in a room, the anchor first; keyword matches a name or an id.
        routes["room/person/list"] = { req ->
            val room = live.room(req.long("roomId"))
            val keyword = req.optString("keyword")?.trim().orEmpty()
            val people = (listOf(room.ownerId).filter { it in room.members } + room.members.filter { it != room.ownerId }.sorted())
                .mapNotNull { state.users[it] }
                .filter { keyword.isEmpty() || it.nickname.contains(keyword, true) || it.id.toString() == keyword }
            pageOf(people.map { person(room, it) }, req)
        }
    }

    /** One person of [room] as the app's LivePerson reads it. */
    fun person(room: Room, user: User): JSONObject = JSONObject().fluentPut("userId", user.id).fluentPut("numId", user.id)
        .fluentPut("nickname", user.nickname).fluentPut("headimgUrl", user.headimgUrl)
        .fluentPut("anchor", if (user.id == room.ownerId) 1 else 0)
        .fluentPut("role", if (user.id in live.extra(room).admins) 1 else 0)

    /** Page `pageNum` (size `pageSize`) of [rows] with its totals; code 2 when there are none, 3 past the end. */
    fun pageOf(rows: List<Any>, req: Request): JSONObject {
        if (rows.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No data")
        val size = req.int("pageSize").coerceAtLeast(1)
        val from = (req.int("pageNum") - 1).coerceAtLeast(0) * size
        if (from >= rows.size) throw BackendError(BackendServer.CODE_NO_MORE, "No more data")
        return JSONObject().fluentPut("totalCount", rows.size).fluentPut("totalPage", (rows.size + size - 1) / size)
            .fluentPut("result", rows.subList(from, minOf(rows.size, from + size)))
    }
}
