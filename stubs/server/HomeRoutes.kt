// Part of the backend stand-in (see BackendServer.kt): the home paths, the live-room list and
// the home banners, with their seed data.
package server

import com.alibaba.fastjson.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The home paths: the live-room list (most popular first, paged: an empty list answers 2, a page
 * past its end 3). Seeds enough rooms for more than one page of 30, and the home banners.
 */
class HomeRoutes(private val state: BackendState) {

    /** What the list shows of a room beside [Room]: tag, popularity, kind and cover. */
    class RoomInfo(val tagId: Int, val tagName: String, var popularity: Long, val attribution: Int, val roomType: Int)

    val roomInfo = ConcurrentHashMap<Long, RoomInfo>()

    init {
        val tags = listOf("Chat", "Music", "Games")
        val owners = state.users.keys.sorted()
        for (i in 1..40) {
            val id = 20000L + i
            state.rooms[id] = Room(id, owners[i % owners.size], "Room $i")
        }
        state.rooms.keys.forEach { id ->
            val n = (id % 100).toInt()
            roomInfo[id] = RoomInfo(n % 3, tags[n % 3], (n * 37 % 500).toLong(), if (n % 4 == 0) 2 else 1, 0)
        }
        // the asset packs: a few bytes each
        ASSET_PACKS.forEachIndexed { i, name -> state.files["asset/$name"] = ByteArray(1024 * (i + 1)) { (it % 251).toByte() } }
        state.banners += JSONObject().fluentPut("id", 3).fluentPut("type", 2).fluentPut("title", "Room of the week")
            .fluentPut("coverUrl", "banner/rooms.png").fluentPut("linkUrl", "http://127.0.0.1/h5/week")
            .fluentPut("transferType", 1)
        state.banners += JSONObject().fluentPut("id", 4).fluentPut("type", 4).fluentPut("title", "Summer event")
            .fluentPut("coverUrl", "banner/welcome.png").fluentPut("linkUrl", "http://127.0.0.1/h5/event?userid=*")
            .fluentPut("transferType", 1)
    }

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["asset/list"] = { req ->
            ASSET_PACKS.map { name ->
                JSONObject().fluentPut("name", name).fluentPut("size", state.files["asset/$name"]?.size ?: 0)
                    .fluentPut("url", req.fileUrl("asset/$name"))
            }
        }
        routes["live/list"] = { req ->
            val tagId = req.int("tagId")
            val roomType = req.int("roomType")
            val ownerId = req.long("userId")
            val rooms = state.rooms.values.filter { room ->
                val info = info(room)
                (tagId == -1 || info.tagId == tagId) && (roomType == 0 || info.roomType == roomType) &&
                    (ownerId == -1L || room.ownerId == ownerId) && LiveRoutes.of(state).isLive(room)
            }.sortedWith(compareByDescending<Room> { popularity(it) }.thenBy { it.id })
            val size = req.int("pageSize").coerceAtLeast(1)
            JSONObject().fluentPut("result", page(rooms, req.int("pageNum"), size).map { roomJson(it, req) })
                .fluentPut("totalPage", (rooms.size + size - 1) / size)
        }
    }

    fun info(room: Room): RoomInfo = roomInfo.getOrPut(room.id) { RoomInfo(0, "Chat", 0, 1, 0) }

    /** The seed popularity plus ten for each listener in the room now. */
    fun popularity(room: Room): Long = info(room).popularity + room.members.size * 10L

    fun roomJson(room: Room, req: Request): JSONObject {
        val owner = state.users[room.ownerId]
        return JSONObject().fluentPut("id", room.id).fluentPut("roomNum", room.id).fluentPut("roomName", room.title)
            .fluentPut("roomTagName", info(room).tagName).fluentPut("popularity", popularity(room))
            .fluentPut("roomAttribution", info(room).attribution).fluentPut("roomType", info(room).roomType)
            .fluentPut("coverImg", req.fileUrl("banner/rooms.png")).fluentPut("status", 1)
            .fluentPut("userId", room.ownerId).fluentPut("nickname", owner?.nickname)
    }

    companion object {
        /** The asset packs the app downloads (files `asset/<name>`). */
        val ASSET_PACKS = listOf("gift_effects.zip", "enter_effects.zip", "emoji.zip")

        /** Page [pageNum] (from 1) of [list]: an empty list gives 2, a page past its end 3. */
        fun <T> page(list: List<T>, pageNum: Int, pageSize: Int): List<T> {
            if (list.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No data")
            val from = (pageNum - 1).coerceAtLeast(0) * pageSize.coerceAtLeast(1)
            if (from >= list.size) throw BackendError(BackendServer.CODE_NO_MORE, "No more data")
            return list.subList(from, minOf(list.size, from + pageSize))
        }
    }
}

/**
 * The paths of the home's top bar: the daily sign-in and its state (one reward a day: a second sign-in answers 3),
 * and the search of users and rooms (the followed anchors are the profile routes' follow list).
 */
class HomeBarRoutes(private val state: BackendState, private val home: HomeRoutes) {

