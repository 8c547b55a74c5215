package app.live.dialog

import api.LiveSeatCalls
import com.alibaba.fastjson.JSON
import com.live.voice_room.bussness.live.data.imresult.MarryChooseLoveNotice
import kh.ApiCallback

/** Seat calls of the voice room: moving to another seat, and the marry room's choices. */
object LiveSeatApi {

    /** What a seat call answers. */
    interface ResultCallback {
        fun onSuccess()
        fun onError(code: Int, msg: String?) {}
    }

    private fun call(name: String, fields: Map<String, Any>, callback: ResultCallback?) =
        LiveSeatCalls.call(name, fields, { callback?.onSuccess() }, { callback?.onError(it.code, it.message) })

    /** The user moves to seat [seatNum] of [roomId]. */
    @JvmStatic
    fun replaceSeat(roomId: Long, seatNum: Int, callback: ResultCallback?) =
        call("replace", mapOf("roomId" to roomId, "seatNum" to seatNum), callback)

    /** Marry room: the user chooses the guest [userId]. */
    @JvmStatic
    fun chooseSeat(roomId: Long, userId: Long, callback: ResultCallback?) =
        call("choose", mapOf("roomId" to roomId, "userId" to userId), callback)

    /** Marry room: the anchor publishes [userId]'s choice of [chosenUserId]. */
    @JvmStatic
    fun publishSeat(roomId: Long, userId: Long, chosenUserId: Long, callback: ResultCallback?) =
        call("publish", mapOf("roomId" to roomId, "userId" to userId, "chosenUserId" to chosenUserId), callback)

    /** Marry room: the anchor sets the round's stage ([status] 5 ends the round and clears the seats). */
    @JvmStatic
    fun changeRoomStatus(roomId: Long, status: Int, callback: callback.ResultCallback<Any?>?) =
        LiveSeatCalls.call("status", mapOf("roomId" to roomId, "status" to status), { callback?.onSuccess(it) }, { callback?.onError(it.code, it.message) })

    /** Marry room: the anchor moves the round to stage [type]. */
    @JvmStatic
    fun process(roomId: Long, type: Int, callback: HttpCallback<Any>?) =
        LiveSeatCalls.call("process", mapOf("roomId" to roomId, "type" to type), { callback?.onSuccess(it ?: "") }, { callback?.onError(it.code, it.message) })

    /** Marry room: the user (a guest on a seat) chooses the MVP [userId]; the answer is a [MarryChooseLoveNotice]. */
    @JvmStatic
    fun chooseLove(roomId: Long, userId: Long, callback: callback.LiveSeatCallback?) =
        LiveSeatCalls.call("chooseLove", mapOf("roomId" to roomId, "userId" to userId),
            { callback?.onSuccess(JSON.parseObject(JSON.toJSONString(it), MarryChooseLoveNotice::class.java)) },
            { callback?.onError(it.code, it.message ?: "") })

    /** Marry room: the anchor publishes the MVP [userId]'s pair with [linkerUserId]. */
    @JvmStatic
    fun publishLove(roomId: Long, userId: Long, linkerUserId: Long, callback: callback.LiveSeatCallback?) =
        LiveSeatCalls.call("publishLove", mapOf("roomId" to roomId, "userId" to userId, "linkerUserId" to linkerUserId),
            { callback?.onSuccess(it) }, { callback?.onError(it.code, it.message ?: "") })
}

/** The answer of a backend call whose data the caller needs (a failure is only told when overridden). */
abstract class HttpCallback<T> {
    abstract fun onSuccess(any: T)

    open fun onError(code: Int, msg: String?) {}
}

/** Applying for a seat (the mic queue) and leaving it. */
object LinkerApi {
    /** [userId] applies for a seat with [role] (0 audience); [seatNum] 0 any seat. */
    @JvmStatic
    fun applyLinker(userId: String, role: Int, seatNum: Int, callback: ApiCallback<Any?>?) =
        LiveSeatCalls.call("apply", mapOf("userId" to userId, "role" to role, "seatNum" to seatNum), null, callback)

    /** [userId] leaves their seat or the queue. */
    @JvmStatic
    fun downLinker(userId: String, callback: ApiCallback<Any?>?) =
        LiveSeatCalls.call("down", mapOf("userId" to userId), null, callback)

    /** [userId] leaves their seat or the queue; [type] 1 when the user leaves of their own accord. */
    @JvmStatic
    fun downLinker(userId: String, type: Int, callback: ApiCallback<Any?>?) =
        LiveSeatCalls.call("down", mapOf("userId" to userId, "type" to type), null, callback)
}

/** Shapes of the seat views. */
object ShapeFactory {
    /** A rectangle of [color] with corners of [radius] px. */
    @JvmStatic
    fun roundRect(radius: Int, color: Int): android.graphics.drawable.GradientDrawable =
        android.graphics.drawable.GradientDrawable().apply {
            cornerRadius = radius.toFloat()
            setColor(color)
        }
}
