// Part of the backend stand-in (see BackendServer.kt): the user-profile paths.
package server

import com.alibaba.fastjson.JSONObject
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The profile fields a user edits beyond the account, and whom they follow. */
class Profile {
    var personalSign: String = ""
    var jobs: String = ""
    var birthday: String? = null
    var age: Int = 0
    var constellation: String? = null

    /** 1 private, 2 single, 3 in love, 4 married, 5 gay. */
    var emotionStatus: Int = 1
    val follows: MutableSet<Long> = ConcurrentHashMap.newKeySet()
}

/** A report of [userId] by [fromId]; [type] 2 also blocks. */
class Report(val fromId: Long, val userId: Long, val type: Int)

/** Gift [giftId] worth [diamonds] that [fromId] gave [toId] at [time]. */
class Gift(val fromId: Long, val toId: Long, val diamonds: Long, val time: Long, val giftId: String = "1")

/** The profile part of a server's state. */
class ProfileState(private val state: BackendState) {
    private val profiles = ConcurrentHashMap<Long, Profile>()
    val reports: MutableList<Report> = CopyOnWriteArrayList()
    val gifts: MutableList<Gift> = CopyOnWriteArrayList()

    /** The gifts there are, by id: name and image key. */
    val catalogue = linkedMapOf("1" to "Rose", "2" to "Rocket", "3" to "Castle")

    fun of(userId: Long): Profile = profiles.getOrPut(userId) { Profile() }

    /** Ids of the users who follow [userId]. */
    fun fansOf(userId: Long): List<Long> = state.users.keys.filter { of(it).follows.contains(userId) }.sorted()

    init {
        // Seed: the first users gave the first one diamonds, at several ages.
        val ids = state.users.keys.sorted()
        val now = System.currentTimeMillis()
        if (ids.size >= 4) {
            gifts += Gift(ids[1], ids[0], 300, now - 60_000)
            gifts += Gift(ids[3], ids[0], 120, now - 3 * DAY)
            gifts += Gift(ids[2], ids[0], 800, now - 40 * DAY, "2")
            of(ids[1]).follows += ids[0]
            of(ids[0]).personalSign = "Hello there"
        }
    }

    companion object {
        const val DAY = 24 * 3600 * 1000L
        private val all = Collections.synchronizedMap(WeakHashMap<BackendState, ProfileState>())

        /** The profile state of [state], made on first use. */
        @JvmStatic
        fun of(state: BackendState): ProfileState = all.getOrPut(state) { ProfileState(state) }
    }
}

/**
 * The profile paths: a user's profile, its edit, follow and unfollow, report, the follow and fan
 * lists (an empty list answers 2, a page past its end 3) and the fans contribution rank.
 */
