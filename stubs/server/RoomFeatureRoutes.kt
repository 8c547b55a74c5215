// Part of the backend stand-in (see BackendServer.kt): the paths of the room's features, i.e. the room
// tools grid, red packets, the lucky box ("koi" fish pond) and its prop shop, love wishing, pranks
// ("jokes") and the guild check, with their state kept in memory here per server. Draws use the
// server's own random numbers over its prize tables; every balance changes on the server.
package server

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

/** A gift of the activity tables: its id, name and worth in diamonds. */
class ActivityGift(val id: Int, val name: String, val diamonds: Int)

/** A prize of a draw table: [gift] won with [chance] (a fraction). */
class Prize(val gift: ActivityGift, val chance: Double)

/** A prank of anchor [ownerId]'s list; [status] 1 shown, 2 blocked. */
class Joke(val id: Long, val ownerId: Long, var themeContent: String, var giftId: Int, var quantity: Int) {
    var status = 1
}

/** A red packet in [roomId]: [remaining] of [amount] for [count] grabs by [receivers] (empty: anyone in the room). */
class RedPacket(val id: Long, val roomId: Long, val senderId: Long, val type: Int, val amount: Long, val count: Int, val receivers: Set<Long>) {
    var remaining = amount
    val grabbed: MutableMap<Long, Long> = ConcurrentHashMap()
}

/** A draw that was made: the user, the box scene or the love gift, how many, what was won. */
class Draw(val userId: Long, val kind: Int, val num: Int, val giftName: String, val winNum: Int, val worth: Long, val time: Long)

/** The room features' data of one server. */
class RoomFeatureState {
    private val ids = AtomicLong(1)
    val random = Random()

    /** Activity coins by "userId:type": type 1 lucky box bait, 2 love wishing cards. */
    val coins = ConcurrentHashMap<String, Int>()

    /** Props bought by "userId:goodsFlag" (each prop has a stock per user). */
    val bought = ConcurrentHashMap<String, Int>()
    val luck = ConcurrentHashMap<String, Int>()
    val courage = ConcurrentHashMap<String, Int>()
    val jokes: MutableList<Joke> = CopyOnWriteArrayList()
    val packets: MutableList<RedPacket> = CopyOnWriteArrayList()
    val koiDraws: MutableList<Draw> = CopyOnWriteArrayList()
    val loveDraws: MutableList<Draw> = CopyOnWriteArrayList()

    val jokeGifts = listOf(ActivityGift(101, "Rose", 10), ActivityGift(102, "Lollipop", 20), ActivityGift(103, "Crown", 100))
    val saveGifts = listOf(ActivityGift(201, "Shield", 30), ActivityGift(202, "Umbrella", 60))

    /** The prize tables of the box scenes 1 (fish) and 2 (shrimp), and their prices per draw. */
    val koiPrizes = mapOf(
        1 to listOf(Prize(ActivityGift(301, "Shell", 5), 0.6), Prize(ActivityGift(302, "Pearl", 20), 0.3), Prize(ActivityGift(303, "Koi", 200), 0.1)),
        2 to listOf(Prize(ActivityGift(311, "Shrimp", 10), 0.7), Prize(ActivityGift(312, "Lobster", 50), 0.25), Prize(ActivityGift(313, "Dragon", 500), 0.05)),
    )
    val koiPrice = mapOf(1 to 10, 2 to 20)

    /** The love wishing gifts: config id -> prize, and cards per wish. */
    val loveGifts = linkedMapOf(1L to Prize(ActivityGift(401, "Heart", 52), 0.3), 2L to Prize(ActivityGift(402, "Ring", 520), 0.05))
    val loveCardsPerWish = mapOf(1L to 1, 2L to 2)
    val fullCourage = 20

    /** The shop's props: flag -> (name, activity coin type it gives, price, original price, stock per user). */
    val props = linkedMapOf(
        "bait10" to arrayOf("Bait x10", 1, 90, 100, 50),
        "bait100" to arrayOf("Bait x100", 1, 800, 1000, 5),
        "card1" to arrayOf("Wishing card", 2, 10, 10, 100),
        "card100" to arrayOf("Wishing card x100", 2, 800, 1000, 5),
    )

