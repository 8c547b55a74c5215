package message

import android.graphics.BitmapFactory
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage

/** Makes IM messages to send, and turns IM messages into the chat list's [MessageInfo]s. */
object MessageBuilder {

    /** A custom message carrying [json] (a CustomMessage: c_type and c_data). */
    @JvmStatic
    fun build(json: String): MessageInfo =
        outgoing(V2TIMManager.getMessageManager().createCustomMessage(json.toByteArray(Charsets.UTF_8)), MessageInfo.MSG_TYPE_CUSTOM, json)

    @JvmStatic
    fun buildTextMessage(text: String): MessageInfo =
        outgoing(V2TIMManager.getMessageManager().createTextMessage(text), MessageInfo.MSG_TYPE_TEXT, text)

    /** A voice message of the recording at [path]; [duration] in ms. */
    @JvmStatic
    fun buildAudioMessage(path: String?, duration: Int): MessageInfo =
        outgoing(V2TIMManager.getMessageManager().createSoundMessage(path, duration / 1000), MessageInfo.MSG_TYPE_AUDIO, null)
            .apply { dataPath = path }

    /** The infos of one IM message: none for a type the chat can't show. */
    @JvmStatic
    fun TIMMessage2MessageInfo(message: V2TIMMessage?): MutableList<MessageInfo> {
        val info = message?.let { toInfo(it) } ?: return mutableListOf()
        return mutableListOf(info)
    }

    /** The infos of [messages] in their order, leaving out those the chat can't show. */
    @JvmStatic
    fun TIMMessages2MessageInfos(messages: List<V2TIMMessage?>?, isGroup: Boolean): MutableList<MessageInfo> =
        messages.orEmpty().flatMapTo(mutableListOf()) { TIMMessage2MessageInfo(it) }

    private fun outgoing(message: V2TIMMessage, type: Int, extra: Any?): MessageInfo = MessageInfo().apply {
        timMessage = message
        msgType = type
        this.extra = extra
        isSelf = true
        fromUser = V2TIMManager.getInstance().loginUser
        msgTime = System.currentTimeMillis() / 1000
    }

    private fun toInfo(message: V2TIMMessage): MessageInfo? {
        val info = MessageInfo().apply {
            timMessage = message
            fromUser = message.sender
            isSelf = message.isSelf
            msgTime = message.timestamp
        }
        when (message.elemType) {
            V2TIMMessage.V2TIM_ELEM_TYPE_TEXT -> {
                info.msgType = MessageInfo.MSG_TYPE_TEXT
                info.extra = message.textElem.text
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE -> {
                info.msgType = MessageInfo.MSG_TYPE_IMAGE
                val path = message.imageElem.path
                if (message.isSelf && !path.isNullOrEmpty()) {
                    // The sender's own file gives the size the bubble keeps.
                    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                    BitmapFactory.decodeFile(path, options)
                    info.dataPath = path
                    info.imgWidth = options.outWidth.coerceAtLeast(0)
                    info.imgHeight = options.outHeight.coerceAtLeast(0)
                }
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_SOUND -> {
                info.msgType = MessageInfo.MSG_TYPE_AUDIO
                if (message.isSelf) info.dataPath = message.soundElem.path
            }
            V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
                info.msgType = MessageInfo.MSG_TYPE_CUSTOM
                info.extra = String(message.customElem.data ?: ByteArray(0), Charsets.UTF_8)
            }
            else -> return null
        }
        return info
    }
}
