// Part of the backend stand-in (see BackendServer.kt): the chat's side of the friend paths. The
// real backend keeps the IM service's friend lists in step with its own (Tencent's REST friend
// import and delete); here agreeing and deleting do the same through the IM stand-in.
package server

import com.tencent.imsdk.v2.V2TIMManager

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
    }

    private fun imId(userId: Long): String = userId.toString()
}
