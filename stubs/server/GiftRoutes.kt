// Part of the backend stand-in (see BackendServer.kt): the room's gift panel: the gift catalogue,
// each user's backpack, sending gifts in diamonds or from the backpack (the sender pays, each
// recipient's income rises), noble cards, the mystery man check and the voice seats list, computed
// from the request and the state kept in memory here.
package server

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A gift of the panel: [batterEffect] 1 may be sent as a combo. */
class PanelGift(val id: Int, val name: String, val diamonds: Int, val batterEffect: Int = 0)

/**
 * A backpack item: [actionType] 0 a gift to send, 1 a red packet, 3 a noble card lasting [validDay]
 * days, 4 a thousand-people card (one banner each, see RoomManageRoutes' live/thousandMsg).
 */
class PackItem(val gift: PanelGift, var quantity: Int, val actionType: Int = 0, val describe: String = "", val validDay: Int = 0)

/** A gift that was sent: who to whom, what, how many, from the backpack or not, in which room. */
class SentGift(val fromId: Long, val toId: Long, val giftId: Int, val count: Int, val fromPackage: Boolean, val roomId: Long, val wholeWheat: Boolean)

/** The gift part of a server's state. */
class GiftState {
    val gifts = listOf(PanelGift(1, "Rose", 1), PanelGift(2, "Heart", 10, 1), PanelGift(3, "Sports car", 1000), PanelGift(4, "Rocket", 10000))
    val nobleCard = PanelGift(50, "Noble card", 0)
    val packetCard = PanelGift(60, "Red packet", 0)
    val thousandCard = PanelGift(70, "Thousand-people card", 0)
    private val packs = ConcurrentHashMap<Long, MutableList<PackItem>>()
    val sent: MutableList<SentGift> = CopyOnWriteArrayList()

    /** A user's backpack; a user starts with 10 roses, 5 hearts, a noble card, a red packet and two thousand-people cards. */
    fun packOf(userId: Long): MutableList<PackItem> = packs.getOrPut(userId) {
        CopyOnWriteArrayList(listOf(
            PackItem(gifts[0], 10), PackItem(gifts[1], 5),
            PackItem(nobleCard, 1, 3, "Use it to become a knight for 7 days", 7),
            PackItem(packetCard, 1, 1, "Send a red packet of your backpack gifts to someone in the room"),
            PackItem(thousandCard, 2, 4, "Send a message shown in every room"),
        ))
    }

    fun gift(id: Int): PanelGift = gifts.firstOrNull { it.id == id } ?: throw BackendError(BackendServer.CODE_FAILED, "No such gift")

    companion object {
        private val all = java.util.Collections.synchronizedMap(java.util.WeakHashMap<BackendState, GiftState>())

        @JvmStatic
        fun of(state: BackendState): GiftState = all.getOrPut(state) { GiftState() }
    }
}

class GiftRoutes(private val state: BackendState) {
    private val g = GiftState.of(state)

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["gift/list"] = { req -> g.gifts.map { giftJson(it, req) } }
        // type 3: only the gifts that may go into a red packet
        routes["gift/packageList"] = { req ->
            val user = state.requireUser(req)
            g.packOf(user.id).filter { it.quantity > 0 && (req.optString("type") != "3" || it.actionType == 0) }.map { item ->
                giftJson(item.gift, req).fluentPut("giftQuantity", item.quantity).fluentPut("actionType", item.actionType)
                    .fluentPut("giftDescribe", item.describe).fluentPut("validDay", item.validDay)
            }
        }
        routes["gift/handsel"] = { req -> handsel(req) }
        routes["gift/useNobleCard"] = { req ->
            val user = state.requireUser(req)
            val item = g.packOf(user.id).firstOrNull { it.gift.id == req.int("giftId") && it.actionType == 3 && it.quantity > 0 }
                ?: throw BackendError(BackendServer.CODE_FAILED, "No such card in the backpack")
            item.quantity--
            val noble = state.nobleOf(user.id)
            val now = System.currentTimeMillis()
            noble.level = maxOf(noble.level, 1)
            noble.status = 1
            noble.expireTime = maxOf(noble.expireTime, now) + item.validDay * 86_400_000L
            JSONObject().fluentPut("nobleLevel", noble.level).fluentPut("expireTime", noble.expireTime)
        }
        routes["gift/checkMysteryMan"] = { req ->
            val user = state.requireUser(req)
            val noble = state.nobleOf(user.id)
            if (noble.status != 1 || noble.level < 1) throw BackendError(BackendServer.CODE_FAILED, "Only nobles can send as a mystery man")
            JSONObject().fluentPut("open", true)
        }
        // the users on the seats of a voice room, by seat
        routes["lianmai/voice/list"] = { req ->
            val room = state.rooms[req.long("roomId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such room")
            val lr = LiveRoutes.of(state).live(room)
            JSONArray().apply {
                lr.seats.entries.sortedBy { it.key }.forEach { (seat, userId) ->
                    val u = state.users[userId] ?: return@forEach
                    add(JSONObject().fluentPut("userId", u.id).fluentPut("nickname", u.nickname).fluentPut("headimgUrl", u.headimgUrl)
                        .fluentPut("seatNum", seat).fluentPut("roomId", room.id).fluentPut("isOpenMicro", lr.micOpen[userId] ?: true))
                }
            }
        }
    }

