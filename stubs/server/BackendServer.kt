// Stands in for the app's HTTP backend, which can't be had: a small working server (the JDK's
// HttpServer) with in-memory state that answers the paths the app's *Api classes call, in the
// app's result envelope {code, msg, subCode, obj} (code 1 = success). SMS and email codes are
// printed to its log instead of being sent.
package server

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO

/**
 * The backend stand-in. [start] runs it on 127.0.0.1 (port 0 = a free one); its [state] is its
 * own, so every instance starts from the seed data.
 */
class BackendServer private constructor(private val http: HttpServer) {

    val state = BackendState()

    val port: Int
        get() = http.address.port

    /** The base URL the app's `app.baseUrl` setting takes to reach this server. */
    val baseUrl: String
        get() = "http://127.0.0.1:$port/"

    private val routes = mutableMapOf<String, (Request) -> Any>()

    init {
        LoginRoutes(state).register(routes)
        UserRoutes(state).register(routes)
        FriendRoutes(state).register(routes)
        SafeRoutes(state).register(routes)
        ProfileRoutes(state).register(routes)
        GiftWallRoutes(state).register(routes)
        SetRoutes(state).register(routes)
        HomeRoutes(state).also { it.register(routes); HomeBarRoutes(state, it).register(routes) }
        RankRoutes(state).register(routes)
        ChatRoutes(state).register(routes)
        SquareRoutes(state).register(routes)
        SquareNoticeRoutes(state).register(routes)
        NobleRoutes(state).register(routes)
        AnchorRoutes(state).register(routes)
        PayRoutes(state).register(routes)
        RoomManageRoutes(state).register(routes)
        RoomFeatureRoutes(state).register(routes)
        CardRoutes(state).register(routes)
        GiftRoutes(state).register(routes)
        GuardRoutes(state).register(routes)
        routes["live/userQuit"] = { userQuit(it) }
        LiveRoutes(state).register(routes)
        ScreenRoutes(state).register(routes)
        TabRoutes(state).register(routes)
        RoomSettingsRoutes(state).register(routes)
        EmojiStreamMarryRoutes(state).register(routes)
        CoverRoomTypeRoutes(state).register(routes)
        routes["banner/list"] = { req ->
            state.banners.filter { it.getIntValue("type") == req.int("type") }
                .map { (it.clone() as JSONObject).fluentPut("coverUrl", req.fileUrl(it.getString("coverUrl"))) }
        }
        routes["app/checkUpdate"] = { req ->
            (state.release.clone() as JSONObject).also { release ->
                release.getString("downloadUrl")?.let { release["downloadUrl"] = req.fileUrl(it) }
            }
        }
        http.createContext("/") { exchange -> handle(exchange) }
        // The seeded users have the head picture a user who signs up gets (user/update).
        val seedHost = Request(emptyMap(), null, "127.0.0.1:$port")
        state.users.values.forEach { it.headimgUrl = it.headimgUrl ?: seedHost.fileUrl("avatar/default_${it.sex}.png") }
    }

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trim('/')
            when {
                path == "upload" -> reply(exchange, upload(exchange))
                path.startsWith("files/") -> serveFile(exchange, path.removePrefix("files/"))
                else -> reply(exchange, answer(path, Request.read(exchange)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            reply(exchange, envelope(500, e.toString(), null))
        } finally {
            exchange.close()
        }
    }

    /** Runs the route of [path]: its result is the data, a [BackendError] its error code. */
    private fun answer(path: String, req: Request): JSONObject {
        val route = routes[path] ?: return envelope(404, "No such path: $path", null)
        if (state.maintenance) return envelope(CODE_MAINTENANCE, "The system is under maintenance", null)
        return try {
            route(req).let { if (it is SubCoded) envelope(it.code, it.msg, it.obj).fluentPut("subCode", it.subCode) else envelope(CODE_SUCCESS, "success", it) }
        } catch (e: BackendError) {
            envelope(e.code, e.message, null)
        }
    }

    private fun userQuit(req: Request): Any {
        val user = state.requireUser(req)
        val roomId = req.long("roomId")
        state.rooms[roomId]?.members?.remove(user.id)
        if (user.roomId == roomId) user.roomId = 0
        user.roomTime += req.long("time")
        return JSONObject().fluentPut("roomId", roomId).fluentPut("roomTime", user.roomTime)
    }

    /** Stores the body under the `dir` and `name` query parameters; answers its URL. */
    private fun upload(exchange: HttpExchange): JSONObject {
        val query = Request.parse(exchange.requestURI.rawQuery)
        val name = (query["name"] ?: "file").substringAfterLast('/')
        val key = (query["dir"] ?: "").trim('/').let { if (it.isEmpty()) "" else "$it/" } +
            UUID.randomUUID().toString().take(8) + "-" + name
        state.files[key] = exchange.requestBody.readBytes()
        val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port"
        return envelope(CODE_SUCCESS, "success", JSONObject().fluentPut("url", Request(emptyMap(), null, host).fileUrl(key)))
    }

    private fun serveFile(exchange: HttpExchange, key: String) {
        val bytes = state.files[key]
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1)
        } else {
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.write(bytes)
        }
    }

    private fun reply(exchange: HttpExchange, body: JSONObject) {
        val bytes = body.toJSONString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun envelope(code: Int, msg: String?, obj: Any?): JSONObject =
        JSONObject().fluentPut("code", code).fluentPut("msg", msg).fluentPut("subCode", code)
            .fluentPut("obj", if (obj == Unit) null else obj)

    companion object {
        const val CODE_SUCCESS = 1
        const val CODE_FAILED = 0
        const val CODE_NO_DATA = 2
        const val CODE_PHONE_NOT_BOUND = 3
        const val CODE_ALREADY_BOUND = 4
        const val CODE_NOT_FRIENDS = 4
        const val CODE_NO_MORE = 3
        const val CODE_BANNED = 7
        const val CODE_ACCOUNT_BANNED = 540
        const val CODE_NOT_LOGGED_IN = 401
        const val CODE_MAINTENANCE = 530

        /** Starts a server on 127.0.0.1 and [port] (0 picks a free one). */
        @JvmStatic
        fun start(port: Int = 0): BackendServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            http.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
            val server = BackendServer(http)
            http.start()
            return server
        }

        /** Runs the server alone: `main [port]` (8080 by default). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = start(args.firstOrNull()?.toInt() ?: 8080)
            println("backend stand-in: ${server.baseUrl}")
        }
    }
}

/** An answer with an error code instead of data. */
class BackendError(val code: Int, override val message: String) : Exception(message)

/** One request: its form and query parameters and its token header ("token|sign"). */
class Request(private val params: Map<String, String>, val token: String?, private val host: String) {

    /** The URL of a file this server keeps under [key]. */
    fun fileUrl(key: String): String = "http://$host/files/$key"

    fun string(name: String): String = params[name] ?: throw BackendError(BackendServer.CODE_FAILED, "Missing $name")

    fun optString(name: String): String? = params[name]?.takeIf { it.isNotEmpty() }

    fun int(name: String): Int = string(name).toIntOrNull() ?: throw BackendError(BackendServer.CODE_FAILED, "Bad $name")

    fun long(name: String): Long = string(name).toLongOrNull() ?: throw BackendError(BackendServer.CODE_FAILED, "Bad $name")

    companion object {
        fun read(exchange: HttpExchange): Request {
            val params = parse(exchange.requestURI.rawQuery) + parse(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
            val token = exchange.requestHeaders.getFirst("token")?.substringBefore('|')?.takeIf { it.isNotEmpty() }
            val host = exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1:${exchange.localAddress.port}"
            return Request(params, token, host)
        }

        fun parse(form: String?): Map<String, String> =
            form.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val name = URLDecoder.decode(it.substringBefore('='), "UTF-8")
                name to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
    }
}

/** An account. */
class User(val id: Long) {
    var phone: Long = 0
    var area: String = "86"
    var password: String? = null
    var email: String? = null
    var nickname: String = "User$id"
    var headimgUrl: String? = null
    var sex: Int = 0

    /** 2 may set a price for viewing a square post. */
    var userType: Int = 0
    var diamondBalance: Long = 0
    var imPassword: String = UUID.randomUUID().toString().take(12)
    var banned: Boolean = false
    var promoterCode: String = "u$id"

    /** 1 once the user has bound a promoter's code of their own (see `user/bindPromoterCode`). */
    var promoterBindStatus: Int = 0

    /** The promoter the user is bound to, the default one included; 0 for none. */
    var promoterId: Long = 0
    var otherId: String? = null
    var otherType: Int = 0
    var roomId: Long = 0
    var roomTime: Long = 0
    var certName: String? = null
    var certIdcard: String? = null

    /** Real-name certification: 0 none, 1 in review, 2 passed, 3 refused. */
    var auditStatus: Int = 0
    val friends: MutableSet<Long> = ConcurrentHashMap.newKeySet()

    /** The friend requests this user got, oldest first. */
    val friendRequests: MutableList<FriendRequest> = java.util.concurrent.CopyOnWriteArrayList()

    fun toJson(token: String?): JSONObject = JSONObject()
        .fluentPut("id", id).fluentPut("nickname", nickname).fluentPut("headimgUrl", headimgUrl)
        .fluentPut("userType", userType)
        .fluentPut("sex", sex).fluentPut("phone", phone).fluentPut("email", email)
        .fluentPut("token", token).fluentPut("imPassword", imPassword)
        .fluentPut("diamondBalance", diamondBalance).fluentPut("promoterBindStatus", promoterBindStatus)
        .fluentPut("passwordStatus", if (password != null) 1 else 0)
}

/** A friend request from [fromId]: state 0 pending, 1 refused, 2 agreed. */
class FriendRequest(val fromId: Long, val wording: String, val time: Long) {
    var state: Int = 0
}

/** A live room and who is in it. */
class Room(val id: Long, val ownerId: Long, val title: String) {
    val members: MutableSet<Long> = ConcurrentHashMap.newKeySet()
}

/** A phone verified by its SMS code for binding to a third-party account. */
class PhoneBinding(val userId: Long, val phone: Long, val area: String)

/** The server's in-memory data, seeded with a few users, rooms and banners. */
class BackendState {
    private val ids = AtomicLong(10000)

    val users = ConcurrentHashMap<Long, User>()
    val sessions = ConcurrentHashMap<String, Long>()

    /** Codes sent and not used yet, by "phone:<number>" or "email:<address>". */
    val codes = ConcurrentHashMap<String, String>()
    val phoneBindings = ConcurrentHashMap<String, PhoneBinding>()
    val rooms = ConcurrentHashMap<Long, Room>()
    val banners = mutableListOf<JSONObject>()
    val files = ConcurrentHashMap<String, ByteArray>()

    /**
     * The newest release of the app, which the update check answers. The seed is the release the
     * app is built as (version code 3000000), so there is no update until a test sets a newer one;
     * its `downloadUrl` is the key of a file this server keeps.
     */
    @Volatile
    var release: JSONObject = JSONObject().fluentPut("version", "3.0.0").fluentPut("versionNum", 3000000)
        .fluentPut("describe", "").fluentPut("forciblyUpdate", 0)

    /** When set, every call answers 530. */
    @Volatile
    var maintenance = false

    init {
        newUser().apply {
            phone = 13800000001; password = "123456"; nickname = "Alice"; sex = 2
            diamondBalance = 1000; promoterCode = "2mt5dt"
        }
        newUser().apply { phone = 13800000002; password = "123456"; nickname = "Bob"; sex = 1; diamondBalance = 500; userType = 2 }
        newUser().apply { phone = 13800000003; password = "123456"; nickname = "Carol"; sex = 2; banned = true }
        newUser().apply { email = "dave@example.com"; nickname = "Dave"; sex = 1 }
        listOf("Evening chat", "Music room", "Games night").forEachIndexed { i, title ->
            val room = Room(ids.incrementAndGet(), users.keys.sorted()[i], title)
            rooms[room.id] = room
        }
        banners += JSONObject().fluentPut("id", 1).fluentPut("type", 10).fluentPut("title", "Welcome")
            .fluentPut("coverUrl", "banner/welcome.png").fluentPut("linkUrl", "")
            .fluentPut("transferType", 1)
        banners += JSONObject().fluentPut("id", 2).fluentPut("type", 1).fluentPut("title", "Top rooms")
            .fluentPut("coverUrl", "banner/rooms.png").fluentPut("linkUrl", "rank")
            .fluentPut("transferType", 1)
        files["banner/welcome.png"] = solidPng(0x3F51B5)
        files["banner/rooms.png"] = solidPng(0xE91E63)
        files["avatar/default_1.png"] = solidPng(0x2196F3)
        files["avatar/default_2.png"] = solidPng(0xFF4081)
    }

    /** A small one-colour PNG, the art of the seed banners and avatars. */
    private fun solidPng(rgb: Int): ByteArray {
        val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 64) for (y in 0 until 64) image.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    fun newUser(): User = User(ids.incrementAndGet()).also { users[it.id] = it }

    fun userByPhone(phone: Long): User? = users.values.firstOrNull { it.phone == phone }

    /** Makes a code for [key], keeps it and prints it in place of sending it. */
    fun sendCode(key: String): String {
        val code = (1000 + (Math.random() * 9000).toInt()).toString()
        codes[key] = code
        println("backend stand-in: verification code for $key is $code")
        return code
    }

    /** Uses up the code sent for [key]; a wrong or missing one fails. */
    fun checkCode(key: String, code: String) {
        if (codes[key] == null || codes[key] != code) {
            throw BackendError(BackendServer.CODE_FAILED, "Wrong verification code")
        }
        codes.remove(key)
    }

    /** Opens a session for [user] and answers the user with its token; a banned user gets 540. */
    fun login(user: User): JSONObject {
        if (user.banned) throw BackendError(BackendServer.CODE_ACCOUNT_BANNED, "This account is banned")
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = user.id
        return user.toJson(token)
    }

    /**
     * Binds [phone] to [user]: bindType 1 when the phone was free, 2 when it belongs to an account
     * that now takes [user]'s third-party login ([user], made by that login, goes). A phone of
     * another account can't be bound to a user without a third-party login.
     */
    fun bindPhone(user: User, phone: Long, area: String): JSONObject {
        val owner = userByPhone(phone)
        return if (owner == null || owner.id == user.id) {
            user.phone = phone
            user.area = area
            JSONObject().fluentPut("bindType", 1).fluentPut("otherId", user.otherId).fluentPut("otherType", user.otherType)
        } else {
            if (user.otherId == null) throw BackendError(BackendServer.CODE_FAILED, "This phone number is bound to another account")
            owner.otherId = user.otherId
            owner.otherType = user.otherType
            users.remove(user.id)
            JSONObject().fluentPut("bindType", 2).fluentPut("otherId", owner.otherId).fluentPut("otherType", owner.otherType)
        }
    }

    fun userOf(req: Request): User? = req.token?.let { sessions[it] }?.let { users[it] }

    fun requireUser(req: Request): User =
        userOf(req) ?: throw BackendError(BackendServer.CODE_NOT_LOGGED_IN, "Please log in")

    fun phone(req: Request): Long =
        req.string("phone").toLongOrNull() ?: throw BackendError(BackendServer.CODE_FAILED, "Invalid phone number")
}

/** The login paths: codes, the logins, third-party phone binding, logout and password reset. */
private class LoginRoutes(private val state: BackendState) {

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["login/getCode"] = { req ->
            val phone = state.phone(req)
            state.sendCode("phone:$phone")
            JSONObject().fluentPut("phone", phone)
        }
        routes["login/code"] = { req ->
            val phone = state.phone(req)
            state.checkCode("phone:$phone", req.string("code"))
            val user = state.userByPhone(phone)
                ?: state.newUser().apply { this.phone = phone; area = req.string("area").trimStart('+') }
            state.login(user)
        }
        routes["login/password"] = { req ->
            val user = state.userByPhone(state.phone(req))
            if (user == null || user.password == null || user.password != req.string("password")) {
                throw BackendError(BackendServer.CODE_FAILED, "Wrong phone number or password")
            }
            state.login(user)
        }
        routes["login/email/getCode"] = { req ->
            val email = req.string("email")
            if (!email.contains('@')) throw BackendError(BackendServer.CODE_FAILED, "Invalid email")
            state.sendCode("email:$email")
            JSONObject().fluentPut("email", email)
        }
        routes["login/email"] = { req ->
            val email = req.string("email")
            state.checkCode("email:$email", req.string("code"))
            val user = state.users.values.firstOrNull { it.email == email }
                ?: state.newUser().apply { this.email = email }
            state.login(user)
        }
        routes["login/other"] = { req ->
            val otherId = req.string("otherId")
            val type = req.int("type")
            val user = state.users.values.firstOrNull { it.otherId == otherId && it.otherType == type }
                ?: state.newUser().apply {
                    this.otherId = otherId
                    otherType = type
                    phone = req.optString("phone")?.toLongOrNull() ?: 0
                }
            state.login(user)
        }
        routes["login/otherBindPhone"] = { req -> otherBindPhone(req) }
        routes["login/logout"] = { req ->
            req.token?.let { state.sessions.remove(it) }
            val visitor = state.newUser().apply { nickname = "Visitor$id" }
            JSONObject().fluentPut("userId", visitor.id).fluentPut("imPassword", visitor.imPassword)
        }
        routes["login/forgetPassword"] = { req ->
            val phone = state.phone(req)
            state.checkCode("phone:$phone", req.string("code"))
            val user = state.userByPhone(phone) ?: throw BackendError(BackendServer.CODE_FAILED, "No account with this phone")
            user.password = req.string("password")
            JSONObject().fluentPut("id", user.id)
        }
    }

    /** Binds the phone verified under the token (see [BackendState.bindPhone]); an unknown token gives 3 (verify the phone again). */
    private fun otherBindPhone(req: Request): Any {
        val binding = state.phoneBindings.remove(req.string("token"))
            ?: throw BackendError(BackendServer.CODE_PHONE_NOT_BOUND, "Please verify your phone number")
        val other = state.users[binding.userId] ?: throw BackendError(BackendServer.CODE_FAILED, "No such user")
        return state.bindPhone(other, binding.phone, binding.area)
    }
}

/** The promoter code that the app binds for every new user after the gender step. */
private const val DEFAULT_PROMOTER_CODE = "2mt5dt"

/** The user paths: token check, phone binding, promoter code, profile sex. */
private class UserRoutes(private val state: BackendState) {

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["user/tokenVerify"] = { req ->
            val user = state.requireUser(req)
            if (user.banned) throw BackendError(BackendServer.CODE_BANNED, "This account is banned")
            user.toJson(req.token)
        }
        routes["user/bindPhone"] = { req ->
            val user = state.requireUser(req)
            val phone = state.phone(req)
            state.checkCode("phone:$phone", req.string("code"))
            state.bindPhone(user, phone, req.string("area").trimStart('+'))
        }
        // The default promoter's binding (made at sign-up, before any other) is not the user's own
        // and leaves the status at 0; a code the user enters sets 1, and nothing follows that.
        routes["user/bindPromoterCode"] = { req ->
            val user = state.requireUser(req)
            val code = req.string("code")
            if (user.promoterBindStatus == 1) {
                throw BackendError(BackendServer.CODE_ALREADY_BOUND, "An invitation code is already bound")
            }
            val promoter = state.users.values.firstOrNull { it.promoterCode == code && it.id != user.id }
                ?: throw BackendError(BackendServer.CODE_FAILED, "Unknown invitation code")
            if (code != DEFAULT_PROMOTER_CODE || user.promoterId != 0L) user.promoterBindStatus = 1
            user.promoterId = promoter.id
            JSONObject().fluentPut("promoterId", promoter.id)
        }
        routes["user/update"] = { req ->
            val user = state.requireUser(req)
            req.optString("sex")?.let { sex ->
                user.sex = sex.toIntOrNull()?.takeIf { it in 1..2 } ?: throw BackendError(BackendServer.CODE_FAILED, "Bad sex")
                if (user.headimgUrl == null) user.headimgUrl = req.fileUrl("avatar/default_$sex.png")
            }
            req.optString("nickname")?.let { user.nickname = it }
            JSONObject().fluentPut("headimgUrl", user.headimgUrl).fluentPut("promoterBindStatus", user.promoterBindStatus)
        }
        routes["user/certify"] = { req ->
            val user = state.requireUser(req)
            if (user.auditStatus == 2) throw BackendError(BackendServer.CODE_FAILED, "Already certified")
            user.certName = req.string("name")
            user.certIdcard = req.string("idcard")
            req.string("frontUrl")
            req.string("backUrl")
            user.auditStatus = 1
            JSONObject().fluentPut("auditStatus", user.auditStatus)
        }
        // The review ends at the first look after the submission: a well-formed id number passes.
        routes["user/certifyResult"] = { req ->
            val user = state.requireUser(req)
            if (user.auditStatus == 1) {
                user.auditStatus = if (user.certIdcard?.matches(Regex("\\d{17}[\\dXx]|\\d{15}")) == true) 2 else 3
            }
            JSONObject().fluentPut("auditStatus", user.auditStatus).fluentPut("name", user.certName)
                .fluentPut("idcard", user.certIdcard)
        }
    }
}

