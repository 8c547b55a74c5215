package com.live.voice_room.bussness.live.view.widget.voice

import app.live.dialog.LiveSeatApi
import com.fengyou.books.R
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import kh.ApiCallback
import listener.SeatClickListener
import we.ResourceHelper
import we.ToastUtils

/** The user asked for a seat: queued (state 1), or seated at once (the seat notice follows). */
open class ApplyLianMaiCallback : ApiCallback<Any?> {
    override fun onSuccess(data: Any?) {
        val seated = (data as? Map<*, *>)?.get("seated") == true
        if (!seated) {
            LiveVoiceLinkerManager.getInstance().linkerState = 1
            ToastUtils.show(ResourceHelper.getString(R.string.apply_linker_success))
        }
    }

    override fun onError(code: Int, msg: String?) {
        ToastUtils.show(msg)
    }
}

/** The user left their seat or the queue: they only listen again. */
open class DownLianMaiCallback : ApiCallback<Any?> {
    override fun onSuccess(data: Any?) {
        LiveVoiceLinkerManager.getInstance().linkerState = 0
        LiveEngine.getInstance().downToAudience()
    }

    override fun onError(code: Int, msg: String?) {
        ToastUtils.show(msg)
    }
}

/** The user took an empty seat. */
class ClickNoneSeatCallback : ApiCallback<Any?> {
    override fun onSuccess(data: Any?) {
        LiveVoiceLinkerManager.getInstance().linkerState = 3
        LiveEngine.getInstance().upToBroadcaster()
    }

    override fun onError(code: Int, msg: String?) {
        ToastUtils.show(msg)
    }
}

/** A seat user's mic was opened or closed by the anchor or a manager. */
class MicroStateCallback : ApiCallback<Any?> {
    override fun onSuccess(data: Any?) {
        ToastUtils.show(ResourceHelper.getString(R.string.operation_success))
    }

    override fun onError(code: Int, msg: String?) {
        ToastUtils.show(msg)
    }
}

/** The user moved to another seat. */
class ReplaceSeatCallback : LiveSeatApi.ResultCallback {
    override fun onSuccess() {
        ToastUtils.show(ResourceHelper.getString(R.string.operation_success))
    }

    override fun onError(code: Int, msg: String?) {
        ToastUtils.show(msg)
    }
}

/** A tap on seat user [bean]: the anchor and managers get the seat menu, the user the emojis, others the card. */
class SeatUserClickCallback(
    private val bean: VoiceLianmaiBean,
    private val linkerView: LiveVoiceLinkerView,
) : SeatClickListener.Callback {
    override fun onSeatClick() {
        if (LiveRoomManager.getInstance().isAnchorOrManager) {
            linkerView.onAnchorClickLinkerSear(bean)
        } else if (bean.userId == nk.UserSession.getUserId()) {
            // the user's own seat: the seat emojis
            com.live.voice_room.bussness.live.view.dialog.LiveVoiceEmojiNewDialog.showDialog(linkerView.context)
        } else {
            // another user's seat: that user's card, as the anchor's seat gives the audience
            com.live.voice_room.bussness.live.view.dialog.UserInfoNewDialog.show(linkerView.context, bean.userId, true)
        }
    }

    override fun onEmptySeatClick() {}
}