    /**
     * Sends `giftNum` of `giftId` to each of `userIds`: from the backpack when `source` is 1, else
     * paid in diamonds (error 3 when the balance is too low). Answers the sender's balance and levels.
     */
    private fun handsel(req: Request): Any {
        val user = state.requireUser(req)
        val gift = g.gift(req.int("giftId"))
        val num = req.int("giftNum").takeIf { it in 1..99_999 } ?: throw BackendError(BackendServer.CODE_FAILED, "Bad giftNum")
        val to = req.string("userIds").split(',').mapNotNull { it.trim().toLongOrNull() }.distinct()
        if (to.isEmpty()) throw BackendError(BackendServer.CODE_FAILED, "Choose who gets the gift")
        if (user.id in to) throw BackendError(BackendServer.CODE_FAILED, "You cannot send a gift to yourself")
        to.forEach { if (state.users[it] == null) throw BackendError(BackendServer.CODE_FAILED, "No such user") }
        val fromPackage = req.optString("source") == "1"
        val total = num * to.size
        synchronized(user) {
            if (fromPackage) {
                val item = g.packOf(user.id).firstOrNull { it.gift.id == gift.id && it.actionType == 0 }
                if (item == null || item.quantity < total) throw BackendError(BackendServer.CODE_FAILED, "Not enough of this gift in the backpack")
                item.quantity -= total
            } else {
                val cost = gift.diamonds.toLong() * total
                if (user.diamondBalance < cost) throw BackendError(3, "Not enough diamonds")
                user.diamondBalance -= cost
            }
        }
        val mystery = req.optString("mysteryFlag") == "2" && state.nobleOf(user.id).status == 1
        val roomId = req.optString("roomId")?.toLongOrNull() ?: 0
        val now = System.currentTimeMillis()
        to.forEach {
            g.sent += SentGift(user.id, it, gift.id, num, fromPackage, roomId, req.optString("wholeWheatMark") == "1")
            state.anchor.addIncome(it, 1, "Gift: ${gift.name} x$num", user.id, gift.diamonds.toLong() * num, now, mystery)
        }
        val spent = g.sent.filter { it.fromId == user.id && !it.fromPackage }.sumOf { g.gift(it.giftId).diamonds.toLong() * it.count }
        return SubCoded(1, JSONObject().fluentPut("diamondAalance", user.diamondBalance.toString())
            .fluentPut("wealthNum", spent).fluentPut("wealthLevel", (spent / 1000).toInt())
            .fluentPut("platformLevel", (spent / 1000).toInt()).fluentPut("mysteryFlag", if (mystery) 2 else 1).toJSONString())
    }

    private fun giftJson(gift: PanelGift, req: Request): JSONObject = JSONObject().fluentPut("giftId", gift.id)
        .fluentPut("giftName", gift.name).fluentPut("diamondNum", gift.diamonds).fluentPut("batterEffect", gift.batterEffect)
        .fluentPut("iconUrl", req.fileUrl("banner/rooms.png"))
}
