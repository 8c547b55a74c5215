package app.live.dialog

import api.LiveSeatCalls
import kh.ResultCallback

/** Invites users up to the mic in the room the user manages. */
object ShangMaiManager {

    /**
     * Invites [userId] to a seat of the current room. [status] 1 asks; code 4 answers that the
     * user has no verified identity, and [status] 2 asks again with the anchor's consent.
     * [type] 2 is an invitation from the anchor's side.
     */
    @JvmStatic
    fun applyShangMai(status: Int, type: Int, userId: Long, callback: ResultCallback?) {
        LiveSeatCalls.call("invite", mapOf("status" to status, "type" to type, "userId" to userId),
            { callback?.onSuccess(it) }, { callback?.onError(it.code, it.message) })
    }
}
