package app.live.dialog

import api.LiveSeatCalls
import kh.ApiCallback

/** The mic queue of the room the user is in: applying, leaving, and the anchor's pick, remove and clear. */
object LinkerSortApi {
    /** [userId] joins the queue with [role] (0 audience) for seat [seatNum] (0 any); a free-mic room seats at once. */
    @JvmStatic
    fun applyLinker(userId: String, role: Int, seatNum: Int, callback: ApiCallback<Any?>?) =
        LinkerApi.applyLinker(userId, role, seatNum, callback)

    /**
     * [userId] leaves the queue; when the anchor or a manager names another user, that user leaves
     * the queue for the first free seat.
     */
    @JvmStatic
    fun cancelSort(userId: String, callback: ApiCallback<Any?>?) =
        LiveSeatCalls.call("sortCancel", mapOf("userId" to userId), null, callback)

    /** The anchor or a manager takes [userId] out of the queue; [type] 0 the voice queue. */
    @JvmStatic
    fun removeSort(userId: String, type: Int, callback: ApiCallback<Any?>?) =
        LiveSeatCalls.call("sortRemove", mapOf("userId" to userId, "type" to type), null, callback)

    /** The anchor or a manager empties the queue. */
    @JvmStatic
    fun clearSorts(callback: ApiCallback<Any?>?) =
        LiveSeatCalls.call("sortClear", emptyMap(), null, callback)
}

/** Opening and closing a seat user's mic by the anchor or a manager. */
object MicStateApi {
    /** [state] 1 opens, 0 closes the mic of [userId]. */
    @JvmStatic
    fun changeMicState(userId: Long, state: Int, callback: ApiCallback<Any?>?) =
        LiveSeatCalls.call("micro", mapOf("userId" to userId, "state" to state), null, callback)
}
