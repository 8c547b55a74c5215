package com.live.voice_room.bussness.chat.view.activity

import callback.CallbackListener
import callback.Message
import callback.MessageHandler
import util.Logger

/** Waits for the IM login the official notices needed; the screen loads again when reopened. */
class LoginRequiredCallback : CallbackListener {
    override val tag: String = "VShowMessage"

    override val type: Int = MessageHandler.LOGIN_SUCCESS

    override fun process(message: Message) {
        Logger.log(tag, "IM logged in again")
    }
}