    /** The day each user last signed in, by user id. */
    val signDays = ConcurrentHashMap<Long, java.time.LocalDate>()

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["sign/info"] = { req ->
            val user = state.requireUser(req)
            val open = signDays[user.id] != java.time.LocalDate.now()
            JSONObject().fluentPut("taskId", TASK_ID).fluentPut("hasGet", if (open) 1 else 0)
                .fluentPut("diamondFun", if (open) REWARD else 0).fluentPut("linkUrl", "http://127.0.0.1/h5/sign")
                .fluentPut("transferType", 2)
        }
        routes["sign/signIn"] = { req ->
            val user = state.requireUser(req)
            if (req.string("taskId") != TASK_ID) throw BackendError(BackendServer.CODE_FAILED, "No such task")
            val today = java.time.LocalDate.now()
            if (signDays[user.id] == today) throw BackendError(CODE_SIGNED, "Already signed in today")
            signDays[user.id] = today
            user.diamondBalance += REWARD
            JSONObject().fluentPut("taskId", TASK_ID).fluentPut("hasGet", 0).fluentPut("diamondFun", REWARD)
                .fluentPut("linkUrl", "http://127.0.0.1/h5/sign").fluentPut("transferType", 2)
        }
        routes["search/all"] = { req ->
            state.requireUser(req)
            val keyword = req.string("keyword").trim()
            if (keyword.isEmpty()) throw BackendError(BackendServer.CODE_FAILED, "Enter a keyword")
            val pageNum = req.int("pageNum")
            val size = req.int("pageSize").coerceAtLeast(1)
            val answer = JSONObject()
            if (req.int("type") == 1) {
                val users = state.users.values.filter { it.id.toString() == keyword || it.nickname.contains(keyword, true) }
                    .sortedBy { it.id }
                answer["userResult"] = JSONObject().fluentPut("result", HomeRoutes.page(users, pageNum, size).map {
                    JSONObject().fluentPut("userId", it.id).fluentPut("numId", it.id).fluentPut("nickname", it.nickname)
                        .fluentPut("headimgUrl", it.headimgUrl).fluentPut("sex", it.sex).fluentPut("age", 0)
                })
            } else {
                val rooms = state.rooms.values.filter { it.id.toString() == keyword || it.title.contains(keyword, true) }
                    .sortedBy { it.id }
                answer["broadcastUserResult"] = JSONObject().fluentPut("result", HomeRoutes.page(rooms, pageNum, size).map {
                    val owner = state.users[it.ownerId]
                    JSONObject().fluentPut("roomId", it.id).fluentPut("roomName", it.title).fluentPut("status", 1)
                        .fluentPut("nickname", owner?.nickname).fluentPut("headimgUrl", owner?.headimgUrl)
                })
            }
            answer
        }
    }

    companion object {
        const val TASK_ID = "daily"
        const val REWARD = 10
        const val CODE_SIGNED = 3
    }
}

/**
 * The rank paths: each user's gifts given and received are kept with their time, and a board of a
 * day, week or month adds up those within it (charm: received, wealth and rich: given, popularity:
 * received in the user's room), highest first.
 */
class RankRoutes(private val state: BackendState) {

    /** A gift of [amount] diamonds from [fromId] to [toId] at [time] (ms). */
    class Gift(val fromId: Long, val toId: Long, val amount: Long, val time: Long)

    val gifts = java.util.concurrent.CopyOnWriteArrayList<Gift>()

    init {
        val ids = state.users.keys.sorted()
        val now = System.currentTimeMillis()
        val day = 24 * 3600_000L
        // today Alice gives Bob 300 and Dave 100; three days ago Bob gives Dave 500; twenty days
        // ago Dave gives Alice 900; twenty-five days ago Carol gives Bob 50
        gifts += Gift(ids[0], ids[1], 300, now - 3600_000)
        gifts += Gift(ids[0], ids[3], 100, now - 7200_000)
        gifts += Gift(ids[1], ids[3], 500, now - 3 * day)
        gifts += Gift(ids[3], ids[0], 900, now - 20 * day)
        gifts += Gift(ids[2], ids[1], 50, now - 25 * day)
    }

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["rank/main"] = { req ->
            val dataType = req.int("dataType")
            if (dataType !in 1..3) throw BackendError(BackendServer.CODE_FAILED, "Bad dataType")
            JSONObject().fluentPut("result", board(req.int("pageType"), dataType).mapIndexed { i, (user, sum) ->
                JSONObject().fluentPut("userId", user.id).fluentPut("nickname", user.nickname)
                    .fluentPut("headimgUrl", user.headimgUrl).fluentPut("diamondNum", sum).fluentPut("rankNum", i + 1)
                    .fluentPut("mysteryFlag", 0).fluentPut("userFollowTag", user.roomId)
            })
        }
        routes["rank/banner"] = { req ->
            fun top(pageType: Int) = board(pageType, 1).take(3).map { (user, _) ->
                JSONObject().fluentPut("userId", user.id).fluentPut("headimgUrl", user.headimgUrl).fluentPut("mysteryFlag", 0)
            }
            JSONObject().fluentPut("charmRank", top(1)).fluentPut("prideRank", top(2))
                .fluentPut("popularityRank", top(3)).fluentPut("shenhaoRank", top(4))
        }
    }

    /** The users of board [pageType] over [dataType] (1 day, 2 week, 3 month) with their sums. */
    fun board(pageType: Int, dataType: Int): List<Pair<User, Long>> {
        val since = System.currentTimeMillis() - 24 * 3600_000L * when (dataType) { 1 -> 1; 2 -> 7; else -> 30 }
        val recent = gifts.filter { it.time >= since }
        val byUser = when (pageType) {
            1, 3 -> recent.groupBy { it.toId }
            else -> recent.groupBy { it.fromId }
        }
        return byUser.mapNotNull { (id, list) -> state.users[id]?.let { it to list.sumOf { g -> g.amount } } }
            .sortedWith(compareByDescending<Pair<User, Long>> { it.second }.thenBy { it.first.id })
    }
}
