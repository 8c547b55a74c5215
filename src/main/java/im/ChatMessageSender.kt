package im

import callback.ChatSendCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback

/** Sends one-to-one IM messages from the logged-in user. */
object ChatMessageSender {

    /** Sends [message] to [userId]; the callback gets the sent message or the IM error. */
    @JvmStatic
    fun sendMessage(message: V2TIMMessage?, userId: String, callback: ChatSendCallback?) {
        if (message == null) {
            callback?.onError(-1, "message is null")
            return
        }
        V2TIMManager.getMessageManager().sendMessage(message, userId, null, 0, false, null,
            object : V2TIMSendCallback<V2TIMMessage> {
                override fun onProgress(progress: Int) {}

                override fun onSuccess(t: V2TIMMessage) {
                    callback?.onSuccess(t)
                }

                override fun onError(code: Int, desc: String) {
                    callback?.onError(code, desc)
                }
            })
    }

    /** Sends [json] as a custom message to [userId]. */
    @JvmStatic
    fun sendMessage(json: String, userId: String, callback: ChatSendCallback?) =
        sendMessage(V2TIMManager.getMessageManager().createCustomMessage(json.toByteArray(Charsets.UTF_8)), userId, callback)
}
