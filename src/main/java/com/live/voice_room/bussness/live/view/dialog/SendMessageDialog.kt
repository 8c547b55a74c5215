/*
 * Bottom popup for typing a public-screen chat message in the live room, optionally mentioning up
 * to five people. One shared instance is kept in the companion's window field. showInstance reuses
 * it while the current room id matches the one recorded at the last dismiss; showWithAtPerson
 * always builds a new one preloaded with a mention. On send, the text goes through
 * ChatApi.sendMessage, or through ChatApi.sendAtMessage with a receiver list when mentions exist.
 * A successful callback forwards the result to the listener and clears window so the next open
 * starts fresh, while error codes map to toasts, two of which also wipe the input.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HConstraintLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.chat.data.bean.ChatAtMessage
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.widget.tab.MessageEditText
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import callback.ChatSendCallback
import app.live.dialog.ChatApi
import com.lxj.xpopup.XPopup
import we.KeyboardUtils
import we.ToastUtils

/**
 * 消息内容窗口
 */
class SendMessageDialog : BottomPopupView {

    /**
     * 消息发送回调
     */
    interface OnMessageSentListener {
        /**
         * 公屏 消息发送成功回调
         * @param message 发送的结果
         */
        fun onMessageSent(message: ChatMessage)

        /**
         * at消息 消息发送成功回调
         * @param message 发送的结果
         */
        fun onAtMessageSent(message: ChatPublicAtMessage)

    }

    /**
     * This person is inserted as a mention in onCreate, so it must be set before the popup is
     * created. It is cleared after a successful send.
     */
    var atPerson: LivePersonList.LivePerson? = null

    private var onActionListener: OnMessageSentListener? = null
    private var lastRoomId: Long = 0//上一次关闭时的房间id，用来判断是否复用window
    private var lastSendMessageTime: Long = 0

    constructor(context: Context) : super(context)

    /**
     * The room id is read from LiveRoomManager at send time. onClick calls dismiss right after
     * starting the request, so the dialog is usually closed when the callback runs.
     */
    private fun sendScreenMessage(message: String) {
        lastSendMessageTime = System.currentTimeMillis()
        ChatApi.sendMessage(
            LiveRoomManager.instance.roomId,
            message,
            object : ChatSendCallback {
                override fun onSuccess(message: Any?) {
                    // A null result is ignored, and neither the listener nor window is touched.
                    // Clearing window makes the next showInstance build a new dialog instead of
                    // reusing this one.
                    message?.let {
                        val chatMsg = it as ChatMessage
                        onActionListener?.onMessageSent(chatMsg)
                        atPerson = null
                        SendMessageDialog.window = null
                    }
                }
                override fun onError(code: Int, message: String?) {
                    when (code) {
                        // Codes 10016 and 120001 empty the input, including its mention list
                        // through clearData. Codes 10017 and 20012 show the mute toast. Any other
                        // code is shown in send_chat_failure_s; for example, code 500 is formatted
                        // with "500".
                        10016, 120001 -> {
                            findViewById<MessageEditText>(R.id.et_send_message).clearData()
                            findViewById<MessageEditText>(R.id.et_send_message).setText("")
                            ToastUtils.show(context.getString(R.string.send_chat_failure))
                        }
                        10017,20012 -> { //禁言
                            ToastUtils.show(context.getString(R.string.mute_message))
                        }
                        else -> { //其它错误
                            ToastUtils.show(context.getString(R.string.send_chat_failure_s,code.toString()))
                        }
                    }
                }
            })
    }

    private fun sendGroupOpenAtMessage(message: String) {
        // Builds one ReceiverUser per entry in the edit text's addNameList. redName is true when
        // that person's userId differs from numId.
        val receiverUserList: ArrayList<ChatAtMessage.ReceiverUser> = arrayListOf()
        findViewById<MessageEditText>(R.id.et_send_message).addNameList.forEach {
            val atUser = ChatAtMessage.ReceiverUser()
            atUser.atUserID = it.userId
            atUser.atUserName = it.nickname ?: ""
            atUser.redName = it.userId != it.numId
            receiverUserList.add(atUser)
        }
        lastSendMessageTime = System.currentTimeMillis()
        // onClick passes realText here, not the trimmed full text that sendScreenMessage receives.
        ChatApi.sendAtMessage(
            LiveRoomManager.instance.roomId,
            message,
            receiverUserList,
            true,
            object : ChatSendCallback {
                override fun onSuccess(message: Any?) {
                    // Same success handling as sendScreenMessage, but forwarding a
                    // ChatPublicAtMessage to onAtMessageSent.
                    message?.let {
                        val chatAtMessage = it as ChatPublicAtMessage
                        onActionListener?.onAtMessageSent(chatAtMessage)
                        atPerson = null
                        SendMessageDialog.window = null
                    }
                }

                // Same error-code mapping as sendScreenMessage.
                override fun onError(code: Int, message: String?) {
                    when (code) {
                        10016, 120001 -> {
                            findViewById<MessageEditText>(R.id.et_send_message).clearData()
                            findViewById<MessageEditText>(R.id.et_send_message).setText("")
                            ToastUtils.show(context.getString(R.string.send_chat_failure))
                        }
                        10017,20012 -> { //禁言
                            ToastUtils.show(context.getString(R.string.mute_message))
                        }
                        else -> { //其它错误
                            ToastUtils.show(context.getString(R.string.send_chat_failure_s,code.toString()))
                        }
                    }
                }
            })
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_send_message
    }

    //是否有at人员
    fun isHavePerson(): Boolean{
        return findViewById<MessageEditText>(R.id.et_send_message).addNameList.size > 0
    }

