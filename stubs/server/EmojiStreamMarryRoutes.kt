// Part of the backend stand-in (see BackendServer.kt): the voice room's seat emojis, its pull
// stream, and the "heartbeat" (marry) round of a marry room — stages, guests' choices, published
// pairs and the MVP — computed from the request and the rooms' state here.
package server

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** The seat emojis, the pull stream and the marry rounds. */
class EmojiStreamMarryRoutes(private val state: BackendState) {

    /** A marry room's round. */
    class MarryRound {
        /** 0 waiting, 1 introduce, 2 choose, 3 publish, 4 results. */
        @Volatile
        var stage = 0

        /** guest -> the seat they chose (9 the MVP's). */
        val choices = ConcurrentHashMap<Long, Int>()
        val published: MutableSet<Long> = ConcurrentHashMap.newKeySet()

        /** guest -> heart value (the gifts they got in the round). */
        val hearts = ConcurrentHashMap<Long, Int>()

        /** audience member -> diamonds given in the round; the most gives the MVP. */
        val givers = ConcurrentHashMap<Long, Long>()
        val pairs: MutableList<JSONObject> = CopyOnWriteArrayList()

        fun reset() {
            stage = 0
            choices.clear()
            published.clear()
            hearts.clear()
            givers.clear()
            pairs.clear()
        }
    }

    /** Rooms run as marry rooms, by room id. */
    val marryRooms = ConcurrentHashMap<Long, MarryRound>()

