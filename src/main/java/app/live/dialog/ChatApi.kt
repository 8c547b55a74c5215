package app.live.dialog

import callback.ChatSendCallback
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.live.voice_room.bussness.chat.data.bean.ChatAtMessage
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMSendCallback
import nk.UserSession

/**
 * Sends public-screen messages into a live room's IM group (the group is named by the room id).
 * Each goes as a custom message `{"type": [RoomMessageType], "data": {...}}`; the callback gets the
 * sent [ChatMessage] or [ChatPublicAtMessage].
 */
object ChatApi {

    /** Sends [message] to the public screen of room [roomId]. */
    @JvmStatic
    fun sendMessage(roomId: Long, message: String, callback: ChatSendCallback?) {
        send(roomId, RoomMessageType.CHAT, fill(ChatMessage(), message), callback)
    }

    /** Sends [message] naming [receivers] to the public screen of room [roomId]. */
    @JvmStatic
    fun sendAtMessage(
        roomId: Long, message: String, receivers: List<ChatAtMessage.ReceiverUser>, isPublic: Boolean,
        callback: ChatSendCallback?,
    ) {
        val chat = fill(ChatPublicAtMessage(), message).apply { atUserList = receivers }
        send(roomId, if (isPublic) RoomMessageType.CHAT_AT else RoomMessageType.CHAT, chat, callback)
    }

    /** The sender's card from the signed-in user. */
    private fun <T : ChatMessage> fill(chat: T, message: String): T {
        val user = UserSession.getUserInfo()
        chat.sendUserId = user.id
        chat.nickname = user.nickname
        chat.headimgUrl = user.headimgUrl
        chat.isRedName = user.numId != 0L && user.numId != user.id
        chat.roomManager = if (LiveRoomManager.instance.isManager) 1 else 0
        chat.wealthLevel = user.wealthLevel
        chat.charmLevel = user.charmLevel
        chat.platformLevel = user.platformLevel
        chat.mess = message
        return chat
    }

    /** Sends the seat emoji [emoji] to room [roomId]; the callback gets the sent bean. */
    @JvmStatic
    fun sendEmoji(roomId: Long, emoji: com.live.voice_room.bussness.chat.data.bean.EmojiBean, callback: ChatSendCallback?) {
        val json = JSONObject().fluentPut("type", RoomMessageType.EMOJI).fluentPut("data", JSON.toJSON(emoji)).toJSONString()
        val manager = V2TIMManager.getMessageManager()
        manager.sendMessage(manager.createCustomMessage(json.toByteArray(Charsets.UTF_8)), null, roomId.toString(), 0, false, null,
            object : V2TIMSendCallback<V2TIMMessage> {
                override fun onProgress(progress: Int) {}

                override fun onSuccess(t: V2TIMMessage) {
                    callback?.onSuccess(emoji)
                }

                override fun onError(code: Int, desc: String) {
                    callback?.onError(code, desc)
                }
            })
    }

    private fun send(roomId: Long, type: Int, chat: ChatMessage, callback: ChatSendCallback?) {
        val json = JSONObject().fluentPut("type", type).fluentPut("data", JSON.toJSON(chat)).toJSONString()
        val manager = V2TIMManager.getMessageManager()
        val im = manager.createCustomMessage(json.toByteArray(Charsets.UTF_8))
        manager.sendMessage(im, null, roomId.toString(), 0, false, null, object : V2TIMSendCallback<V2TIMMessage> {
            override fun onProgress(progress: Int) {}

            override fun onSuccess(t: V2TIMMessage) {
                callback?.onSuccess(chat)
            }

            override fun onError(code: Int, desc: String) {
                callback?.onError(code, desc)
            }
        })
    }
}

/** The kinds of custom messages a live room's IM group carries, and their parsing. */
object RoomMessageType {
    const val CHAT = 1
    const val CHAT_AT = 2
    const val EMOJI = 3

    /** The room message [message] carries: a [ChatMessage], a [ChatPublicAtMessage], or null. */
    @JvmStatic
    fun parse(message: V2TIMMessage): Any? {
        val data = message.customElem?.data ?: return null
        val json = runCatching { JSON.parseObject(String(data, Charsets.UTF_8)) }.getOrNull() ?: return null
        val body = json.getString("data") ?: return null
        return when (json.getIntValue("type")) {
            CHAT -> JSON.parseObject(body, ChatMessage::class.java)
            CHAT_AT -> JSON.parseObject(body, ChatPublicAtMessage::class.java)
            EMOJI -> JSON.parseObject(body, com.live.voice_room.bussness.chat.data.bean.EmojiBean::class.java)
            else -> null
        }
    }
}
