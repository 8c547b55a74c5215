// Part of the backend stand-in (see BackendServer.kt): the settings, safe center and juvenile mode
// paths, with each user's juvenile state kept in memory here.
package server

import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** A user's juvenile mode: its 4-digit password (null until set) and whether it is on. */
class JuvenileState {
    var password: String? = null
    var on: Boolean = false

    /** True after an SMS check, until the password is set again. */
    var recovering: Boolean = false
}

private val juvenileStates = java.util.WeakHashMap<BackendState, ConcurrentHashMap<Long, JuvenileState>>()

/** The juvenile states of this server's users, by user id. */
val BackendState.juvenile: ConcurrentHashMap<Long, JuvenileState>
    get() = synchronized(juvenileStates) { juvenileStates.getOrPut(this) { ConcurrentHashMap() } }

fun BackendState.juvenileOf(user: User): JuvenileState = juvenile.getOrPut(user.id) { JuvenileState() }

/** Settings, safe center and juvenile mode paths. */
class SetRoutes(private val state: BackendState) {

    private fun juvenileOf(user: User): JuvenileState = state.juvenileOf(user)

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        routes["juvenile/updateMode"] = { req ->
            val user = state.requireUser(req)
            val juv = juvenileOf(user)
            when (req.int("status")) {
                1 -> {
                    if (juv.password == null) throw BackendError(BackendServer.CODE_FAILED, "Set a password first")
                    juv.on = true
                }
                2 -> juv.on = false
                else -> throw BackendError(BackendServer.CODE_FAILED, "Bad status")
            }
            modeBean(juv)
        }
        routes["juvenile/checkPwd"] = { req ->
            val juv = juvenileOf(state.requireUser(req))
            if (juv.password == null || juv.password != req.string("password")) {
                throw BackendError(BackendServer.CODE_FAILED, "Wrong password")
            }
            JSONObject().fluentPut("checked", true)
        }
        routes["user/isBindPromoterCode"] = { req ->
            JSONObject().fluentPut("promoterBindStatus", state.requireUser(req).promoterBindStatus)
        }
        routes["juvenile/updatePwd"] = { req -> updatePwd(req) }
        routes["juvenile/sendCode"] = { req ->
            val user = state.requireUser(req)
            if (user.phone == 0L || user.phone != state.phone(req)) {
                throw BackendError(BackendServer.CODE_FAILED, "This is not the account's phone")
            }
            state.sendCode("juvenile:${user.phone}")
            JSONObject().fluentPut("phone", user.phone)
        }
        routes["juvenile/checkCode"] = { req ->
            val user = state.requireUser(req)
            state.checkCode("juvenile:${state.phone(req)}", req.string("code"))
            juvenileOf(user).recovering = true
            JSONObject().fluentPut("checked", true)
        }
        // one's own profile tells whether juvenile mode is on (the app keeps it in its session)
        val info = routes.getValue("user/info")
        routes["user/info"] = { req ->
            val json = info(req) as JSONObject
            val viewer = state.userOf(req)
            if (viewer != null && viewer.id == req.long("userId")) json["juvenileStatus"] = if (juvenileOf(viewer).on) 1 else 0
            json
        }
    }

    /**
     * Type 1 sets the password (the app compares the two entries) and turns the mode on; once a
     * password exists only after an SMS check, and then the mode stays as it was. Type 2 changes
     * it: the old one must be right.
     */
    private fun updatePwd(req: Request): Any {
        val juv = juvenileOf(state.requireUser(req))
        val first = req.string("password")
        val second = req.string("newPassword")
        if (!second.matches(Regex("\\d{4}"))) throw BackendError(BackendServer.CODE_FAILED, "The password takes 4 digits")
        when (req.int("type")) {
            1 -> {
                if (juv.password != null && !juv.recovering) {
                    throw BackendError(BackendServer.CODE_FAILED, "A password is already set")
                }
                if (!juv.recovering) juv.on = true
                juv.recovering = false
            }
            2 -> if (juv.password != first) throw BackendError(BackendServer.CODE_FAILED, "Wrong old password")
            else -> throw BackendError(BackendServer.CODE_FAILED, "Bad type")
        }
        juv.password = second
        return modeBean(juv)
    }

    private fun modeBean(juv: JuvenileState): JSONObject = JSONObject()
        .fluentPut("status", if (juv.on) 1 else 2)
        .fluentPut(
            "restrictions", JSONArray()
                .fluentAdd(JSONObject().fluentPut("type", 2).fluentPut("descValue", "Paying, gifting and rewarding are off in juvenile mode"))
                .fluentAdd(JSONObject().fluentPut("type", 3).fluentPut("descValue", "40"))
        )
}