/**
 * The friend paths: the friend list, requests (add, list, agree, refuse), delete, user search and
 * the chat check. An empty list answers 2, a page past the end 3.
 */
private class FriendRoutes(private val state: BackendState) {

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["friend/list"] = { req ->
            val user = state.requireUser(req)
            val friends = user.friends.mapNotNull { state.users[it] }.filter { matches(it, req.optString("keyword")) }
                .sortedBy { it.nickname }
            val size = req.int("pageSize")
            JSONObject().fluentPut("result", page(friends, req.int("pageNum"), size).map { userJson(it) })
                .fluentPut("totalPage", (friends.size + size - 1) / size)
        }
        routes["friend/add"] = { req ->
            val user = state.requireUser(req)
            val target = other(req)
            if (target.id == user.id) throw BackendError(BackendServer.CODE_FAILED, "You cannot add yourself")
            if (target.friends.contains(user.id)) throw BackendError(BackendServer.CODE_FAILED, "You are already friends")
            target.friendRequests.removeAll { it.fromId == user.id && it.state == 0 }
            target.friendRequests += FriendRequest(user.id, req.optString("verify") ?: "", System.currentTimeMillis())
            JSONObject().fluentPut("userId", target.id)
        }
        routes["friend/applyList"] = { req ->
            val user = state.requireUser(req)
            val requests = user.friendRequests.reversed()
            val rows = page(requests, req.int("pageNum"), req.int("pageSize")).map { request ->
                userJson(state.users[request.fromId] ?: User(request.fromId)).fluentPut("applyTime", request.time)
                    .fluentPut("addWording", request.wording).fluentPut("state", request.state)
            }
            JSONObject().fluentPut("result", rows).fluentPut("totalCount", requests.count { it.state == 0 })
        }
        routes["friend/agree"] = { req -> answer(req, 2) }
        routes["friend/refuse"] = { req -> answer(req, 1) }
        routes["friend/delete"] = { req ->
            val user = state.requireUser(req)
            val target = other(req)
            if (!user.friends.remove(target.id)) throw BackendError(BackendServer.CODE_NOT_FRIENDS, "You are not friends")
            target.friends.remove(user.id)
            JSONObject().fluentPut("userId", target.id)
        }
        routes["user/search"] = { req ->
            val user = state.requireUser(req)
            val keyword = req.string("keyword").trim()
            if (keyword.isEmpty()) throw BackendError(BackendServer.CODE_FAILED, "Enter a nickname or id")
            val found = state.users.values.filter { it.id != user.id && matches(it, keyword) }.sortedBy { it.id }
            JSONObject().fluentPut("result", page(found, req.int("pageNum"), req.int("pageSize")).map { userJson(it) })
                .fluentPut("totalCount", found.size)
        }
        routes["friend/checkChatEnable"] = { req ->
            val user = state.requireUser(req)
            val target = other(req)
            JSONObject().fluentPut("ban", if (target.banned) 1 else 0)
                .fluentPut("verification", if (user.friends.contains(target.id)) 1 else 0)
        }
    }

    private fun other(req: Request): User =
        state.users[req.long("userId")] ?: throw BackendError(BackendServer.CODE_FAILED, "No such user")

    /** Sets the pending request of `userId` to [newState]; agreeing makes both friends. */
    private fun answer(req: Request, newState: Int): Any {
        val user = state.requireUser(req)
        val from = other(req)
        val request = user.friendRequests.lastOrNull { it.fromId == from.id && it.state == 0 }
            ?: throw BackendError(BackendServer.CODE_FAILED, "No such friend request")
        request.state = newState
        if (newState == 2) {
            user.friends += from.id
            from.friends += user.id
        }
        return JSONObject().fluentPut("userId", from.id).fluentPut("state", newState)
    }

    private fun matches(user: User, keyword: String?): Boolean =
        keyword.isNullOrEmpty() || user.id.toString() == keyword || user.nickname.contains(keyword, ignoreCase = true)

    /** Page [pageNum] (from 1) of [list]: an empty list gives 2, a page past its end 3. */
    private fun <T> page(list: List<T>, pageNum: Int, pageSize: Int): List<T> {
        if (list.isEmpty()) throw BackendError(BackendServer.CODE_NO_DATA, "No data")
        val from = (pageNum - 1).coerceAtLeast(0) * pageSize.coerceAtLeast(1)
        if (from >= list.size) throw BackendError(BackendServer.CODE_NO_MORE, "No more data")
        return list.subList(from, minOf(list.size, from + pageSize))
    }

    private fun userJson(user: User): JSONObject = JSONObject()
        .fluentPut("userId", user.id).fluentPut("numId", user.id).fluentPut("nickname", user.nickname)
        .fluentPut("headimgUrl", user.headimgUrl).fluentPut("sex", user.sex).fluentPut("userFollowTag", user.roomId)
}

