// Part of the backend stand-in (see BackendServer.kt): the square paths (posts, comments, likes,
// rewards, paid viewing, topics, publishing), with their seed data.
package server

import com.alibaba.fastjson.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO

/** A square post. [type] 1 images, 2 voice, 3 video, 4 text, 5 gift; [money] the price of viewing it. */
class SquarePost(
    val id: Long, val userId: Long, val type: Int, val content: String, val url: String, val ext: String,
    val videoTime: Long, val labelId: Int, val money: Long, val time: Long,
) {
    val likes: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    /** Who paid to view it. */
    val paid: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    /** Diamonds given by each user, in the order they first gave. */
    val rewards: MutableMap<Long, Long> = Collections.synchronizedMap(LinkedHashMap())
    val reports: MutableList<Pair<Long, String>> = CopyOnWriteArrayList()
    var plays: Long = 0
    var deleted = false
}

/**
 * A comment ([type] 1) on post [squareId], or a reply under comment [parentId] (2 to the comment, 3 to
 * the reply [targetId]); [privacy] 1 is a private comment that cost [money].
 */
class SquareComment(
    val id: Long, val squareId: Long, val userId: Long, val type: Int, val content: String, val parentId: Long,
    val targetId: Long, val privacy: Int, val money: Long, val time: Long,
) {
    val likes: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    val reports: MutableList<Pair<Long, String>> = CopyOnWriteArrayList()
    var deleted = false
}

/** A topic; [sys] ones are the hot topics the system sets. */
class SquareLabel(val id: Int, val name: String, val sys: Boolean)

/** The square part of a server's state. */
class SquareState(private val state: BackendState) {
    val ids = AtomicLong(30000)
    val posts = ConcurrentHashMap<Long, SquarePost>()
    val comments = ConcurrentHashMap<Long, SquareComment>()
    val labels: MutableList<SquareLabel> = CopyOnWriteArrayList()

    /** Users shown with the goddess badge. */
    val goddesses: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    init {
        listOf("Daily life", "Music", "Games", "Pets", "Food", "Travel").forEachIndexed { i, name ->
            labels += SquareLabel(i + 1, name, i < 3)
        }
        state.files["square/sea.png"] = png(0x03A9F4)
        state.files["square/forest.png"] = png(0x4CAF50)
        state.files["square/sunset.png"] = png(0xFF9800)
        state.files["square/voice1.mp3"] = ByteArray(2048) { (it % 127).toByte() }
        state.files["square/video1.mp4"] = ByteArray(4096) { (it % 113).toByte() }
        val users = state.users.keys.sorted()
        if (users.size >= 4) {
            val (alice, bob, _, dave) = users
            goddesses += alice
            val now = System.currentTimeMillis()
            val minute = 60_000L
            fun post(userId: Long, type: Int, content: String, url: String = "", ext: String = "", time: Long = 0,
                     label: Int = 0, money: Long = 0, minutesAgo: Long) {
                val p = SquarePost(ids.incrementAndGet(), userId, type, content, url, ext, time, label, money, now - minutesAgo * minute)
                posts[p.id] = p
            }
            post(alice, 4, "Good morning, square!", label = 1, minutesAgo = 600)
            post(bob, 1, "The sea today", "files:square/sea.png,files:square/forest.png", "{\"videoWidth\":\"64\",\"videoHeight\":\"64\"}", label = 6, minutesAgo = 540)
            post(dave, 4, "Who is up for a game tonight?", label = 3, minutesAgo = 500)
            post(alice, 2, "Humming a tune", "files:square/voice1.mp3", "{\"bgColor\":\"#FF8A80\"}", 12_000, label = 2, minutesAgo = 460)
            post(bob, 3, "A walk in the forest", "files:square/forest.png,files:square/video1.mp4", "{\"videoWidth\":\"1280\",\"videoHeight\":\"720\"}", 15_000, label = 6, minutesAgo = 420)
            post(dave, 4, "My cat learned a new trick", label = 4, minutesAgo = 380)
            post(alice, 1, "Sunset", "files:square/sunset.png", "{\"videoWidth\":\"64\",\"videoHeight\":\"64\"}", minutesAgo = 300)
            post(bob, 4, "Noodles for dinner again", label = 5, minutesAgo = 240)
            post(dave, 5, "{\"giveUserId\":$dave,\"giveUserNickName\":\"Dave\",\"receiveUserId\":$alice,\"receiveUserNickName\":\"Alice\",\"giftName\":\"Rose\",\"num\":\"3\",\"diamondTotal\":30}", minutesAgo = 200)
            post(bob, 4, "Only for my fans: the secret recipe", money = 50, minutesAgo = 150)
            post(alice, 4, "Reading in the park", label = 1, minutesAgo = 100)
            post(dave, 4, "New headphones, sound is great", label = 2, minutesAgo = 60)
            post(bob, 4, "Rainy day, staying in", label = 1, minutesAgo = 30)
            val first = posts.values.minByOrNull { it.id }!!
            val c = SquareComment(ids.incrementAndGet(), first.id, bob, 1, "Morning!", 0, 0, 2, 0, now - 590 * minute)
            comments[c.id] = c
            val r = SquareComment(ids.incrementAndGet(), first.id, dave, 2, "Hi both", c.id, c.id, 2, 0, now - 580 * minute)
            comments[r.id] = r
            first.rewards[dave] = 100
        }
    }

