// Part of the backend stand-in (see BackendServer.kt): the chat's side of the friend paths. The
// real backend keeps the IM service's friend lists in step with its own (Tencent's REST friend
// import and delete); here agreeing and deleting do the same through the IM stand-in.
package server

import com.alibaba.fastjson.JSONObject
import com.tencent.imsdk.v2.V2TIMManager
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap

/** Friend paths as the chat sees them: a friendship made or ended here is made or ended in IM too. */
class ChatRoutes(private val state: BackendState) {

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        val agree = routes.getValue("friend/agree")
        routes["friend/agree"] = { req ->
            agree(req).also { V2TIMManager.getFriendshipManager().importFriends(imId(state.requireUser(req).id), imId(req.long("userId"))) }
        }
        val delete = routes.getValue("friend/delete")
        routes["friend/delete"] = { req ->
            delete(req).also { V2TIMManager.getFriendshipManager().removeFriends(imId(state.requireUser(req).id), imId(req.long("userId"))) }
        }
        registerRewards(routes)
    }

    private fun imId(userId: Long): String = userId.toString()

    /** Claims of the sports and dart rewards that official notices announce. */
    fun registerRewards(routes: MutableMap<String, (Request) -> Any>) {
        routes["lottery/sportsReceive"] = { req -> claim(req, SPORTS) }
        routes["lottery/dartReceive"] = { req -> claim(req, DART) }
    }

    /** Adds the reward to the balance: code 2 when claimed before, 3 after a week, 0 for none. */
    private fun claim(req: Request, kind: Int): Any {
        val user = state.requireUser(req)
        val date = req.string("returnDate")
        val reward = state.rewards["${user.id}:$kind:$date"] ?: throw BackendError(BackendServer.CODE_FAILED, "No reward for $date")
        if (reward.claimed) throw BackendError(CODE_CLAIMED, "Already claimed")
        if (LocalDate.parse(date).isBefore(LocalDate.now().minusDays(7))) throw BackendError(CODE_EXPIRED, "The reward has expired")
        reward.claimed = true
        user.diamondBalance += reward.amount
        return user.diamondBalance.toString()
    }

    companion object {
        const val SPORTS = 0
        const val DART = 1
        const val CODE_CLAIMED = 2
        const val CODE_EXPIRED = 3
    }
}

/** A reward of a sports or dart game of a day, waiting to be claimed. */
class Reward(val amount: Long) {
    var claimed = false
}

private val rewardStates = java.util.WeakHashMap<BackendState, ConcurrentHashMap<String, Reward>>()

/** The rewards of this server's users, by "userId:kind:date". */
val BackendState.rewards: ConcurrentHashMap<String, Reward>
    get() = synchronized(rewardStates) { rewardStates.getOrPut(this) { ConcurrentHashMap() } }

/** The official account that sends notices through IM. */
const val OFFICIAL_ACCOUNT = "notify_admin"

/** Sends [user] an official notice of [type] carrying [data], as the backend does through IM. */
fun BackendState.sendNotice(user: User, type: Int, data: JSONObject) {
    val json = JSONObject().fluentPut("type", type).fluentPut("data", data.toJSONString())
        .fluentPut("notifyTime", System.currentTimeMillis())
    val manager = V2TIMManager.getMessageManager()
    manager.sendC2CMessageFrom(OFFICIAL_ACCOUNT, manager.createCustomMessage(json.toJSONString().toByteArray()), user.id.toString())
}

/** Records a sports (or [dart]) reward of [amount] diamonds for the day [date] and tells [user]. */
fun BackendState.sendGameReward(user: User, amount: Long, date: String, dart: Boolean = false) {
    rewards["${user.id}:${if (dart) ChatRoutes.DART else ChatRoutes.SPORTS}:$date"] = Reward(amount)
    sendNotice(user, if (dart) 632 else 630, JSONObject().fluentPut("returnIntegral", amount).fluentPut("returnDate", date)
        .fluentPut("allMess", "You won $amount diamonds in the games of $date. "))
}