/** The safety paths: checking an SMS code, and setting a password by the old one or by a code. */
private class SafeRoutes(private val state: BackendState) {

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["safe/checkCode"] = { req ->
            val phone = state.phone(req)
            if (state.codes["phone:$phone"] != req.string("code")) {
                throw BackendError(BackendServer.CODE_FAILED, "Wrong verification code")
            }
            JSONObject().fluentPut("phone", phone)
        }
        routes["safe/updatePwd"] = { req ->
            val user = state.requireUser(req)
            if (req.string("type") == "2" && user.password != req.string("oldPassword")) {
                throw BackendError(BackendServer.CODE_FAILED, "Wrong password")
            }
            user.password = password(req)
            JSONObject().fluentPut("id", user.id)
        }
        routes["safe/updatePwdByCode"] = { req ->
            val phone = state.phone(req)
            val user = state.userByPhone(phone) ?: throw BackendError(BackendServer.CODE_FAILED, "No account with this phone")
            val newPassword = password(req)
            state.checkCode("phone:$phone", req.string("code"))
            user.password = newPassword
            JSONObject().fluentPut("id", user.id)
        }
    }

    private fun password(req: Request): String = req.string("password").also {
        if (it.length !in 6..16) throw BackendError(BackendServer.CODE_FAILED, "A password has 6 to 16 characters")
    }
}
