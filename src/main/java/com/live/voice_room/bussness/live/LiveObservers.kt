package com.live.voice_room.bussness.live

import com.alibaba.fastjson.JSON
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import com.hray.library.util.http.basebean.HttpResult
import stack.ActivityStack
import util.Logger
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Hears an envelope whose data is JSON text and hands it on parsed as [T] (the type argument of
 * the subclass). An envelope without data is only logged; errors show their message.
 */
abstract class BasicDataObserver<T> : Observer<HttpResult<String?>> {

    abstract fun onSuccess(info: T)

    /** An error, after its message was shown. */
    open fun onError(e: HttpErrorException) {}

    private val dataType: Type
        get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    override fun onSubscribe(d: Disposable) {}

    override fun onComplete() {}

    override fun onError(e: Throwable) {
        val owner = this
        object : HttpObserver<Any>() {
            override fun onSuccess(t: Any?) {}

            override fun onError(e: HttpErrorException) = owner.onError(e)
        }.onError(e)
    }

    override fun onNext(result: HttpResult<String?>) {
        val text = result.obj
        if (text.isNullOrEmpty()) {
            Logger.log("BasicDataObserver", "no data, subCode ${result.subCode}")
            return
        }
        if (result.subCode == SUB_PASSWORD) {
            // A locked room: it is entered again through the password dialog.
            val roomId = JSON.parseObject(text).getLongValue("roomId")
            val activity = ActivityStack.getInstance().currentActivity() ?: return
            LiveStartHelperNew.enterLiveActivity(activity, LiveStartConfigBuilder().apply {
                this.roomId = roomId
                isShowPasswordDialog = true
            })
            return
        }
        onSuccess(JSON.parseObject<T>(text, dataType))
    }

    companion object {
        /** The sub-code of a locked room entered without its password. */
        const val SUB_PASSWORD = 10
    }
}

/** The server heard that the user left a room for another one. */
class QuitRoomObserver : HttpObserver<Any>() {
    override fun onSuccess(result: Any?) {
        Logger.log("QuitRoomObserver", "left the room")
    }
}

/** The server heard that the user left room [roomId]. */
class ExitRoomObserver(private val roomId: Long) : HttpObserver<Any>() {
    override fun onSuccess(result: Any?) {
        Logger.log("ExitRoomObserver", "left room $roomId")
    }
}

/** The server heard that the anchor ended the live. */
class AnchorFinishObserver : HttpObserver<Any>() {
    override fun onSuccess(result: Any?) {
        Logger.log("AnchorFinishObserver", "live ended")
    }
}
