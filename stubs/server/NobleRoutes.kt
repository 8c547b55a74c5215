// Part of the backend stand-in (see BackendServer.kt): the noble center and personalized dress
// paths, with the dress catalogue, what each user owns and wears, and each user's noble kept in
// memory here.
package server

import com.alibaba.fastjson.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** A dress item of the catalogue: [type] 1 avatar frame, 2 entrance car, 3 medal, 4 chat bubble. */
class DressItem(val id: Long, val type: Int, val name: String, val lableType: Int, val file: String)

/** What one user owns and wears: owned item ids, and the worn ids by type (medals: up to three). */
class DressState {
    val owned: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    val worn = ConcurrentHashMap<Int, List<Long>>()
}

/** A user's noble: [level] 0 none, [status] 1 active, 3 expired, and its expiry. */
class NobleState {
    var level: Int = 0
    var openType: Int = 0
    var status: Int = 0
    var expireTime: Long = 0
}

private class NobleData {
    val catalogue = mutableListOf<DressItem>()
    val dress = ConcurrentHashMap<Long, DressState>()
    val nobles = ConcurrentHashMap<Long, NobleState>()
}

private val nobleData = java.util.WeakHashMap<BackendState, NobleData>()

private val BackendState.noble: NobleData
    get() = synchronized(nobleData) { nobleData.getOrPut(this) { NobleData() } }

/** The dress catalogue of this server. */
val BackendState.dressCatalogue: List<DressItem>
    get() = noble.catalogue

/**
 * The dress state of [userId]. A user starts owning the first two frames, cars and bubbles and the
 * first four medals of the catalogue, wearing none.
 */
fun BackendState.dressOf(userId: Long): DressState = noble.dress.getOrPut(userId) {
    DressState().apply {
        noble.catalogue.groupBy { it.type }.forEach { (type, items) ->
            items.take(if (type == 3) 4 else 2).forEach { owned += it.id }
        }
    }
}

/** The noble of [userId]; none until one is bought (which needs a payment). */
fun BackendState.nobleOf(userId: Long): NobleState = noble.nobles.getOrPut(userId) { NobleState() }

/** Noble and dress paths. */
class NobleRoutes(private val state: BackendState) {