    override fun onCreate() {
        super.onCreate()
        // The selected state only drives the send button's inactive look; the click handler does
        // its own empty check.
        findViewById<HTextView>(R.id.tv_send_message).isSelected = true
        // onCreate runs once per instance, so a reused dialog never inserts a new atPerson. This
        // is why showWithAtPerson always builds a new instance.
        if (atPerson != null) {
            findViewById<MessageEditText>(R.id.et_send_message).addNameItem(atPerson!!)
        }

        //发送点击
        findViewById<HTextView>(R.id.tv_send_message).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Rejects an empty trimmed text and also a text holding only mentions. For
                // example, one mention and no typed words gives addNameList size 1 and realText
                // length 0, so nothing is sent.
                if (getEtValue().length == 0
                    || (findViewById<MessageEditText>(R.id.et_send_message).addNameList.size > 0 && findViewById<MessageEditText>(R.id.et_send_message).realText.length == 0)) {
                    ToastUtils.show(context.getString(R.string.cannot_send_empty_message))
                    return
                }
                // dismiss follows the send call without waiting for the result.
                if (findViewById<MessageEditText>(R.id.et_send_message).addNameList.size <= 0) {
                    sendScreenMessage(getEtValue())
                    dismiss()
                } else {
                    sendGroupOpenAtMessage(findViewById<MessageEditText>(R.id.et_send_message).realText)
                    dismiss()
                }
            }
        })

        findViewById<ImageView>(R.id.iv_add_at).setOnClickListener {
            //已经插入5个at了
            if (findViewById<MessageEditText>(R.id.et_send_message).addNameList.size >= 5) {
                ToastUtils.show(context.getString(R.string.max_at_num))
                return@setOnClickListener
            } else {
                // The current mention list is handed to PersonListDialog. The chosen person is
                // appended, and after 400 ms the cursor moves to the end and the keyboard reopens.
                PersonListDialog.show(context, object : PersonListDialog.OnPersonSelectListener {
                    override fun onPersonSelected(person: LivePersonList.LivePerson) {
                        findViewById<MessageEditText>(R.id.et_send_message).addNameItem(person)
                        findViewById<HTextView>(R.id.tv_send_message).postDelayed(
                            {
                                findViewById<MessageEditText>(R.id.et_send_message).setSelection(
                                    findViewById<MessageEditText>(R.id.et_send_message).text.toString().length
                                )
                                KeyboardUtils.showSoftInput(context, findViewById<MessageEditText>(R.id.et_send_message))
                            }, 400)
                    }
                }, findViewById<MessageEditText>(R.id.et_send_message).addNameList)
            }
        }

        findViewById<MessageEditText>(R.id.et_send_message).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // The button looks inactive whenever realText is empty, so a text with only
                // mentions still looks inactive.
                findViewById<HTextView>(R.id.tv_send_message).isSelected = findViewById<MessageEditText>(R.id.et_send_message).realText.length == 0
            }
        })
    }

    override fun dismiss() {
        // v_bottom is hidden before dismissing and shown again in show(). The ?. skips the
        // assignment if findViewById returns null, for example before the content exists.
        findViewById<HConstraintLayout>(R.id.v_bottom)?.visibility =  View.GONE

        super.dismiss()
    }

    override fun onDismiss() {
        // Records the room at close time; showInstance compares it with the current room to decide
        // whether this instance can be reused.
        lastRoomId = LiveRoomManager.instance.roomId
        super.onDismiss()
    }

    override fun show(): BasePopupView {
        findViewById<HConstraintLayout>(R.id.v_bottom)?.visibility =  View.VISIBLE
        return super.show()
    }

    companion object{
        /**
         * The shared dialog. It is set by the show methods and cleared after a successful send.
         */
        var window: SendMessageDialog? = null


        fun showInstance(context: Context?, listener: OnMessageSentListener?): SendMessageDialog? {
            if (context == null) {
                return null
            }
            // For example, if the dialog was closed in room 100 and the user is now in room 200,
            // the old instance is dropped and a new one is built. Back in room 100, the existing
            // one is shown again. On reuse the listener argument is not applied; setListener
            // changes it.
            if (window != null) {
                if (window!!.lastRoomId != LiveRoomManager.instance.roomId) {
                    window = null
                }
            }
            if (window == null) {
                window = SendMessageDialog(context)
                window?.onActionListener = listener
                window?.let { XPopup.Builder(context).hasShadowBg(false).autoOpenSoftInput(true).asCustom(it).show() }
            } else {
                window?.let { it.show() }
            }
            return window
        }

        /**
         * A null person falls back to showInstance. Otherwise the shared instance is always
         * replaced so that onCreate inserts the mention.
         */
        fun showWithAtPerson(context: Context?,atPerson: LivePersonList.LivePerson?, listener: OnMessageSentListener?): SendMessageDialog? {
            if (context == null) {
                return null
            }
            if (atPerson == null) {
                return showInstance(context, listener)
            }

            window = SendMessageDialog(context)
            window?.onActionListener = listener
            window!!.atPerson = atPerson
            XPopup.Builder(context).hasShadowBg(false).autoOpenSoftInput(true).asCustom(window).show()
            return window
        }

        /** Sets the listener of the shared dialog (null lets a closing screen go). */
        fun setListener(listener: OnMessageSentListener?) {
            window?.onActionListener = listener
        }
    }

    private fun getEtValue() : String {
        // Both ends are trimmed, so a message of only spaces counts as empty in onClick.
        return findViewById<MessageEditText>(R.id.et_send_message).text?.trim().toString()
    }
}
