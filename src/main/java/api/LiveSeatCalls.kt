package api

import com.alibaba.fastjson.JSON
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.hray.library.util.http.basebean.HttpResult
import com.hray.library.util.http.toData
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import gk.ApiClient
import io.reactivex.Observable
import kh.ApiCallback
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The calls about mic seats of the room the user is in: each posts its fields (and the room id)
 * to `live/seat/<name>` and hands the answer's data to a callback on the main thread.
 */
object LiveSeatCalls {

    @JvmSuppressWildcards
    interface Service {
        @FormUrlEncoded
        @POST("live/seat/{name}")
        fun call(@Path("name") name: String, @FieldMap fields: Map<String, Any>): Observable<HttpResult<Any>>
    }

    /** Posts [fields] to `live/seat/[name]`; [onResult] hears the data or [onError] the failure. */
    fun call(name: String, fields: Map<String, Any>, onResult: (Any?) -> Unit, onError: (HttpErrorException) -> Unit) {
        val all = HashMap<String, Any>(fields)
        if (!all.containsKey("roomId")) all["roomId"] = LiveRoomManager.getInstance().roomId
        ApiClient.getInstance().create(Service::class.java).call(name, all).toData()
            .subscribe(object : HttpObserver<Any>() {
                override fun onSuccess(data: Any?) = onResult(data)

                override fun onError(e: HttpErrorException) = onError(e)
            })
    }

    /** [call] answering an [ApiCallback] of [type] (the data parsed from its JSON). */
    fun <T> call(name: String, fields: Map<String, Any>, type: Class<T>?, callback: ApiCallback<T>?) {
        call(name, fields, { data ->
            @Suppress("UNCHECKED_CAST")
            val value = if (type == null || data == null) data as T? else JSON.parseObject(JSON.toJSONString(data), type)
            callback?.onSuccess(value)
        }, { e -> callback?.onError(e.code, e.message) })
    }
}

/** Taking and leaving seats. */
object LiveLinkerApi {
    /** [userId] takes seat [seatNum]; [isManager] 1 when a manager seats themselves. */
    @JvmStatic
    fun upLinker(userId: String, seatNum: Int, isManager: Int, callback: ApiCallback<Any?>?) =
        LiveSeatCalls.call("up", mapOf("userId" to userId, "seatNum" to seatNum, "isManager" to isManager), null, callback)

    /** [userId] leaves their seat (or is taken off it by the anchor or a manager). */
    @JvmStatic
    fun downLinker(userId: String, callback: ApiCallback<Any?>?) =
        LiveSeatCalls.call("down", mapOf("userId" to userId), null, callback)
}

/** Opening and closing a seat user's mic by the anchor or a manager. */
object LiveMicroApi {
    /** [state] 1 opens, 0 closes the mic of [userId]. */
    @JvmStatic
    fun setMicroState(userId: Long, state: Int, callback: ApiCallback<Any?>?) =
        LiveSeatCalls.call("micro", mapOf("userId" to userId, "state" to state), null, callback)
}

/** The user's own mic on their seat. */
object MicroApi {
    /** [status] 0 mutes, 1 opens the mic of [userId] (the user). */
    @JvmStatic
    fun requestMic(userId: Long, status: Int, callback: ApiCallback<MicDto>?) =
        LiveSeatCalls.call("micro", mapOf("userId" to userId, "state" to status), MicDto::class.java, callback)
}

/** A seat user's mic as the server holds it. */
class MicDto {
    var userId: Long = 0
    var seatNum: Int = 0

    /** The mic is open. */
    var isOpenMicro: Boolean = true
}