    init {
        val data = state.noble
        if (data.catalogue.isEmpty()) {
            var id = 500L
            val kinds = listOf(
                Triple(1, "Frame", "png"), Triple(2, "Car", "mp4"), Triple(3, "Medal", "png"), Triple(4, "Bubble", "png")
            )
            kinds.forEach { (type, name, ext) ->
                (1..6).forEach { n ->
                    val item = DressItem(++id, type, "$name $n", if (n % 3 == 0) 2 else 1, "dress/$type-$n.$ext")
                    data.catalogue += item
                    state.files[item.file] = if (ext == "png") solidPng(0x202020 * n + 0x3355 * type) else ByteArray(64) { it.toByte() }
                }
            }
            (2..5).forEach { level ->
                state.files["noble/backdrop_$level.mp4"] = ByteArray(64) { it.toByte() }
                state.files["noble/car_$level.mp4"] = ByteArray(64) { it.toByte() }
            }
        }
    }

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["dress/haveList"] = { req ->
            val user = state.requireUser(req)
            val dress = state.dressOf(user.id)
            val type = req.int("type")
            val worn = dress.worn[type].orEmpty()
            val items = state.dressCatalogue.filter { it.type == type && it.id in dress.owned }
            if (items.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No data")
            items.map { dressJson(it, req, user.id, worn.contains(it.id)) }
        }
        routes["dress/notHaveList"] = { req ->
            val user = state.requireUser(req)
            val dress = state.dressOf(user.id)
            val type = req.int("type")
            val items = state.dressCatalogue.filter { it.type == type && it.id !in dress.owned }
            val size = req.int("pageSize").coerceAtLeast(1)
            val pageNum = req.int("pageNum").coerceAtLeast(1)
            if (items.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No data")
            val from = (pageNum - 1) * size
            if (from >= items.size) throw BackendError(BackendServer.CODE_NO_MORE, "No more data")
            JSONObject().fluentPut("result", items.subList(from, minOf(items.size, from + size)).map { dressJson(it, req, 0, false) })
                .fluentPut("totalPage", (items.size + size - 1) / size)
        }
        routes["dress/save"] = { req -> saveDress(req) }
        routes["noble/myRecord"] = { req ->
            val user = state.requireUser(req)
            val noble = state.nobleOf(user.id)
            if (noble.level > 0 && noble.status == 1 && noble.expireTime < System.currentTimeMillis()) noble.status = 3
            JSONObject().fluentPut("nobleType", noble.level).fluentPut("nobleOpenType", noble.openType)
                .fluentPut("nobleStatus", noble.status).fluentPut("expireTime", noble.expireTime)
                .fluentPut("diamondBalance", user.diamondBalance)
        }
        routes["noble/info"] = { req ->
            val level = req.int("type")
            if (level !in 1..5) throw BackendError(BackendServer.CODE_FAILED, "No such noble level")
            levelJson(level, req)
        }
        routes["noble/config/openList"] = { req ->
            (1..5).map { level ->
                JSONObject().fluentPut("type", level).fluentPut("name", LEVEL_NAMES[level - 1])
                    .fluentPut("moneyPrice", PRICES[level - 1]).fluentPut("renewPrice", renewPrice(level))
                    .fluentPut("rebateDiamond", rebate(PRICES[level - 1])).fluentPut("renewRebateDiamond", rebate(renewPrice(level)))
            }
        }
        // The room's owner and its other members, who can be given a noble.
        routes["noble/incomeList"] = { req ->
            val user = state.requireUser(req)
            val room = state.rooms[req.long("roomId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such room")
            val ids = (listOf(room.ownerId) + room.members.sorted()).distinct().filter { it != user.id }
            if (ids.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No data")
            ids.mapNotNull { state.users[it] }.map {
                JSONObject().fluentPut("userId", it.id).fluentPut("nickname", it.nickname).fluentPut("headimgUrl", it.headimgUrl ?: "")
            }
        }
    }

    /** Level [level]'s prices and privileges: each level has those of the ones below and more. */
    private fun levelJson(level: Int, req: Request): JSONObject {
        fun flag(from: Int) = if (level >= from) 1 else 0
        val json = JSONObject().fluentPut("type", level).fluentPut("name", LEVEL_NAMES[level - 1])
            .fluentPut("moneyPrice", PRICES[level - 1]).fluentPut("renewPrice", renewPrice(level))
            .fluentPut("rebateDiamond", rebate(PRICES[level - 1])).fluentPut("renewRebateDiamond", rebate(renewPrice(level)))
            .fluentPut("empiricRadio", 0.05 * level).fluentPut("quantity", listOf(0, 0, 5, 10, 20)[level - 1])
            .fluentPut("promotionNoticeType", level - 1).fluentPut("promotionNoticeRenewType", level - 1)
        listOf("medalStatus", "approachStatus", "vipStatus", "empiricStatus", "bubbleStatus", "headimgStatus",
            "promotionNoticeStatus", "rebateStatus").forEach { json[it] = 1 }
        json["backdropStatus"] = flag(2); json["cardStatus"] = flag(2)
        json["defenseMuteStatus"] = flag(3); json["defenseKickStatus"] = flag(3); json["chatSpecialStatus"] = flag(3)
        json["mysteryManStatus"] = flag(4); json["carStatus"] = flag(4); json["customizeLiangStatus"] = flag(4)
        if (level >= 4) json["carAnimation"] = req.fileUrl("noble/car_$level.mp4")
        json["backdropAnimations"] = (2..5).map {
            JSONObject().fluentPut("nobleType", it).fluentPut("backdropSnimation", req.fileUrl("noble/backdrop_$it.mp4"))
        }
        return json
    }

    private fun renewPrice(level: Int): Double = PRICES[level - 1] * 0.8

    /** The diamonds given back: ten per unit of money paid. */
    private fun rebate(price: Double): Int = (price * 10).toInt()

    companion object {
        val LEVEL_NAMES = listOf("Knight", "Baron", "Viscount", "Earl", "Duke")
        val PRICES = listOf(30.0, 98.0, 298.0, 998.0, 2998.0)
    }

    /**
     * Status 1 wears: the one item of `ids` (none: back to the default), or for medals the whole
     * list of up to three. Status 2 takes off the item of `ids`. Only owned items can be worn.
     */
    private fun saveDress(req: Request): Any {
        val user = state.requireUser(req)
        val dress = state.dressOf(user.id)
        val type = req.int("type")
        val ids = req.optString("ids")?.split(',')?.filter { it.isNotBlank() }
            ?.map { it.trim().toLongOrNull() ?: throw BackendError(BackendServer.CODE_FAILED, "Bad ids") }.orEmpty()
        ids.forEach { id ->
            if (id !in dress.owned || state.dressCatalogue.none { it.id == id && it.type == type }) {
                throw BackendError(BackendServer.CODE_FAILED, "You do not own this item")
            }
        }
        when (req.int("status")) {
            1 -> if (type == 3) {
                if (ids.size > 3) throw BackendError(BackendServer.CODE_FAILED, "You can wear at most 3 medals")
                dress.worn[type] = ids.distinct()
            } else {
                if (ids.size > 1) throw BackendError(BackendServer.CODE_FAILED, "Wear one item at a time")
                dress.worn[type] = ids
            }
            2 -> dress.worn[type] = dress.worn[type].orEmpty() - ids.toSet()
            else -> throw BackendError(BackendServer.CODE_FAILED, "Bad status")
        }
        return JSONObject().fluentPut("type", type).fluentPut("worn", dress.worn[type])
    }

    private fun dressJson(item: DressItem, req: Request, userId: Long, worn: Boolean): JSONObject {
        val url = req.fileUrl(item.file)
        return JSONObject().fluentPut("id", item.id).fluentPut("userId", userId).fluentPut("configId", item.id)
            .fluentPut("type", item.type).fluentPut("lableType", item.lableType).fluentPut("wearMark", if (worn) 1 else 0)
            .fluentPut("name", item.name).fluentPut("iconFile", if (item.type == 2) "" else url)
            .fluentPut("animationFile", url).fluentPut("validStartTime", 0).fluentPut("validEndTime", 0)
    }

    private fun solidPng(rgb: Int): ByteArray {
        val image = java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 16) for (y in 0 until 16) image.setRGB(x, y, rgb and 0xFFFFFF)
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }
}
