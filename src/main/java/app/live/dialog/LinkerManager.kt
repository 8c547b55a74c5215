package app.live.dialog

import api.LiveSeatCalls
import kh.ResultCallback

/** Puts users on the mic seats of the room the user manages. */
object LinkerManager {

    /** The anchor (or an admin) of [roomId] takes [userId] onto a free seat at once (the voice room linker). */
    @JvmStatic
    fun holdConnect(roomId: String, userId: String, callback: ResultCallback?) {
        LiveSeatCalls.call("hold", mapOf("roomId" to roomId, "userId" to userId),
            { callback?.onSuccess(it) }, { callback?.onError(it.code, it.message) })
    }
}