    fun nextId() = ids.getAndIncrement()

    fun coin(userId: Long, type: Int) = coins["$userId:$type"] ?: 0

    fun addCoin(userId: Long, type: Int, delta: Int) {
        coins.merge("$userId:$type", delta, Int::plus)
    }

    fun giftOf(id: Int): ActivityGift? = (jokeGifts + saveGifts).firstOrNull { it.id == id }
}

private val roomFeatureStates = java.util.WeakHashMap<BackendState, RoomFeatureState>()

/** The room features' data of this server. */
val BackendState.roomFeatures: RoomFeatureState
    get() = synchronized(roomFeatureStates) { roomFeatureStates.getOrPut(this) { RoomFeatureState() } }

/** The room features' paths. */
class RoomFeatureRoutes(private val state: BackendState) {

    private val s get() = state.roomFeatures

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        // the voice room's small banner (place 7) leads to the lucky box
        state.banners += JSONObject().fluentPut("id", 7).fluentPut("type", 7).fluentPut("title", "Lucky box")
            .fluentPut("coverUrl", "banner/rooms.png").fluentPut("linkUrl", "hihi:jinli").fluentPut("transferType", 3)
        routes["live/tools/list"] = { req -> tools(req) }
        routes["guild/verify"] = { req ->
            val user = state.requireUser(req)
            JSONObject().fluentPut("isGuildPerson", if (state.anchor.guildOf(user.id) != null) 1 else 0).toJSONString()
        }
        jokeRoutes(routes)
        routes["activity/propNum"] = { req ->
            JSONObject().fluentPut("activitiyCoin", s.coin(state.requireUser(req).id, req.int("type"))).toJSONString()
        }
        routes["activity/love/giftList"] = { req -> state.requireUser(req).let { user -> s.loveGifts.keys.map { loveGiftJson(user, it, req) } } }
        routes["activity/love/lottery"] = { req -> loveLottery(req) }
        routes["activity/love/record"] = { req -> loveRecord(req) }
        routes["activity/koi/config"] = { req -> koiConfig(state.requireUser(req), req.int("scene"), req) }
        routes["activity/koi/lottery"] = { req -> koiLottery(req) }
        routes["activity/koi/record"] = { req -> koiRecord(req) }
        routes["mall/goods/list"] = { req -> goods(req) }
        routes["mall/goods/exchange"] = { req -> exchange(req) }
        routes["packet/config"] = { req ->
            JSONObject().fluentPut("handlingFee", if (req.string("type") == "2") 0.05 else 0.0).fluentPut("minGiveDiaNum", 100)
        }
        routes["packet/send"] = { req -> sendPacket(req) }
        routes["packet/openOne"] = { req -> openPacket(req) }
    }

    private fun tools(req: Request): Any {
        state.files.putIfAbsent("h5/box_rules.html", "<html><body><h3>Lucky box rules</h3><p>Each draw costs bait.</p></body></html>".toByteArray())
        fun entry(name: String, link: String) = JSONObject().fluentPut("entryName", name)
            .fluentPut("entryIcon", req.fileUrl("banner/rooms.png")).fluentPut("jumpLink", link)
        return listOf(entry("Love wishing", "hihi:adLove"), entry("Dress up", "openPage:Personalize"), entry("Box rules", req.fileUrl("h5/box_rules.html")))
    }

    // ---- pranks ----

    private fun jokeRoutes(routes: MutableMap<String, (Request) -> Any>) {
        routes["joke/list"] = { req -> state.requireUser(req).let { user -> s.jokes.filter { it.ownerId == user.id }.map { jokeJson(it) } } }
        routes["joke/add"] = { req ->
            val user = state.requireUser(req)
            val joke = Joke(s.nextId(), user.id, theme(req), jokeGift(req).id, quantity(req))
            s.jokes += joke
            jokeJson(joke)
        }
        routes["joke/update"] = { req ->
            val joke = ownJoke(req)
            joke.themeContent = theme(req); joke.giftId = jokeGift(req).id; joke.quantity = quantity(req)
            jokeJson(joke)
        }
        routes["joke/del"] = { req -> s.jokes.remove(ownJoke(req)); JSONObject().fluentPut("id", req.long("id")) }
        routes["joke/shield"] = { req ->
            val joke = ownJoke(req)
            joke.status = req.int("status").takeIf { it == 1 || it == 2 } ?: throw BackendError(BackendServer.CODE_FAILED, "Bad status")
            jokeJson(joke)
        }
        routes["joke/updateSeq"] = { req ->
            val joke = ownJoke(req)
            val mine = s.jokes.filter { it.ownerId == joke.ownerId }.toMutableList()
            val from = mine.indexOf(joke)
            var to = req.int("seq").coerceIn(0, mine.size)
            if (to > from) to--
            mine.removeAt(from)
            mine.add(to, joke)
            s.jokes.removeAll { it.ownerId == joke.ownerId }
            s.jokes.addAll(mine)
            mine.map { it.id }
        }
        routes["joke/giftList"] = { req ->
            val type = req.optString("type")
            (if (type != "2") s.jokeGifts.map { giftJson(it).fluentPut("isJokeGift", true) } else emptyList()) +
                (if (type != "1") s.saveGifts.map { giftJson(it).fluentPut("isSaveGift", true) } else emptyList())
        }
        routes["joke/roomList"] = { req ->
            val room = state.rooms[req.long("roomId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such room")
            (listOf(room.ownerId) + room.members.sorted()).distinct().mapNotNull { id ->
                val shown = s.jokes.filter { it.ownerId == id && it.status == 1 }
                val user = state.users[id]
                if (shown.isEmpty() || user == null) null else JSONObject().fluentPut("userId", id).fluentPut("nickname", user.nickname)
                    .fluentPut("headimgUrl", user.headimgUrl).fluentPut("prankList", shown.map { jokeJson(it) })
            }
        }
        routes["joke/send"] = { req ->
            val joke = s.jokes.firstOrNull { it.id == req.long("jokeId") && it.ownerId == req.long("userId") && it.status == 1 }
                ?: throw BackendError(BackendServer.CODE_FAILED, "This prank is not offered")
            val answer = pay(req, joke.ownerId, s.giftOf(joke.giftId)!!, joke.quantity, "Prank: ${joke.themeContent}")
            // the room plays the prank on its owner's seat
            ScreenRoutes.send(req.long("roomId"), ScreenRoutes.TYPE_JOKE, jokeJson(joke))
            answer
        }
        routes["joke/sendSave"] = { req ->
            val gift = s.saveGifts.firstOrNull { it.id == req.int("giftId") } ?: throw BackendError(BackendServer.CODE_FAILED, "No such gift")
            pay(req, req.long("userId"), gift, req.int("giftNumber").coerceAtLeast(1), "Save: ${gift.name}")
        }
        routes["joke/sendMenu"] = { req ->
            val user = state.requireUser(req)
            val room = state.rooms[req.long("roomId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such room")
            if (room.ownerId != user.id) throw BackendError(BackendServer.CODE_FAILED, "Only the anchor can post the prank menu")
            // the menu's row on the public screen: one user's pranks, or (no userId) the room's
            val one = req.optString("userId")?.toLongOrNull()?.let { state.users[it] }
            val shown = s.jokes.filter { it.status == 1 && if (one != null) it.ownerId == one.id else it.ownerId == room.ownerId || it.ownerId in room.members }
            ScreenRoutes.send(room.id, ScreenRoutes.TYPE_JOKE_MENU, JSONObject().fluentPut("userId", one?.id ?: 0)
                .fluentPut("nickname", one?.nickname).fluentPut("headimgUrl", one?.headimgUrl).fluentPut("prankList", shown.map { jokeJson(it) }))
            JSONObject().fluentPut("roomId", room.id).fluentPut("count", s.jokes.count { it.status == 1 && (it.ownerId == room.ownerId || it.ownerId in room.members) })
        }
    }

    private fun theme(req: Request): String = req.optString("themeContent")?.takeIf { it.length <= 16 }
        ?: throw BackendError(BackendServer.CODE_FAILED, "The prank needs a text of 1 to 16 characters")

    private fun quantity(req: Request): Int = req.int("giftQuantity").takeIf { it in 1..5200 }
        ?: throw BackendError(BackendServer.CODE_FAILED, "Quantity must be 1 to 5200")

    private fun jokeGift(req: Request): ActivityGift = s.jokeGifts.firstOrNull { it.id == req.int("giftId") }
        ?: throw BackendError(BackendServer.CODE_FAILED, "No such gift")

    private fun ownJoke(req: Request): Joke {
        val user = state.requireUser(req)
        return s.jokes.firstOrNull { it.id == req.long("id") && it.ownerId == user.id } ?: throw BackendError(BackendServer.CODE_FAILED, "No such prank")
    }

    /** The sender pays [quantity] of [gift] to [toId]: their diamonds fall, the receiver's income rises. */
    private fun pay(req: Request, toId: Long, gift: ActivityGift, quantity: Int, describe: String): JSONObject {
        val user = state.requireUser(req)
        if (state.users[toId] == null) throw BackendError(BackendServer.CODE_FAILED, "No such user")
        val cost = gift.diamonds.toLong() * quantity
        synchronized(user) {
            if (user.diamondBalance < cost) throw BackendError(3, "Not enough diamonds")
            user.diamondBalance -= cost
        }
        state.anchor.addIncome(toId, 1, describe, user.id, cost, System.currentTimeMillis())
        return JSONObject().fluentPut("diamondAalance", user.diamondBalance).fluentPut("wealthLevel", (user.diamondBalance / 1000).toInt())
    }

    private fun jokeJson(joke: Joke): JSONObject {
        val gift = s.giftOf(joke.giftId)!!
        return JSONObject().fluentPut("id", joke.id).fluentPut("userId", joke.ownerId).fluentPut("themeContent", joke.themeContent).fluentPut("giftId", gift.id)
            .fluentPut("giftName", gift.name).fluentPut("giftQuantity", joke.quantity).fluentPut("diamondNum", gift.diamonds)
            .fluentPut("status", joke.status)
    }

    private fun giftJson(gift: ActivityGift): JSONObject =
        JSONObject().fluentPut("giftId", gift.id).fluentPut("giftName", gift.name).fluentPut("diamondNum", gift.diamonds)

    // ---- love wishing ----

    private fun loveGiftJson(user: User, configId: Long, req: Request): JSONObject {
        val prize = s.loveGifts[configId]!!
        return JSONObject().fluentPut("activityConfigId", configId).fluentPut("giftId", prize.gift.id).fluentPut("giftName", prize.gift.name)
            .fluentPut("giftIconUrl", req.fileUrl("banner/rooms.png")).fluentPut("giftDiamondNum", prize.gift.diamonds)
            .fluentPut("everyUseDia", s.loveCardsPerWish[configId]).fluentPut("chanceRate", prize.chance)
            .fluentPut("fullCourage", s.fullCourage).fluentPut("cumulationCourage", s.courage["${user.id}:$configId"] ?: 0).fluentPut("status", 1)
    }

    private fun loveLottery(req: Request): Any {
        val user = state.requireUser(req)
        val configId = req.long("activityConfigId")
        val prize = s.loveGifts[configId] ?: throw BackendError(BackendServer.CODE_FAILED, "No such wish")
        val num = req.int("num").takeIf { it in listOf(1, 10, 50) } ?: throw BackendError(BackendServer.CODE_FAILED, "Bad number of wishes")
        val cost = s.loveCardsPerWish[configId]!! * num
        synchronized(s) {
            if (s.coin(user.id, 2) < cost) throw BackendError(3, "Not enough wishing cards")
            s.addCoin(user.id, 2, -cost)
            var courage = s.courage["${user.id}:$configId"] ?: 0
            var won = 0
            repeat(num) {
                if (courage + 1 >= s.fullCourage || s.random.nextDouble() < prize.chance) {
                    won++
                    courage = 0
                } else {
                    courage++
                }
            }
            s.courage["${user.id}:$configId"] = courage
            val worth = won.toLong() * prize.gift.diamonds
            s.loveDraws += Draw(user.id, configId.toInt(), num, prize.gift.name, won, worth, System.currentTimeMillis())
            return JSONObject().fluentPut("giftName", prize.gift.name).fluentPut("giftIconUrl", req.fileUrl("banner/rooms.png"))
                .fluentPut("lotteryNum", num).fluentPut("winNum", won).fluentPut("winDiamondWorth", worth).fluentPut("costDiamondNum", cost)
                .fluentPut("activitiyCoin", s.coin(user.id, 2)).fluentPut("fullCourage", s.fullCourage).fluentPut("cumulationCourage", courage)
        }
    }

    private fun loveRecord(req: Request): Any {
        val user = state.requireUser(req)
        val mine = s.loveDraws.filter { it.userId == user.id }.sortedByDescending { it.time }
        if (mine.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No wishes yet")
        val size = req.int("pageSize").coerceAtLeast(1)
        val page = HomeRoutes.page(mine, req.int("pageNum"), size)
        if (page.isEmpty()) throw BackendError(BackendServer.CODE_NO_MORE, "No more wishes")
        return JSONObject().fluentPut("result", page.map {
            JSONObject().fluentPut("giftName", it.giftName).fluentPut("createTime", it.time).fluentPut("lotteryNum", it.num).fluentPut("winNum", it.winNum)
        })
    }

    // ---- lucky box ----

    private fun koiConfig(user: User, scene: Int, req: Request): JSONObject {
        val prizes = s.koiPrizes[scene] ?: throw BackendError(3, "This activity is over")
        val price = s.koiPrice[scene]!!
        return JSONObject().fluentPut("scene", scene).fluentPut("activitiyCoin", s.coin(user.id, 1))
            .fluentPut("everyUseDia", price).fluentPut("tensUseDia", price * 10).fluentPut("viewRank", 1)
            .fluentPut("multiplier", 0).fluentPut("overDuration", 0)
            .fluentPut("maxLucky", 100).fluentPut("nowLucky", s.luck["${user.id}:$scene"] ?: 0).fluentPut("lucky", 0)
            .fluentPut("gifts", prizes.map {
                giftJson(it.gift).fluentPut("giftIcon", req.fileUrl("banner/rooms.png")).fluentPut("winProbability", it.chance)
            })
    }

    private fun koiLottery(req: Request): Any {
        val user = state.requireUser(req)
        val scene = req.int("scene")
        val prizes = s.koiPrizes[scene] ?: throw BackendError(BackendServer.CODE_FAILED, "No such scene")
        val num = req.int("num").takeIf { it == 1 || it == 10 } ?: throw BackendError(BackendServer.CODE_FAILED, "Bad number of draws")
        val cost = s.koiPrice[scene]!! * num
        synchronized(s) {
            if (s.coin(user.id, 1) < cost) throw BackendError(3, "Not enough bait")
            s.addCoin(user.id, 1, -cost)
            val won = linkedMapOf<ActivityGift, Int>()
            repeat(num) {
                var r = s.random.nextDouble()
                val prize = prizes.firstOrNull { r -= it.chance; r < 0 } ?: prizes.last()
                won.merge(prize.gift, 1, Int::plus)
            }
            val worth = won.entries.sumOf { it.key.diamonds.toLong() * it.value }
            val luck = ((s.luck["${user.id}:$scene"] ?: 0) + num) % 100
            s.luck["${user.id}:$scene"] = luck
            s.koiDraws += Draw(user.id, scene, num, won.keys.joinToString { it.name }, won.values.sum(), worth, System.currentTimeMillis())
            return JSONObject().fluentPut("diamondAalance", user.diamondBalance).fluentPut("activitiyCoin", s.coin(user.id, 1))
                .fluentPut("maxLucky", 100).fluentPut("nowLucky", luck).fluentPut("winDiamondWorth", worth)
                .fluentPut("winRecord", won.map { (gift, count) ->
                    giftJson(gift).fluentPut("giftIcon", req.fileUrl("banner/rooms.png")).fluentPut("giftNum", count)
                })
        }
    }

    private fun koiRecord(req: Request): Any {
        state.requireUser(req)
        val scene = req.int("scene")
        // queryType 1 today, 2 yesterday, 3 the last seven days
        val day = 24 * 3600_000L
        val today = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0); set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0)
        }.timeInMillis
        val range = when (req.int("queryType")) {
            2 -> today - day until today
            3 -> today - 6 * day until Long.MAX_VALUE
            else -> today until Long.MAX_VALUE
        }
        val draws = s.koiDraws.filter { it.kind == scene && it.time in range }
        val rows = draws.groupBy { it.userId }.map { (id, list) -> id to list.sumOf { it.worth } }.sortedByDescending { it.second }
        if (rows.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No records yet")
        return rows.map { (id, total) ->
            JSONObject().fluentPut("userId", id).fluentPut("nickname", state.users[id]?.nickname).fluentPut("winDiamondTotal", total)
        }
    }

    // ---- prop shop ----

    private fun goods(req: Request): Any {
        val user = state.requireUser(req)
        // bussType 3 the lucky box's props, any other the love wishing cards
        val type = if (req.optString("bussType") == "3") 1 else 2
        val list = s.props.entries.filter { it.value[1] == type }
        val size = req.int("pageSize").coerceAtLeast(1)
        return JSONObject().fluentPut("result", HomeRoutes.page(list, req.int("pageNum"), size).map { (flag, p) ->
            val price = p[2] as Int
            val org = p[3] as Int
            JSONObject().fluentPut("goodsFlag", flag).fluentPut("goodsName", p[0]).fluentPut("iconFile", req.fileUrl("banner/rooms.png"))
                .fluentPut("diamond", price).fluentPut("orgDiamond", org).fluentPut("discount", price * 10 / org)
                .fluentPut("surplusNum", p[4] as Int - (s.bought["${user.id}:$flag"] ?: 0))
        }).fluentPut("totalPage", (list.size + size - 1) / size)
    }

    private fun exchange(req: Request): Any {
        val user = state.requireUser(req)
        val flag = req.string("goodsFlag")
        val p = s.props[flag] ?: throw BackendError(BackendServer.CODE_FAILED, "No such prop")
        val quantity = req.int("quantity").takeIf { it > 0 } ?: throw BackendError(BackendServer.CODE_FAILED, "Bad quantity")
        synchronized(s) {
            val left = p[4] as Int - (s.bought["${user.id}:$flag"] ?: 0)
            if (quantity > left) throw BackendError(BackendServer.CODE_FAILED, "Only $left left")
            val cost = (p[2] as Int).toLong() * quantity
            synchronized(user) {
                if (user.diamondBalance < cost) throw BackendError(5, "Not enough diamonds")
                user.diamondBalance -= cost
            }
            s.bought.merge("${user.id}:$flag", quantity, Int::plus)
            val type = p[1] as Int
            val per = (p[0] as String).substringAfter(" x", "1").toIntOrNull() ?: 1
            s.addCoin(user.id, type, per * quantity)
            return JSONObject().fluentPut("diamondBalance", user.diamondBalance).fluentPut("totalGiveNum", s.coin(user.id, type))
                .fluentPut("surplusNum", left - quantity)
        }
    }

    // ---- red packets ----

    private fun sendPacket(req: Request): Any {
        val user = state.requireUser(req)
        val roomId = req.long("roomId")
        if (state.rooms[roomId] == null) throw BackendError(BackendServer.CODE_FAILED, "No such room")
        val type = req.int("type")
        val amount = req.string("amount").toLongOrNull()?.takeIf { it > 0 } ?: throw BackendError(BackendServer.CODE_FAILED, "Bad amount")
        val receivers = req.string("userIds").split(',').mapNotNull { it.trim().toLongOrNull() }.filter { it > 0 && it != user.id }.toSet()
        if (type == 2) {
            if (amount < 100) throw BackendError(BackendServer.CODE_FAILED, "A diamond packet holds at least 100 diamonds")
            // the fee the app shows: 5% of the amount, truncated
            val total = amount + (amount * 0.05).toLong()
            synchronized(user) {
                if (user.diamondBalance < total) throw BackendError(3, "Not enough diamonds")
                user.diamondBalance -= total
            }
        } else {
            // a gift packet takes its gifts out of the sender's backpack
            val pack = GiftState.of(state).packOf(user.id)
            val items = JSON.parseArray(req.string("gifts")).map { it as JSONObject }
                .map { g -> (pack.firstOrNull { it.gift.id == g.getIntValue("giftId") && it.actionType == 0 }) to g.getIntValue("giftQuantity") }
            if (items.isEmpty()) throw BackendError(BackendServer.CODE_FAILED, "No gifts in the packet")
            synchronized(user) {
                if (items.any { (item, n) -> item == null || n < 1 || item.quantity < n }) throw BackendError(BackendServer.CODE_FAILED, "Not enough gifts in the backpack")
                items.forEach { (item, n) -> item!!.quantity -= n }
            }
        }
        val count = if (receivers.isEmpty()) 5 else receivers.size
        val packet = RedPacket(s.nextId(), roomId, user.id, type, amount, count, receivers)
        s.packets += packet
        // the room's notice: who sent it to whom (the first receiver, else the anchor), and the room's packets left by type
        val open = s.packets.filter { it.roomId == roomId && it.remaining > 0 && it.grabbed.size < it.count }
        ScreenRoutes.send(roomId, ScreenRoutes.TYPE_PACKET, JSONObject()
            .fluentPut("copywriting", "{{giveUserInfo}} sent {{receiveUserInfo}} a red packet").fluentPut("redIcon", req.fileUrl("banner/rooms.png"))
            .fluentPut("giveUserInfo", noticeUser(user)).fluentPut("receiveUserInfo", noticeUser(receivers.firstNotNullOfOrNull { state.users[it] } ?: state.users[state.rooms[roomId]!!.ownerId]!!))
            .fluentPut("giftRedPacketNum", open.count { it.type == 1 }).fluentPut("diamondRedPacketNum", open.count { it.type == 2 }))
        return JSONObject().fluentPut("packetId", packet.id).fluentPut("diamondAalance", user.diamondBalance.toString())
    }

    private fun noticeUser(user: User): JSONObject =
        JSONObject().fluentPut("userId", user.id).fluentPut("nickname", user.nickname).fluentPut("headimgUrl", user.headimgUrl ?: "")

    private fun openPacket(req: Request): Any {
        val user = state.requireUser(req)
        val roomId = req.long("roomId")
        val wanted = req.long("packetId")
        synchronized(s) {
            val mine = s.packets.filter {
                it.roomId == roomId && (wanted == -1L || it.id == wanted) && it.senderId != user.id &&
                    (it.receivers.isEmpty() || user.id in it.receivers) && user.id !in it.grabbed
            }
            if (mine.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No packet left to open")
            val packet = mine.firstOrNull { it.remaining > 0 && it.grabbed.size < it.count }
                ?: throw BackendError(BackendServer.CODE_NO_DATA, "This packet is empty")
            val left = packet.count - packet.grabbed.size
            val share = if (left == 1) packet.remaining else (1 + s.random.nextInt((2 * packet.remaining / left).toInt().coerceAtLeast(1))).toLong().coerceAtMost(packet.remaining - (left - 1))
            packet.remaining -= share
            packet.grabbed[user.id] = share
            if (packet.type == 2) synchronized(user) { user.diamondBalance += share }
            // a gift packet's share counts as gifts received
            else state.anchor.addIncome(user.id, 1, "Red packet", packet.senderId, share, System.currentTimeMillis())
            return JSONObject().fluentPut("packetId", packet.id).fluentPut("type", packet.type).fluentPut("amount", share)
                .fluentPut("diamondBalance", user.diamondBalance)
        }
    }
}