    /** The emoji sheet: name, kind (1 plain, 2 water gun, 3 dice, 4 lucky number). */
    private val expressions = listOf("Smile" to 1, "Heart" to 1, "Cry" to 1, "Water gun" to 2, "Dice" to 3, "Lucky number" to 4)

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        byState[state] = this
        expressions.forEachIndexed { i, _ -> state.files.putIfAbsent("emoji/e${i + 1}.png", solidPng(0xFFC107 + i * 0x101010)) }
        routes["live/expressionList"] = { req ->
            state.requireUser(req)
            val list = JSONArray()
            expressions.forEachIndexed { i, (name, type) ->
                list += JSONObject().fluentPut("id", i + 1).fluentPut("name", name).fluentPut("type", type)
                    .fluentPut("icon", req.fileUrl("emoji/e${i + 1}.png"))
                    .fluentPut("animationFile", req.fileUrl("emoji/e${i + 1}.png"))
            }
            JSONObject().fluentPut("result", list)
        }
        routes["live/pullStreamUrl"] = { req ->
            val room = room(req)
            if (!LiveRoutes.of(state).live(room).live) throw BackendError(LiveRoutes.CODE_ROOM_CLOSED, "The live has ended")
            JSONObject().fluentPut("pullStreamUrl", "rtmp://127.0.0.1/live/${room.id}")
        }
        routes["live/seat/process"] = { req ->
            val (room, round) = anchorRound(req)
            val type = req.int("type")
            if (type != round.stage + 1) throw BackendError(BackendServer.CODE_FAILED, "Not the next stage")
            if (type >= 5) round.reset() else round.stage = type
            JSONObject().fluentPut("processMark", round.stage)
        }
        routes["live/seat/status"] = { req ->
            val (room, round) = anchorRound(req)
            if (req.int("status") != 5) throw BackendError(BackendServer.CODE_FAILED, "Unknown status")
            // the round ends: its guests leave the seats
            round.reset()
            LiveRoutes.of(state).live(room).seats.clear()
            JSONObject().fluentPut("processMark", 0)
        }
        routes["live/seat/choose"] = { req ->
            val (room, round, user) = guestRound(req)
            val target = req.long("userId")
            val seat = seatOf(room, target) ?: throw BackendError(BackendServer.CODE_FAILED, "This guest is not on a seat")
            if (target == user.id) throw BackendError(BackendServer.CODE_FAILED, "You cannot choose yourself")
            round.choices[user.id] = seat
            JSONObject().fluentPut("userId", user.id).fluentPut("optSeatNum", seat)
        }
        routes["live/seat/chooseLove"] = { req ->
            val (room, round, user) = guestRound(req)
            if (req.long("userId") != mvp(room, round)) throw BackendError(BackendServer.CODE_FAILED, "This user is not the MVP")
            round.choices[user.id] = MVP_SEAT
            JSONObject().fluentPut("userId", user.id).fluentPut("optSeatNum", MVP_SEAT)
        }
        routes["live/seat/publish"] = { req ->
            val (room, round) = anchorRound(req)
            publishPair(room, round, req.long("userId"), req.long("chosenUserId"))
        }
        routes["live/seat/publishLove"] = { req ->
            val (room, round) = anchorRound(req)
            val userId = req.long("userId")
            if (userId != mvp(room, round)) throw BackendError(BackendServer.CODE_FAILED, "This user is not the MVP")
            publishPair(room, round, userId, req.long("linkerUserId"))
        }
    }

    private fun room(req: Request): Room =
        state.rooms[req.long("roomId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such room")

    private fun round(room: Room): MarryRound =
        marryRooms[room.id] ?: throw BackendError(BackendServer.CODE_FAILED, "This is not a marry room")

    /** The anchor's call in their marry room. */
    private fun anchorRound(req: Request): Pair<Room, MarryRound> {
        val user = state.requireUser(req)
        val room = room(req)
        if (room.ownerId != user.id) throw BackendError(BackendServer.CODE_FAILED, "Only the anchor may do this")
        return room to round(room)
    }

    /** A seated guest's choice in the choosing stage. */
    private fun guestRound(req: Request): Triple<Room, MarryRound, User> {
        val user = state.requireUser(req)
        val room = room(req)
        val round = round(room)
        if (round.stage != 2) throw BackendError(BackendServer.CODE_FAILED, "Not the choosing stage")
        if (seatOf(room, user.id) == null && user.id != mvp(room, round)) {
            throw BackendError(BackendServer.CODE_FAILED, "Only the guests on the seats and the MVP may choose")
        }
        return Triple(room, round, user)
    }

    private fun seatOf(room: Room, userId: Long): Int? =
        LiveRoutes.of(state).live(room).seats.entries.firstOrNull { it.value == userId }?.key

    private fun guests(room: Room): List<Long> = LiveRoutes.of(state).live(room).seats.values.toList()

    /** The round's MVP: the member off the seats who gave the most, 0 none. */
    private fun mvp(room: Room, round: MarryRound): Long {
        val seated = guests(room)
        return round.givers.entries.filter { it.key !in seated && it.key != room.ownerId && it.value > 0 }
            .maxByOrNull { it.value }?.key ?: 0L
    }

    private fun seatOfOrMvp(room: Room, round: MarryRound, userId: Long): Int? =
        seatOf(room, userId) ?: if (userId != 0L && userId == mvp(room, round)) MVP_SEAT else null

    /** Publishes [userId] and [other], who chose each other, as a pair ("joined hands"). */
    private fun publishPair(room: Room, round: MarryRound, userId: Long, other: Long): JSONObject {
        if (round.stage != 3) throw BackendError(BackendServer.CODE_FAILED, "Not the publishing stage")
        val mySeat = seatOfOrMvp(room, round, userId)
        val theirSeat = seatOfOrMvp(room, round, other)
        if (mySeat == null || theirSeat == null || round.choices[userId] != theirSeat || round.choices[other] != mySeat) {
            throw BackendError(BackendServer.CODE_FAILED, "These two did not choose each other")
        }
        round.published += userId
        round.published += other
        if (round.pairs.none { it.getLongValue("puUserId") in setOf(userId, other) || it.getLongValue("pairUserId") in setOf(userId, other) }) {
            val pu = state.users[other]
            val pair = state.users[userId]
            round.pairs += JSONObject().fluentPut("roomId", room.id).fluentPut("puTime", System.currentTimeMillis())
                .fluentPut("puUserId", other).fluentPut("puNickname", pu?.nickname ?: "").fluentPut("puSex", pu?.sex ?: 0)
                .fluentPut("puHeadimgUrl", pu?.headimgUrl ?: "").fluentPut("puHeartRate", round.hearts[other] ?: 0)
                .fluentPut("pairUserId", userId).fluentPut("pairNickname", pair?.nickname ?: "").fluentPut("pairSex", pair?.sex ?: 0)
                .fluentPut("pairHeadimgUrl", pair?.headimgUrl ?: "").fluentPut("pairHeartRate", round.hearts[userId] ?: 0)
        }
        return JSONObject().fluentPut("userId", userId).fluentPut("chosenUserId", other).fluentPut("isPublish", true)
    }

    /** A marry room's part of the room info [json]: its mode, the guests' choices and the round. */
    fun decorate(room: Room, json: JSONObject, req: Request) {
        val round = marryRooms[room.id] ?: return
        json["roomMode"] = 2
        json.getJSONArray("voiceLiveLianmaiSimples")?.forEach { seat ->
            (seat as JSONObject).let {
                val id = it.getLongValue("userId")
                it["optSeatNum"] = round.choices[id] ?: -1
                it["isPublish"] = id in round.published
                it["heartRate"] = round.hearts[id] ?: 0
            }
        }
        val info = JSONObject().fluentPut("processMark", round.stage).fluentPut("pairList", round.pairs.toList())
        val mvp = mvp(room, round)
        if (mvp != 0L) {
            val user = state.users[mvp]
            info["mvpGiveDiaTotal"] = round.givers[mvp] ?: 0L
            info["heartbeatMvpInfo"] = JSONObject().fluentPut("userId", mvp).fluentPut("nickname", user?.nickname ?: "")
                .fluentPut("sex", user?.sex ?: 0).fluentPut("headimgUrl", user?.headimgUrl ?: req.fileUrl("avatar/default_1.png"))
                .fluentPut("seatNum", MVP_SEAT).fluentPut("optSeatNum", round.choices[mvp] ?: -1)
                .fluentPut("isPublish", mvp in round.published).fluentPut("heartRate", round.hearts[mvp] ?: 0)
                .fluentPut("mvpLocalMark", 1)
        }
        json["heartbeatProcessInfo"] = info
    }

    private fun solidPng(rgb: Int): ByteArray {
        val image = java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 16) for (y in 0 until 16) image.setRGB(x, y, rgb and 0xFFFFFF)
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    companion object {
        private val byState = java.util.WeakHashMap<BackendState, EmojiStreamMarryRoutes>()

        /** The routes of the server of [state], null before they are registered. */
        fun of(state: BackendState): EmojiStreamMarryRoutes? = byState[state]

        /** The seat number of the MVP's card. */
        const val MVP_SEAT = 9
    }
}