    private fun png(rgb: Int): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    fun label(id: Int): SquareLabel? = labels.firstOrNull { it.id == id }

    fun livePosts(): List<SquarePost> = posts.values.filter { !it.deleted }

    fun topComments(post: SquarePost): List<SquareComment> =
        comments.values.filter { it.squareId == post.id && it.type == 1 && !it.deleted }

    fun replies(comment: SquareComment): List<SquareComment> =
        comments.values.filter { it.parentId == comment.id && it.type != 1 && !it.deleted }

    companion object {
        private val all = Collections.synchronizedMap(WeakHashMap<BackendState, SquareState>())

        fun of(state: BackendState): SquareState = all.getOrPut(state) { SquareState(state) }
    }
}

/** The square paths. A list that is empty answers 2, a page past its end 3. */
class SquareRoutes(private val state: BackendState) {

    private val square = SquareState.of(state)
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["square/list"] = { req -> list(req) }
        routes["square/info"] = { req ->
            val post = post(req.long("id"))
            JSONObject().fluentPut("userSquareInfo", postJson(post, state.userOf(req), req))
        }
        routes["square/update"] = { req -> update(req) }
        routes["square/commentList"] = { req -> commentList(req) }
        routes["square/commentDetail"] = { req ->
            val comment = square.comments[req.long("textId")]?.takeIf { !it.deleted && it.squareId == req.long("squareId") }
                ?: throw BackendError(BackendServer.CODE_NO_DATA, "This comment was deleted")
            commentJson(comment, state.userOf(req), req)
        }
        routes["square/commentAdd"] = { req -> commentAdd(req) }
        routes["square/commentUpdate"] = { req -> commentUpdate(req) }
        routes["square/rewardList"] = { req ->
            val post = post(req.long("squareId"))
            val rows = synchronized(post.rewards) { post.rewards.entries.toList() }.sortedByDescending { it.value }
            val size = req.int("pageSize").coerceAtLeast(1)
            val pageNum = req.int("pageNum")
            page(rows, pageNum, size).let { items ->
                JSONObject().fluentPut("result", items.map { (userId, money) ->
                    val user = state.users[userId]
                    JSONObject().fluentPut("userId", userId).fluentPut("nickname", user?.nickname)
                        .fluentPut("userHeadImg", avatar(user, req)).fluentPut("money", money)
                }).fluentPut("totalCount", rows.size).fluentPut("pageNo", pageNum)
                    .fluentPut("totalPage", (rows.size + size - 1) / size)
            }
        }
        routes["square/labelList"] = { req ->
            val keyword = req.optString("keyword")?.lowercase()
            val rows = square.labels.filter { keyword == null || it.name.lowercase().contains(keyword) }
                .sortedWith(compareByDescending<SquareLabel> { it.sys }.thenByDescending { used(it) }.thenBy { it.id })
            val size = req.int("pageSize").coerceAtLeast(1)
            val pageNum = req.int("pageNum")
            JSONObject().fluentPut("result", page(rows, pageNum, size).map { labelJson(it) })
                .fluentPut("totalCount", rows.size).fluentPut("pageNo", pageNum)
                .fluentPut("totalPage", (rows.size + size - 1) / size)
        }
        routes["square/add"] = { req -> add(req) }
    }

    private fun list(req: Request): Any {
        val viewer = state.userOf(req)
        val type = req.int("type")
        val dataType = req.int("dataType")
        // the feed's filter codes 1 women and 2 men, the accounts 1 men and 2 women
        val sex = when (req.int("sex")) { 1 -> 2; 2 -> 1; else -> 0 }
        val labelId = req.int("labelId")
        val userId = req.long("userId")
        val follows = viewer?.let { ProfileState.of(state).of(it.id).follows } ?: emptySet<Long>()
        val rows = square.livePosts().filter { p ->
            val author = state.users[p.userId]
            (type != 2 || p.userId in follows) && (type != 4 || p.userId == userId) &&
                (dataType == 0 || (dataType == 7 && p.money > 0) || p.type == dataType) &&
                (sex == 0 || author?.sex == sex) && (labelId == 0 || p.labelId == labelId)
        }.let { posts ->
            if (type == 1) posts.sortedWith(compareByDescending<SquarePost> { heat(it) }.thenByDescending { it.time })
            else posts.sortedByDescending { it.time }
        }
        val size = req.int("pageSize").coerceAtLeast(1)
        val pageNum = req.int("pageNum")
        return JSONObject().fluentPut("result", page(rows, pageNum, size).map { postJson(it, viewer, req) })
            .fluentPut("totalCount", rows.size).fluentPut("pageNo", pageNum)
            .fluentPut("totalPage", (rows.size + size - 1) / size)
    }

    /** Likes, comments and diamonds make a post hot. */
    private fun heat(p: SquarePost): Long =
        p.likes.size * 10L + square.topComments(p).size * 5L + synchronized(p.rewards) { p.rewards.values.sum() } / 10

    private fun update(req: Request): Any {
        val user = state.requireUser(req)
        val post = post(req.long("id"))
        val action = req.int("action")
        val money = req.long("money")
        val answer = JSONObject().fluentPut("isOneGive", 0)
        when (action) {
            1 -> if (!post.likes.add(user.id)) throw BackendError(BackendServer.CODE_FAILED, "You already like this post")
            2 -> if (post.userId != user.id) post.plays++
            3 -> {
                if (money <= 0) throw BackendError(BackendServer.CODE_FAILED, "Choose an amount")
                if (post.userId == user.id) throw BackendError(BackendServer.CODE_FAILED, "You cannot reward your own post")
                pay(user, post.userId, money)
                val first = synchronized(post.rewards) {
                    val before = post.rewards[user.id]
                    post.rewards[user.id] = (before ?: 0) + money
                    before == null
                }
                answer["isOneGive"] = if (first) 1 else 0
            }
            4 -> {
                if (post.userId == user.id || post.money <= 0) throw BackendError(BackendServer.CODE_FAILED, "Nothing to pay for")
                if (user.id in post.paid) throw BackendError(CODE_ALREADY_PAID, "Already unlocked")
                pay(user, post.userId, post.money)
                post.paid += user.id
            }
            5 -> {
                if (post.userId == user.id) throw BackendError(BackendServer.CODE_FAILED, "You cannot report your own post")
                post.reports += user.id to req.string("reason")
                return emptyList()
            }
            6 -> {
                if (post.userId != user.id) throw BackendError(BackendServer.CODE_FAILED, "Only the author can delete a post")
                post.deleted = true
                return emptyList()
            }
            else -> throw BackendError(BackendServer.CODE_FAILED, "Bad action")
        }
        return answer.fluentPut("diamondBalance", user.diamondBalance)
    }

    /** [user] pays [amount] diamonds to [toId]; too few diamonds fail. */
    private fun pay(user: User, toId: Long, amount: Long) {
        synchronized(state) {
            if (user.diamondBalance < amount) throw BackendError(BackendServer.CODE_FAILED, "Not enough diamonds")
            user.diamondBalance -= amount
            state.users[toId]?.let { it.diamondBalance += amount }
        }
    }

    private fun emptyList(): JSONObject = JSONObject().fluentPut("result", listOf<Any>()).fluentPut("totalPage", 0)

    private fun commentList(req: Request): Any {
        val viewer = state.userOf(req)
        val post = post(req.long("squareId"))
        val rows = if (req.int("type") == 1) {
            square.topComments(post).filter { it.privacy != 1 || viewer?.id == it.userId || viewer?.id == post.userId }
                .sortedByDescending { it.time }
        } else {
            val parent = square.comments[req.long("textId")]?.takeIf { !it.deleted }
                ?: throw BackendError(BackendServer.CODE_NO_DATA, "This comment was deleted")
            square.replies(parent).sortedBy { it.time }
        }
        val size = req.int("pageSize").coerceAtLeast(1)
        val pageNum = req.int("pageNum")
        return JSONObject().fluentPut("result", page(rows, pageNum, size).map { commentJson(it, viewer, req) })
            .fluentPut("totalCount", rows.size).fluentPut("pageNo", pageNum).fluentPut("pageSize", size)
            .fluentPut("totalPage", (rows.size + size - 1) / size)
    }

    private fun commentAdd(req: Request): Any {
        val user = state.requireUser(req)
        val post = post(req.long("squareId"))
        val content = req.optString("content")?.trim()
            ?: throw BackendError(BackendServer.CODE_FAILED, "Please write something")
        val type = req.int("type")
        val privacy = req.int("privacy")
        val money = if (privacy == 1) req.long("money") else 0
        val parentId = if (type == 1) 0 else req.long("parentId")
        val targetId = if (type == 1) 0 else req.long("targetId")
        if (type != 1) {
            square.comments[parentId]?.takeIf { !it.deleted && it.squareId == post.id }
                ?: throw BackendError(BackendServer.CODE_FAILED, "This comment was deleted")
        }
        if (privacy == 1) {
            if (money <= 0) throw BackendError(BackendServer.CODE_FAILED, "Set the diamonds of a private comment")
            if (post.userId != user.id) pay(user, post.userId, money)
        }
        val comment = SquareComment(square.ids.incrementAndGet(), post.id, user.id, type, content, parentId, targetId,
            privacy, money, System.currentTimeMillis())
        square.comments[comment.id] = comment
        return JSONObject().fluentPut("id", comment.id)
    }

    private fun commentUpdate(req: Request): Any {
        val user = state.requireUser(req)
        val comment = square.comments[req.long("id")]?.takeIf { !it.deleted }
            ?: throw BackendError(BackendServer.CODE_NO_DATA, "This comment was deleted")
        when (req.int("action")) {
            1 -> if (!comment.likes.add(user.id)) throw BackendError(BackendServer.CODE_FAILED, "You already like this comment")
            2 -> {
                val postAuthor = square.posts[comment.squareId]?.userId
                if (comment.userId != user.id && postAuthor != user.id) {
                    throw BackendError(BackendServer.CODE_FAILED, "Only the author can delete a comment")
                }
                comment.deleted = true
            }
            3 -> comment.reports += user.id to (req.optString("reason") ?: "")
            else -> throw BackendError(BackendServer.CODE_FAILED, "Bad action")
        }
        return JSONObject().fluentPut("id", comment.id).fluentPut("goodNum", comment.likes.size)
    }

    private fun add(req: Request): Any {
        val user = state.requireUser(req)
        val type = req.int("type")
        val content = req.optString("content")?.trim() ?: ""
        val url = req.optString("url") ?: ""
        if (type !in 1..4) throw BackendError(BackendServer.CODE_FAILED, "Bad type")
        if (content.isEmpty() && url.isEmpty()) throw BackendError(BackendServer.CODE_FAILED, "Please write something")
        if (type != 4 && url.isEmpty()) throw BackendError(BackendServer.CODE_FAILED, "The media is missing")
        var labelId = req.optString("labelId")?.toIntOrNull() ?: 0
        val labelName = req.optString("labelName")
        if (labelId != 0 && square.label(labelId) == null) throw BackendError(BackendServer.CODE_FAILED, "No such topic")
        if (labelId == 0 && labelName != null) {
            labelId = square.labels.firstOrNull { it.name == labelName }?.id
                ?: SquareLabel(square.labels.maxOf { it.id } + 1, labelName, false).also { square.labels += it }.id
        }
        val post = SquarePost(square.ids.incrementAndGet(), user.id, type, content, url, req.optString("ext") ?: "",
            req.optString("videoTime")?.toLongOrNull() ?: 0, labelId, req.optString("money")?.toLongOrNull() ?: 0,
            System.currentTimeMillis())
        square.posts[post.id] = post
        return post.id.toString()
    }

    private fun post(id: Long): SquarePost =
        square.posts[id]?.takeIf { !it.deleted } ?: throw BackendError(BackendServer.CODE_NO_DATA, "This post was deleted")

    private fun used(label: SquareLabel): Int = square.livePosts().count { it.labelId == label.id }

    private fun labelJson(label: SquareLabel): JSONObject = JSONObject().fluentPut("id", label.id)
        .fluentPut("labelName", label.name).fluentPut("usedNum", used(label)).fluentPut("isSysLabel", label.sys)

    private fun avatar(user: User?, req: Request): String =
        user?.headimgUrl?.let { if (it.startsWith("http")) it else req.fileUrl(it) } ?: req.fileUrl("avatar/default_1.png")

    /** Seeded media are kept as "files:<key>" and answered as this server's URLs. */
    private fun media(url: String, req: Request): String =
        url.split(",").filter { it.isNotEmpty() }.joinToString(",") { if (it.startsWith("files:")) req.fileUrl(it.removePrefix("files:")) else it }

    private fun postJson(p: SquarePost, viewer: User?, req: Request): JSONObject {
        val author = state.users[p.userId]
        val label = square.label(p.labelId)
        val rewards = synchronized(p.rewards) { p.rewards.toMap() }
        val own = viewer?.id == p.userId
        return JSONObject().fluentPut("id", p.id.toString()).fluentPut("userId", p.userId)
            .fluentPut("nickName", author?.nickname).fluentPut("headImg", avatar(author, req))
            .fluentPut("isGoddess", p.userId in square.goddesses)
            .fluentPut("roomStatu", if ((author?.roomId ?: 0) > 0) 1 else 0).fluentPut("roomId", author?.roomId ?: 0)
            .fluentPut("userFollowTag", author?.roomId ?: 0)
            .fluentPut("type", p.type.toString()).fluentPut("content2", p.content).fluentPut("url", media(p.url, req))
            .fluentPut("ext", p.ext).fluentPut("videoTime", p.videoTime).fluentPut("status", "2")
            .fluentPut("labelId", label?.id ?: 0).fluentPut("labelName", label?.name ?: "")
            .fluentPut("createTime", timeFormat.format(Date(p.time)))
            .fluentPut("goodNum", p.likes.size.toString()).fluentPut("isGood", if (viewer != null && viewer.id in p.likes) 1 else 0)
            .fluentPut("commentNum", square.topComments(p).size.toString()).fluentPut("seeNum", p.plays.toString())
            .fluentPut("incomeNum", rewards.values.sum().toString()).fluentPut("givePersonNum", rewards.size.toString())
            .fluentPut("headImgs", rewards.keys.joinToString(",") { avatar(state.users[it], req) })
            .fluentPut("money", p.money.toString())
            .fluentPut("isGived", if (p.money > 0 && !own && (viewer == null || viewer.id !in p.paid)) 0 else 1)
    }

    private fun commentJson(c: SquareComment, viewer: User?, req: Request): JSONObject {
        val author = state.users[c.userId]
        val target = if (c.type == 3) square.comments[c.targetId]?.let { state.users[it.userId] } else null
        return JSONObject().fluentPut("id", c.id).fluentPut("squareId", c.squareId).fluentPut("userId", c.userId)
            .fluentPut("userNickName", author?.nickname).fluentPut("userHeadImg", avatar(author, req))
            .fluentPut("content", c.content).fluentPut("type", c.type.toString())
            .fluentPut("receiveUserNickName", target?.nickname ?: "")
            .fluentPut("replyNum", if (c.type == 1) square.replies(c).size else 0)
            .fluentPut("goodNum", c.likes.size).fluentPut("goodstatus", if (viewer != null && viewer.id in c.likes) "1" else "0")
            .fluentPut("createTime", c.time)
    }

    private fun <T> page(list: List<T>, pageNum: Int, pageSize: Int): List<T> {
        if (list.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No data")
        val from = (pageNum.coerceAtLeast(1) - 1) * pageSize
        if (from >= list.size) throw BackendError(BackendServer.CODE_NO_MORE, "No more data")
        return list.subList(from, minOf(list.size, from + pageSize))
    }

    companion object {
        /** A claim of a post already paid for (the app then shows it unlocked). */
        const val CODE_ALREADY_PAID = 5
    }
}
