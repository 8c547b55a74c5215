package app.live.dialog

import callback.ChatSendCallback
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.ChatAtMessage
import com.live.voice_room.bussness.chat.data.bean.EmojiBean
import com.live.voice_room.bussness.chat.data.bean.ThousandMsgVo
import com.live.voice_room.bussness.chat.data.bean.WelcomeMsgVo
import com.live.voice_room.bussness.live.data.bean.StarRankMultipleNotice
import com.live.voice_room.bussness.live.data.imresult.AttentionAnchorNotice
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.data.imresult.GuardNotice
import com.live.voice_room.bussness.live.data.imresult.LevelUpNotice
import com.live.voice_room.bussness.live.data.imresult.LoveWinNotice
import com.live.voice_room.bussness.live.data.imresult.LuckyGoddessComeVo
import com.live.voice_room.bussness.live.data.imresult.PacketNotice
import com.live.voice_room.bussness.live.data.imresult.PkNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiMultipleNotice
import com.live.voice_room.bussness.live.features.box.data.im.KoiWinNotice
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeItemBean
import com.live.voice_room.bussness.live.features.joke.data.bean.JokeRoomBean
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
        chat.nickname = user.nickname ?: ""
        chat.headimgUrl = user.headimgUrl
        chat.isRedName = user.numId != 0L && user.numId != user.id
        chat.roomManager = if (LiveRoomManager.instance.isManager) "1" else "0"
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

/**
 * The kinds of custom messages a live room's IM group carries, and their parsing. A room message is
 * `{"type": ..., "data": {...}}`; the server sends the notices (a user came in, thousand-people
 * banners...) from the acting user, as the users send their chat.
 */
object RoomMessageType {
    const val CHAT = 1
    const val CHAT_AT = 2

    /** A user came in ([AudienceEnterNotice]). */
    const val ENTER = 511
    const val GIFT = 512
    const val GUARD = 513
    const val LEVEL_UP = 514

    /** A red packet was sent in the room ([PacketNotice], with the room's packets left). */
    const val PACKET = 515
    const val EMOJI = 516
    const val ATTENTION_ANCHOR = 517
    const val WELCOME = 518
    const val PK_REFUSE = 519

    /** A thousand-people banner ([ThousandMsgVo]), sent to every room. */
    const val THOUSAND_MSG = 520
    const val LOVE_WIN = 521
    const val LUCKY_GODDESS = 522
    const val STAR_RANK_MULTIPLE = 523
    const val KOI_WIN = 556

    /** The koi wheel's multiplier changed ([KoiMultipleNotice]). */
    const val KOI_MULTIPLE = 557

    /** A big gift sent in some room, broadcast to every room ([GiftNotice]): a banner runs over the room. */
    const val GIFT_BROADCAST = 524

    /** The anchor posted the prank menu ([JokeRoomBean]): a row on the public screen opens the prank sheet. */
    const val JOKE_MENU = 525

    /** A prank was paid ([JokeItemBean]): it plays on the seat of its [JokeItemBean.userId]. */
    const val JOKE = 526

    /** The bean each type's data is. */
    private val beans: Map<Int, Class<*>> = mapOf(
        CHAT to ChatMessage::class.java, CHAT_AT to ChatPublicAtMessage::class.java,
        ENTER to AudienceEnterNotice::class.java, GIFT to GiftNotice::class.java, GUARD to GuardNotice::class.java,
        LEVEL_UP to LevelUpNotice::class.java, PACKET to PacketNotice::class.java, EMOJI to EmojiBean::class.java,
        ATTENTION_ANCHOR to AttentionAnchorNotice::class.java, WELCOME to WelcomeMsgVo::class.java,
        PK_REFUSE to PkNotice.RefuseNotice::class.java, THOUSAND_MSG to ThousandMsgVo::class.java,
        LOVE_WIN to LoveWinNotice::class.java, LUCKY_GODDESS to LuckyGoddessComeVo::class.java,
        STAR_RANK_MULTIPLE to StarRankMultipleNotice::class.java, KOI_WIN to KoiWinNotice::class.java,
        KOI_MULTIPLE to KoiMultipleNotice::class.java,
        GIFT_BROADCAST to GiftNotice::class.java,
        JOKE_MENU to JokeRoomBean::class.java, JOKE to JokeItemBean::class.java,
    )

    /** The room message [message] carries (the bean of its type), or null. */
    @JvmStatic
    fun parse(message: V2TIMMessage): Any? {
        val chat = envelope(message) ?: return null
        val bean = beans[chat.type] ?: return null
        return runCatching { JSON.parseObject(chat.data, bean) }.getOrNull()
    }

    /**
     * The envelope of room message [message] as the app's IM notices come ([BaseChat]: its type,
     * its data as JSON text, [BaseChat.userId] the room's id), or null when it is none.
     */
    @JvmStatic
    fun envelope(message: V2TIMMessage): BaseChat? {
        val data = message.customElem?.data ?: return null
        val json = runCatching { JSON.parseObject(String(data, Charsets.UTF_8)) }.getOrNull() ?: return null
        return BaseChat().apply {
            type = json.getIntValue("type")
            this.data = json.getString("data") ?: return null
            userId = message.groupID
            isGroupMessage = message.groupID != null
            notifyTime = message.timestamp * 1000
        }
    }
}
