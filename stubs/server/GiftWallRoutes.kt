// Part of the backend stand-in (see BackendServer.kt): the profile's friendship and room state, the
// per-gift sender rank and the "go send" check of the gift wall.
package server

import com.alibaba.fastjson.JSONObject

/**
 * The gift-wall paths beside [ProfileRoutes]: the senders of one gift to a user, most given first
 * (each gift record counts one), and whether the viewer can send that gift to the user now.
 */
class GiftWallRoutes(private val state: BackendState) {
    private val profiles = ProfileState.of(state)

    /** The price in diamonds of each gift of [ProfileState.catalogue]. */
    val prices = mapOf("1" to 10L, "2" to 200L, "3" to 1000L)

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        // A profile seen by another user also tells their friendship (0 request pending, 1 friends,
        // 2 not friends); a banned account's page is closed to others (code 7); a user's own room
        // is live ("1") while it exists.
        val info = routes.getValue("user/info")
        routes["user/info"] = { req ->
            val viewer = state.userOf(req)
            val user = state.users[req.long("userId")]
            if (user != null && user.banned && viewer?.id != user.id) {
                throw BackendError(BackendServer.CODE_BANNED, "This account is banned")
            }
            val json = info(req) as JSONObject
            user!!
            if (viewer != null && viewer.id != user.id) {
                json["isBuddy"] = when {
                    viewer.friends.contains(user.id) -> 1
                    user.friendRequests.any { it.fromId == viewer.id && it.state == 0 } -> 0
                    else -> 2
                }
            }
            json["roomStatus"] = if (state.rooms.values.any { it.ownerId == user.id }) "1" else "0"
            json
        }
        routes["user/giftRank"] = { req ->
            val target = state.users[req.long("userId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such user")
            val giftId = req.string("giftId")
            val viewerId = req.long("viewerId")
            val counts = profiles.gifts.filter { it.toId == target.id && it.giftId == giftId }
                .groupBy { it.fromId }.mapValues { it.value.size }
                .entries.sortedWith(compareByDescending<Map.Entry<Long, Int>> { it.value }.thenBy { it.key })
            val size = 20
            val pageNum = req.int("pageNum").coerceAtLeast(1)
            val rows = counts.drop((pageNum - 1) * size).take(size).map { (fromId, count) ->
                val fan = state.users[fromId]
                JSONObject().fluentPut("userId", fromId).fluentPut("userName", fan?.nickname)
                    .fluentPut("headImg", fan?.headimgUrl).fluentPut("giftNum", count.toString()).fluentPut("mysteryFlag", 0)
            }
            val mine = counts.firstOrNull { it.key == viewerId }?.value ?: 0
            val place = counts.indexOfFirst { it.key == viewerId } + 1
            val top = counts.firstOrNull()
            // the top sender stays ahead by their lead over the second; anyone else needs the gap to the top plus one
            val disparity = when {
                top == null -> 1
                place == 1 -> top.value - (counts.getOrNull(1)?.value ?: 0)
                else -> top.value - mine + 1
            }
            JSONObject().fluentPut("diamondNum", prices[giftId]?.toString())
                .fluentPut("rankHeadImgUrl", top?.let { state.users[it.key]?.headimgUrl ?: "" } ?: "")
                .fluentPut("rankMysteryFlag", 0).fluentPut("giveGiftNum", mine).fluentPut("disparityNum", disparity)
                .fluentPut("personalRank", place)
                .fluentPut("rankData", JSONObject().fluentPut("totalPage", (counts.size + size - 1) / size).fluentPut("result", rows))
        }
        routes["user/giftStatus"] = { req ->
            val viewer = state.requireUser(req)
            val target = state.users[req.long("userId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such user")
            val price = prices[req.string("giftId")] ?: throw BackendError(6, "This gift is no longer available")
            if (viewer.diamondBalance < price) throw BackendError(5, "Not enough diamonds")
            val room = state.rooms.values.firstOrNull { it.members.contains(target.id) }
                ?: state.rooms.values.firstOrNull { it.ownerId == target.id }
            JSONObject().fluentPut("roomId", room?.id?.toString())
        }
    }
}