class ProfileRoutes(private val state: BackendState) {
    private val profiles = ProfileState.of(state)

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["user/info"] = { req ->
            val viewer = state.userOf(req)
            val user = other(req)
            val profile = profiles.of(user.id)
            val json = user.toJson(null).fluentPut("numId", user.id).fluentPut("token", null).fluentPut("imPassword", "")
                .fluentPut("personalSign", profile.personalSign).fluentPut("jobs", profile.jobs)
                .fluentPut("birthday", profile.birthday).fluentPut("age", profile.age)
                .fluentPut("constellation", profile.constellation).fluentPut("emotionStatus", profile.emotionStatus)
            if (viewer?.id != user.id) json.fluentPut("phone", 0).fluentPut("email", null)
            if (req.optString("follow") == "1" && viewer != null) {
                json["isAttention"] = if (profiles.of(viewer.id).follows.contains(user.id)) 1 else 0
            }
            if (req.optString("count") == "1") {
                json["attentionTotal"] = profile.follows.size
                json["fanTotal"] = profiles.fansOf(user.id).size
            }
            if (req.optString("room") == "1") {
                json["roomId"] = state.rooms.values.firstOrNull { it.ownerId == user.id }?.id?.toString()
                json["userFollowTag"] = state.rooms.values.firstOrNull { it.members.contains(user.id) }?.id ?: 0L
            }
            json
        }
        routes["user/update"] = { req -> update(req) }
        routes["user/addAttention"] = { req ->
            val user = state.requireUser(req)
            val target = other(req)
            if (target.id == user.id) throw BackendError(BackendServer.CODE_FAILED, "You cannot follow yourself")
            profiles.of(user.id).follows += target.id
            JSONObject().fluentPut("userId", target.id).fluentPut("fanTotal", profiles.fansOf(target.id).size)
        }
        routes["user/cancelAttention"] = { req ->
            val user = state.requireUser(req)
            val target = other(req)
            if (!profiles.of(user.id).follows.remove(target.id)) {
                throw BackendError(BackendServer.CODE_FAILED, "You do not follow this user")
            }
            JSONObject().fluentPut("userId", target.id).fluentPut("fanTotal", profiles.fansOf(target.id).size)
        }
        routes["user/report"] = { req ->
            val user = state.requireUser(req)
            val target = other(req)
            val type = req.int("type")
            profiles.reports += Report(user.id, target.id, type)
            if (type == 2) profiles.of(user.id).follows.remove(target.id)
            JSONObject().fluentPut("userId", target.id).fluentPut("type", type)
        }
        routes["user/attentionList"] = { req ->
            val user = state.requireUser(req)
            val rows = profiles.of(user.id).follows.sorted().mapNotNull { state.users[it] }
            // the home page's followed-anchors list reads the same rows: each with the room it owns, if any
            JSONObject().fluentPut("result", page(rows, req).map { anchor ->
                val room = state.rooms.values.filter { it.ownerId == anchor.id }.minByOrNull { it.id }
                row(anchor).fluentPut("followUserId", anchor.id).fluentPut("roomId", room?.id ?: 0)
                    .fluentPut("roomName", room?.title).fluentPut("status", if (room != null) 1 else 0)
            }).fluentPut("pageNo", req.int("pageNum")).fluentPut("totalPage", (rows.size + 14) / 15)
        }
        routes["user/fanList"] = { req ->
            val user = state.requireUser(req)
            val rows = profiles.fansOf(user.id).mapNotNull { state.users[it] }
            JSONObject().fluentPut("result", page(rows, req).map { row(it) })
        }
        // Each gift of the catalogue is lit when the user got it, with the sender who gave it most.
        routes["user/giftWall"] = { req ->
            val target = other(req)
            val got = profiles.gifts.filter { it.toId == target.id }.groupBy { it.giftId }
            val haver = got.keys.filter { it in profiles.catalogue }.map { id ->
                val top = got.getValue(id).groupBy { it.fromId }.maxByOrNull { e -> e.value.sumOf { it.diamonds } }!!.key
                val sender = state.users[top]
                JSONObject().fluentPut("giftId", id).fluentPut("giftName", profiles.catalogue[id])
                    .fluentPut("giftImgUrl", req.fileUrl("avatar/default_1.png")).fluentPut("giveUserId", top.toString())
                    .fluentPut("headimgUrl", sender?.headimgUrl).fluentPut("mysteryFlag", 0)
            }
            val missing = profiles.catalogue.keys.filter { it !in got }.map { id ->
                JSONObject().fluentPut("giftId", id).fluentPut("giftName", profiles.catalogue[id])
                    .fluentPut("giftImgUrl", req.fileUrl("avatar/default_2.png"))
            }
            JSONObject()
                .fluentPut("haverGiftResultMap", JSONObject().fluentPut("total", haver.size).fluentPut("haverGiftResult", haver))
                .fluentPut("noHaverGiftResultMap", JSONObject().fluentPut("total", missing.size).fluentPut("noHaverGiftResult", missing))
        }
        routes["user/fansRank"] = { req ->
            val target = other(req)
            val since = when (req.int("type")) {
                1 -> System.currentTimeMillis() - ProfileState.DAY
                2 -> System.currentTimeMillis() - 7 * ProfileState.DAY
                3 -> System.currentTimeMillis() - 30 * ProfileState.DAY
                else -> 0L
            }
            val sums = profiles.gifts.filter { it.toId == target.id && it.time >= since }
                .groupBy { it.fromId }.mapValues { e -> e.value.sumOf { it.diamonds } }
                .entries.sortedByDescending { it.value }
            val size = req.int("pageSize").coerceAtLeast(1)
            val rows = page(sums, req).map { (fromId, diamonds) ->
                val fan = state.users[fromId] ?: User(fromId)
                JSONObject().fluentPut("userId", fan.id).fluentPut("numId", fan.id).fluentPut("userName", fan.nickname)
                    .fluentPut("headImg", fan.headimgUrl).fluentPut("diamondNum", diamonds).fluentPut("wealthLevel", 0)
                    .fluentPut("mysteryFlag", 0)
            }
            JSONObject().fluentPut("result", rows).fluentPut("totalPage", (sums.size + size - 1) / size)
        }
    }

    /** Saves the fields sent; a nickname must be 1 to 12 characters. */
    private fun update(req: Request): Any {
        val user = state.requireUser(req)
        val profile = profiles.of(user.id)
        req.optString("sex")?.let { sex ->
            user.sex = sex.toIntOrNull()?.takeIf { it in 1..2 } ?: throw BackendError(BackendServer.CODE_FAILED, "Bad sex")
            if (user.headimgUrl == null) user.headimgUrl = req.fileUrl("avatar/default_$sex.png")
        }
        req.optString("nickname")?.let {
            if (it.trim().isEmpty() || it.length > 12) throw BackendError(BackendServer.CODE_FAILED, "Bad nickname")
            user.nickname = it
        }
        req.optString("headimgUrl")?.let { user.headimgUrl = it }
        req.optString("personalSign")?.let { profile.personalSign = it }
        req.optString("jobs")?.let { profile.jobs = it }
        req.optString("birthday")?.let { profile.birthday = it }
        req.optString("age")?.let { profile.age = it.toIntOrNull() ?: profile.age }
        req.optString("constellation")?.let { profile.constellation = it }
        req.optString("emotionStatus")?.let {
            profile.emotionStatus = it.toIntOrNull()?.takeIf { s -> s in 1..5 }
                ?: throw BackendError(BackendServer.CODE_FAILED, "Bad emotionStatus")
        }
        return JSONObject().fluentPut("headimgUrl", user.headimgUrl).fluentPut("promoterBindStatus", user.promoterBindStatus)
    }

    private fun other(req: Request): User =
        state.users[req.long("userId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such user")

    private fun row(user: User): JSONObject {
        val profile = profiles.of(user.id)
        return JSONObject().fluentPut("userId", user.id).fluentPut("nickname", user.nickname)
            .fluentPut("headimgUrl", user.headimgUrl ?: "").fluentPut("sex", user.sex).fluentPut("age", profile.age)
            .fluentPut("personalSign", profile.personalSign)
            .fluentPut("userFollowTag", state.rooms.values.firstOrNull { it.members.contains(user.id) }?.id ?: 0L)
    }

    /** Page `pageNum` (from 1) of [list]: an empty list gives 2, a page past its end 3. */
    private fun <T> page(list: List<T>, req: Request): List<T> {
        val size = req.int("pageSize").coerceAtLeast(1)
        if (list.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No data")
        val from = (req.int("pageNum") - 1).coerceAtLeast(0) * size
        if (from >= list.size) throw BackendError(BackendServer.CODE_NO_MORE, "No more data")
        return list.subList(from, minOf(list.size, from + size))
    }
}
