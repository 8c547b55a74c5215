package com.live.voice_room.bussness.live

import com.alibaba.fastjson.JSON
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import com.hray.library.util.http.basebean.HttpResult
import androidx.appcompat.app.AppCompatActivity
import com.fengyou.books.R
import com.hray.library.ui.dialog.tips.TipsDialog
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.view.dialog.charge_room.ChargeTicketsDialog
import com.live.voice_room.bussness.live.view.dialog.charge_room.ChargeTimeDialog
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import stack.ActivityStack
import we.ResourceHelper
import we.ToastUtils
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
        if (result.subCode == SUB_TOO_FEW_DIAMONDS) {
            tooFewDiamonds()
            return
        }
        if (result.subCode == SUB_NOT_ALLOWED) {
            ToastUtils.show(ResourceHelper.getString(R.string.not_permission_watch_live))
            return
        }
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
        when (result.subCode) {
            // The room's price: the user agrees and it is entered again (times 0 pays it).
            SUB_PAID -> askToPay(JSON.parseObject(text))
            // The anchor is not live: only a tip.
            2, 3, 4, 6 -> ToastUtils.show(ResourceHelper.getString(R.string.anchor_offline))
            // The user's own room: she starts it as its anchor, as the room's loading page does.
            5 -> ActivityStack.getInstance().currentActivity()?.let { LiveStartHelperNew.startAsAnchor(it, LiveStartConfigBuilder()) }
            else -> onSuccess(JSON.parseObject<T>(text, dataType))
        }
    }

    private fun askToPay(vo: com.alibaba.fastjson.JSONObject) {
        val activity = ActivityStack.getInstance().currentActivity() ?: return
        val roomId = vo.getLongValue("roomId")
        val onResult: (Boolean) -> Unit = { agreed ->
            if (agreed) LiveApi.getInstance().userEnter(roomId, "", 0).subscribe(this)
        }
        if (vo.getIntValue("paymentMode") == 2) {
            ChargeTimeDialog.show(activity, vo.getLongValue("ticketPrice"), vo.getIntValue("deductTime"), true, onResult = onResult)
        } else {
            ChargeTicketsDialog.show(activity, vo.getLongValue("ticketPrice"), true, false, onResult)
        }
    }

    /** Too few diamonds for the room's price: cancel, or "top up" opens the recharge screen. */
    private fun tooFewDiamonds() {
        val activity = ActivityStack.getInstance().currentActivity() as? AppCompatActivity ?: return
        TipsDialog.Builder().setTitle("")
            .setContent(activity.getString(R.string.money_enough_not_watch))
            .addButton(activity.getString(R.string.cancel))
            .addButton(activity.getString(R.string.top_up))
            .show(activity.supportFragmentManager)
            .setOnBtnClickListener { if (it == 1) RechargeMasonryNewActivity.start(activity) }
    }

    companion object {
        /** The sub-code of a locked room entered without its password. */
        const val SUB_PASSWORD = 10

        /** The sub-code of a paid room not paid yet; its data is the price. */
        const val SUB_PAID = 7

        /** The sub-code of a price higher than the user's diamonds. */
        const val SUB_TOO_FEW_DIAMONDS = 8

        /** The sub-code of a room the user may not watch. */
        const val SUB_NOT_ALLOWED = 9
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
