// Part of the backend stand-in (see BackendServer.kt): guarding a room's anchor (the price tiers,
// buying a guard with diamonds from the user's balance, the anchor's guardians) and the nobles in a
// room, computed from the request and the guards (AnchorState), nobles, rooms and users kept in
// memory by the other routes.
package server

import com.alibaba.fastjson.JSONObject

/** A price tier of guarding: [days] of guard for [price] diamonds (list price [listPrice]). */
class GuardPrice(val id: Int, val days: Int, val listPrice: Int, val price: Int)

class GuardRoutes(private val state: BackendState) {

    private val prices = listOf(GuardPrice(1, 7, 350, 300), GuardPrice(2, 30, 1000, 900), GuardPrice(3, 365, 10000, 8800))

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["guardian/price"] = { _ ->
            prices.map {
                JSONObject().fluentPut("id", it.id).fluentPut("deadlineDuration", it.days)
                    .fluentPut("diamondNum", it.listPrice).fluentPut("discountDiamondNum", it.price)
            }
        }
        routes["guardian/join"] = { req -> join(req) }
        // the anchor's guardians whose guard runs now, the longest first
        routes["guardian/list"] = { req ->
            val room = room(req)
            val now = System.currentTimeMillis()
            val guards = state.anchor.guards.filter { it.anchorId == room.ownerId && it.expireTime > now }
                .sortedByDescending { it.expireTime }
            page(guards, req) { guard ->
                val u = state.users[guard.userId]
                JSONObject().fluentPut("userId", guard.userId).fluentPut("nickname", u?.nickname)
                    .fluentPut("headimgUrl", u?.headimgUrl).fluentPut("wealthLevel", wealthLevel(guard.userId))
                    .fluentPut("expireTime", guard.expireTime)
            }
        }
        // the people in the room (the anchor too) who are nobles now, the highest level first
        routes["noble/room/list"] = { req ->
            val room = room(req)
            val now = System.currentTimeMillis()
            val nobles = (room.members + room.ownerId).distinct().mapNotNull { id -> state.users[id] }
                .filter { state.nobleOf(it.id).let { n -> n.status == 1 && n.level > 0 && n.expireTime > now } }
                .sortedWith(compareByDescending<User> { state.nobleOf(it.id).level }.thenBy { it.id })
            page(nobles, req) { u ->
                JSONObject().fluentPut("userId", u.id).fluentPut("nickname", u.nickname).fluentPut("headimgUrl", u.headimgUrl)
                    .fluentPut("nobleType", state.nobleOf(u.id).level).fluentPut("wealthLevel", wealthLevel(u.id))
                    .fluentPut("medalStatus", 1)
            }
        }
    }

    /**
     * Buys tier `priceId` of guarding the anchor of `roomId`: subCode 4 for the anchor's own room,
     * 3 (with the balance) when the diamonds are too few, else the price leaves the buyer's balance,
     * the anchor earns it and the guard runs that many days longer (from now, or from its end).
     */
    private fun join(req: Request): Any {
        val user = state.requireUser(req)
        val room = room(req)
        val price = prices.firstOrNull { it.id == req.int("priceId") } ?: throw BackendError(BackendServer.CODE_FAILED, "No such price")
        if (room.ownerId == user.id) return SubCoded(4, null, msg = "You cannot guard yourself")
        val now = System.currentTimeMillis()
        val guards = state.anchor.guards
        val expire = synchronized(user) {
            if (user.diamondBalance < price.price) {
                return SubCoded(3, balance(user).toJSONString(), msg = "Not enough diamonds")
            }
            user.diamondBalance -= price.price
            synchronized(guards) {
                val old = guards.filter { it.anchorId == room.ownerId && it.userId == user.id }
                guards.removeAll(old.toSet())
                val end = maxOf(now, old.maxOfOrNull { it.expireTime } ?: 0) + price.days * 86_400_000L
                guards += Guard(room.ownerId, user.id, end)
                end
            }
        }
        state.anchor.addIncome(room.ownerId, 2, "Guard ${price.days} days", user.id, price.price.toLong(), now)
        return SubCoded(1, balance(user).fluentPut("expireTime", expire).toJSONString())
    }

    private fun balance(user: User): JSONObject = JSONObject().fluentPut("diamondAalance", user.diamondBalance.toString())

    private fun room(req: Request): Room = state.rooms[req.long("roomId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such room")

    /** What [userId] spent on gifts in diamonds, a level per thousand (as the gift routes count it). */
    private fun wealthLevel(userId: Long): Int {
        val g = GiftState.of(state)
        return (g.sent.filter { it.fromId == userId && !it.fromPackage }.sumOf { g.gift(it.giftId).diamonds.toLong() * it.count } / 1000).toInt()
    }

    /** Page `pageNum` of [list] as {result, totalCount, totalPage}: an empty list gives 2, a page past its end 3. */
    private fun <T> page(list: List<T>, req: Request, row: (T) -> JSONObject): JSONObject {
        val size = req.int("pageSize").coerceAtLeast(1)
        return JSONObject().fluentPut("result", HomeRoutes.page(list, req.int("pageNum"), size).map(row))
            .fluentPut("totalCount", list.size).fluentPut("totalPage", (list.size + size - 1) / size)
    }
}
