package com.live.voice_room.bussness.chat.view.fragment

import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import callback.ChatSendCallback
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.data.bean.custom.GiftCustomMessage
import com.live.voice_room.bussness.chat.presenter.ChatPresenter
import com.live.voice_room.bussness.chat.presenter.control.IChatControl
import com.live.voice_room.bussness.chat.view.widget.ChatMessageView
import com.live.voice_room.bussness.chat.view.widget.InputView
import com.live.voice_room.bussness.chat.view.widget.RecordTipView
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import im.ChatMessageSender
import im.ImUserIdMapper
import kotlinx.android.synthetic.main.chat_widget_input_view.view.mEtInput
import media.MediaPicker
import message.MessageBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import we.ToastUtils

/**
 * The one-to-one chat with the user of argument "chatId": the history, new messages as they
 * come, and the input bar (text, emoticons, voice, pictures, gifts). Argument "isHalf" shows it in
 * the room's chat sheet; "historyUnread" is how many messages were unread when it opened.
 */
class ChatFragment : HFragment<IChatControl.IChatPresenter>(), IChatControl.IChatView,
    InputView.OnInputListener, ChatMessageView.ActionListener {

    /** A short notice of the chat (e.g. an empty text, a failed recording) shown as a toast. */
    data class ChatMessageToast(val message: String)

    /** A gift was sent to the chat's user: it goes into the chat as a gift message. */
    data class GiftSuccess(val giftName: String, val giftIcon: String, val giftNum: Int)

    private var chatId = ""
    private var historyUnread = 0
    private var halfMode = false

    private val messageListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage) {
            if (msg.userID != ImUserIdMapper.toImId(chatId) || msg.isSelf) return
            messageView()?.addData(msg)
            messageView()?.scrollToEnd()
            getPresenter()?.onNewMessages(listOf(msg))
            markRead()
        }
    }

    override fun getLayoutId(): Int = R.layout.chat_fragment_chat

    override fun createPresenter(): IChatControl.IChatPresenter = ChatPresenter()

    /** The presenter reads the chat's user from the arguments. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = super.onViewCreated(view, arguments)

    override fun initView(view: View) {
        chatId = arguments?.getString("chatId") ?: ""
        historyUnread = arguments?.getInt("historyUnread", 0) ?: 0
        halfMode = arguments?.getBoolean("isHalf", false) ?: false
        EventBus.getDefault().register(this)
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)
        messageView()?.userId = chatId
        messageView()?.onActionListener = this
        inputView()?.setOnInputListener(this)
        if (halfMode) inputView()?.dismissGiftBtn()
    }

    override fun initData() {
        messageView()?.loadHistoryMessage()
        markRead()
    }

    /** Whether the chat shows in the room's chat sheet. */
    fun isHalfMode(): Boolean = halfMode

    /** Shows the chat with user [chatId] in place of the current one. */
    fun switchChat(chatId: String) {
        if (chatId == this.chatId) return
        this.chatId = chatId
        historyUnread = 0
        messageView()?.userId = chatId
        messageView()?.clearData()
        messageView()?.loadHistoryMessage()
        markRead()
        getPresenter()?.onCreate(null, Bundle().apply { putString("chatId", chatId) })
    }

    /**
     * Sends [messageInfo] to the chat's user. A message the user typed ([fromInput]) goes only
     * while the presenter allows it; otherwise its reason is shown.
     */
    fun sendMessage(messageInfo: MessageInfo, fromInput: Boolean) {
        if (fromInput) {
            val state = getPresenter()?.getEnableState()
            if (state?.state != true) {
                ToastUtils.show(state?.reason ?: getString(R.string.chat_enable_false))
                return
            }
        }
        messageView()?.addData(messageInfo)
        messageView()?.scrollToEnd()
        send(messageInfo)
    }

    private fun send(messageInfo: MessageInfo) {
        ChatMessageSender.sendMessage(messageInfo.timMessage, ImUserIdMapper.toImId(chatId), object : ChatSendCallback {
            override fun onSuccess(data: Any?) {
                messageView()?.adapter?.notifyDataSetChanged()
            }

            override fun onError(code: Int, message: String?) {
                // The row shows its failure mark (status 3); a tap on it sends again.
                messageView()?.adapter?.notifyDataSetChanged()
                ToastUtils.show(getString(R.string.send_chat_failure))
            }
        })
    }

    /** Closes the emoticon panel and the keyboard; true when the panel was open. */
    fun dismissInputDialog(): Boolean = inputView()?.onTouchCloseDialog() ?: false

    private fun markRead() {
        if (chatId.isEmpty()) return
        V2TIMManager.getMessageManager().markC2CMessageAsRead(ImUserIdMapper.toImId(chatId), object : V2TIMCallback {
            override fun onSuccess() {}

            override fun onError(code: Int, desc: String?) {}
        })
    }

    private fun messageView(): ChatMessageView? = view?.findViewById(R.id.chatMessageView)

    private fun inputView(): InputView? = view?.findViewById(R.id.inputView)

    private fun recordTipView(): RecordTipView? = view?.findViewById(R.id.recordTipView)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChatMessageToast(toast: ChatMessageToast) {
        if (isResumed) ToastUtils.show(toast.message)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGiftSuccess(gift: GiftSuccess) {
        val data = GiftCustomMessage().apply {
            giftName = gift.giftName
            giftIcon = gift.giftIcon
            giftNum = gift.giftNum
        }
        val json = JSONObject().fluentPut("c_type", 1002).fluentPut("c_data", JSON.toJSONString(data))
        sendMessage(MessageBuilder.build(json.toJSONString()), false)
    }

    // IChatView

    override fun onChatEnableChecked() {
        val state = getPresenter()?.getEnableState()
        inputView()?.mEtInput?.hint = if (state?.state == true) getString(R.string.chat_input_hint) else state?.reason
    }

    override fun onChatDisabled() {
        inputView()?.mEtInput?.hint = getPresenter()?.getEnableState()?.reason
    }

    override fun refresh() {
        messageView()?.clearData()
        messageView()?.loadHistoryMessage()
        getPresenter()?.onCreate(null, Bundle().apply { putString("chatId", chatId) })
    }

    // InputView.OnInputListener

    override fun getFragment(): ChatFragment = this

    override fun onLayoutChanged() {
        messageView()?.scrollToEnd()
    }

    override fun onPictureClick() {
        val activity = activity as? FragmentActivity ?: return
        MediaPicker.openAlbum(activity) { path ->
            if (path.isNullOrEmpty()) return@openAlbum
            val info = MessageInfo().apply {
                timMessage = V2TIMManager.getMessageManager().createImageMessage(path)
                msgType = MessageInfo.MSG_TYPE_IMAGE
                dataPath = path
                isSelf = true
                fromUser = V2TIMManager.getInstance().loginUser
                msgTime = System.currentTimeMillis() / 1000
            }
            sendMessage(info, true)
        }
    }

    override fun onMessageSend(messageInfo: MessageInfo) = sendMessage(messageInfo, true)

    override fun onGiftClick() {
        // The gift panel with the chat partner as the only recipient; roomId -1 (no room) makes the
        // panel post GiftSuccess back to this chat.
        chatId.toLongOrNull()?.let { GiftNewDialog.showGiftDialogForUser(context, -1L, "", "", it) }
    }

    override fun onRecordStateChange(state: Int) {
        val tip = recordTipView() ?: return
        tip.visibility = if (state == 1 || state == 3) View.VISIBLE else View.GONE
        tip.setRecordState(state)
    }

    // ChatMessageView.ActionListener

    override fun onScrollChanged(isScrollToBottom: Boolean, firstPosition: Int) {}

    override fun onHistoryLoaded(messages: List<V2TIMMessage>) {}

    override fun onVisibleCountChanged(count: Int) {
        // Unread messages beyond the screen: the list starts at the first of them.
        if (historyUnread > count) messageView()?.moveToPosition(historyUnread)
    }

    override fun onItemClick(messageInfo: MessageInfo?) {
        messageInfo ?: return
        send(messageInfo)
    }

    override fun onDestroyView() {
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageListener)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
