package com.live.voice_room.debug.business.anim

import callback.ChatSendCallback
import we.ToastUtils

/** Tells whether the test enter notice of [EnterAnimDialog] went out over IM. */
class EnterAnimCallback : ChatSendCallback {
    override fun onSuccess(data: Any?) {
        ToastUtils.show("Test enter notice sent")
    }

    override fun onError(code: Int, message: String?) {
        ToastUtils.show("Test enter notice not sent: $message")
    }
}
