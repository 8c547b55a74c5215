// Part of the backend stand-in (see BackendServer.kt): the square's income notices. When another
// user rewards a post, pays to view it or comments on it, the backend tells the post's author
// through IM, from the square's system account (the app lists them in SquareMessageActivity).
package server

import com.alibaba.fastjson.JSONObject
import com.tencent.imsdk.v2.V2TIMManager

/** Wraps the square's reward, pay and comment paths: each one that succeeds leaves the author a notice. */
class SquareNoticeRoutes(private val state: BackendState) {

    private val square = SquareState.of(state)

    fun register(routes: MutableMap<String, (Request) -> Any>) {
        val update = routes.getValue("square/update")
        routes["square/update"] = { req ->
            update(req).also {
                val post = square.posts.getValue(req.long("id"))
                when (req.int("action")) {
                    3 -> notify(post, req, JSONObject().fluentPut("reward", true).fluentPut("num", req.long("money").toString()))
                    4 -> notify(post, req, JSONObject().fluentPut("pay", true).fluentPut("num", post.money.toString()))
                }
            }
        }
        val commentAdd = routes.getValue("square/commentAdd")
        routes["square/commentAdd"] = { req ->
            commentAdd(req).also {
                val comment = square.comments.getValue((it as JSONObject).getLongValue("id"))
                // a reply opens the thread of the comment it answers
                val thread = if (comment.type == 1) comment.id else comment.parentId
                notify(square.posts.getValue(comment.squareId), req, JSONObject().fluentPut("comment", true)
                    .fluentPut("num", comment.content).fluentPut("recordId", thread))
            }
        }
    }

    /** Sends the author of [post] the notice [notice] of what the request's user did, unless it is the author. */
    private fun notify(post: SquarePost, req: Request, notice: JSONObject) {
        val user = state.requireUser(req)
        if (user.id == post.userId) return
        notice.fluentPut("nickName", user.nickname).fluentPut("relationId", post.id)
        val json = JSONObject().fluentPut("userId", user.id).fluentPut("data", notice.toJSONString())
            .fluentPut("notifyTime", System.currentTimeMillis())
        val manager = V2TIMManager.getMessageManager()
        manager.sendC2CMessageFrom(SQUARE_ACCOUNT, manager.createCustomMessage(json.toJSONString().toByteArray()), post.userId.toString())
    }
}

/** The square's system account that sends the income notices through IM. */
const val SQUARE_ACCOUNT = "money_admin"
