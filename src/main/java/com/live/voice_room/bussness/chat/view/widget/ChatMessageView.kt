/*
 * A RecyclerView that shows one one-to-one chat thread from the Tencent IM SDK through a
 * ChatMessageAdapter, oldest message at the top. loadHistoryMessage pages backwards from the
 * adapter's first item, and processHistoryMsg reverses, filters and timestamps each page before
 * prepending it, while addData appends single live messages through the same type filter. Both
 * paths set a show-time flag when a message comes at least three minutes after the one before it.
 * The host learns of scrolling, loaded history, the visible count and resend taps through
 * ActionListener, and must set userId before loading history.
 */
package com.live.voice_room.bussness.chat.view.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.CallbackListener
import callback.CallbackManager
import callback.Message
import callback.MessageHandler
import chat.ChatMessageAdapter
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.data.bean.MessageInfo
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.view.fragment.ChatFragment
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import event.EventDispatcher
import im.ImUserIdMapper
import com.alibaba.fastjson.JSON
import message.MessageBuilder
import nk.UserSession
import java.util.Collections

class ChatMessageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {
    /**
     * Assigned in init(), which the constructor calls, so it is ready once the view exists.
     */
    lateinit var rvManager: LinearLayoutManager
    /**
     * The same object handed to setAdapter, kept with its concrete type so data, addData and
     * remove need no cast.
     */
    var adapter: ChatMessageAdapter? = null
    /**
     * Mapped through ImUserIdMapper to the IM conversation id on every history request.
     */
    var userId: String = ""
    var onActionListener: ActionListener? = null

    init {
        init()
    }

    fun init() {
        rvManager = LinearLayoutManager(context)
        layoutManager = rvManager
        val adapter = ChatMessageAdapter()
        // A resend tap on a failed message reaches the host as onItemClick.
        adapter.setListener(object : ChatMessageAdapter.MessageFailureListener {
            override fun onResend(item: MessageInfo) {
                onActionListener?.onItemClick(item)
            }
        })
        this.adapter = adapter
        setAdapter(adapter)
        // On every scroll, tells the host whether the last item is visible and which position is
        // first.
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onActionListener?.onScrollChanged(
                    isScrollBottom(), rvManager.findFirstVisibleItemPosition()
                )
            }
        })
    }

    /**
     * History is prepended and live messages appended, so item 0 is the oldest one shown; its TIM
     * message becomes the cursor for the next older page. An empty adapter passes null, which asks
     * for the newest page.
     */
    fun loadHistoryMessage() {
        val msgInfo: MessageInfo? = if (adapter?.data.isNullOrEmpty()) {
            null
        } else {
            adapter!!.data[0]
        }
        loadHistoryMessage(msgInfo)
    }

    private fun loadHistoryMessage(msgInfo: MessageInfo?) {
        //获取此会话的消息
        val lastMsg: V2TIMMessage? = msgInfo?.timMessage
        // Requests up to 100 C2C messages, starting before lastMsg.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(
            ImUserIdMapper.instance.getImId(userId),  // 想要获取消息的 ID
            100,     // 获取消息的个数
            lastMsg,                            // 加载消息的起点。如果传 null 就是代表从最新的消息开始获取。
            // 如果传值，那一定要传上一页最后一条消息，这样才能衔接的上。
            object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onError(code: Int, desc: String) {
                    // The host gets an empty list on any error, so it is told even when loading
                    // fails.
                    onActionListener?.onHistoryLoaded(emptyList())
                    // For code 6014 with the session logged in, registers a one-shot LOGIN_SUCCESS
                    // callback that reloads and then unregisters itself; the reload works out its
                    // cursor again from the adapter's data at that time.
                    if (6014 == code) {
                        if (UserSession.isLogin()) {
                            CallbackManager.getInstance().register(object : CallbackListener {
                                override val tag: String
                                    get() = "HistoryMessage"
                                override val type: Int
                                    get() = MessageHandler.LOGIN_SUCCESS

                                override fun process(
                                    message: Message,
                                ) {
                                    //自动重新加载
                                    loadHistoryMessage()
                                    CallbackManager.getInstance().unregister(this)
                                }
                            })
                        }
                    }
                    // The failure toast is posted for every error, including the 6014 case.
                    EventDispatcher.getDefault().post(
                        ChatFragment.ChatMessageToast(context.getString(R.string.message_load_failure))
                    )
                }

                override fun onSuccess(v2TIMMessages: List<V2TIMMessage>) {
                    // The host receives the list in SDK order, before processHistoryMsg reverses
                    // it in place.
                    onActionListener?.onHistoryLoaded(v2TIMMessages)
                    //加载到历史消息
                    processHistoryMsg(v2TIMMessages)
                    // Only the first page (null cursor) jumps to the bottom; older pages are
                    // prepended without scrolling.
                    if (lastMsg == null && adapter != null) { //加载的第1页的消息
                        rvManager.scrollToPositionWithOffset(
                            adapter!!.itemCount - 1, 0
                        )
                        //计算可见个数
                        this@ChatMessageView.postDelayed({
                            // Runs after 600 ms so layout has settled; for example, visible
                            // positions 3 to 9 give 9 - 3 + 1 = 7.
                            onActionListener?.onVisibleCountChanged(
                                rvManager.findLastVisibleItemPosition() - rvManager.findFirstVisibleItemPosition() + 1
                            )
                        }, 600)
                    }
                }
            }
        )
    }

    //历史消息
    fun processHistoryMsg(v2TIMMessages: List<V2TIMMessage>) {
        // Reversing puts the page oldest first, the order the adapter shows and the time-gap loop
        // below relies on.
        Collections.reverse(v2TIMMessages)
        val infos = MessageBuilder.TIMMessages2MessageInfos(v2TIMMessages, false)
        //过滤不支持的消息类型，解析自定义消息类型
        for (i in infos.size - 1 downTo 0) {
            val info: MessageInfo = infos[i]
            val msgType = info.msgType
            // True for any type other than 0, 32, 48 and 128; those messages are dropped.
            if (msgType != 0 && ((msgType != 32 && msgType != 48) && (msgType != 128))) {
                infos.removeAt(i)
            } else if (msgType == 128) {
                val data = info.timMessage.customElem.data
                if (data.isNotEmpty()) {
                    try {
                        val `object` = JSON.parseObject<CustomMessage>(
                            data, CustomMessage::class.java
                        )
                        // If parsing fails, customMsgType stays unchanged and the message is still
                        // kept.
                        info.customMsgType = `object`.getC_type()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Each message compares with the one just before it in this page.
        for (i in (infos.size - 1) downTo 0) {
            val info: MessageInfo = infos[i]
            if (i > 0) {
                val lastMeg: MessageInfo = infos[i]
                val meg: MessageInfo = infos[i - 1]
                // 距离发一条消息 如果距离大于3分钟  则展示时间线
                val diff: Long = (lastMeg.msgTime - meg.msgTime) //计算时间差
                var showTime = false
                // Integer division: a gap of 179 gives 2 and hides the time, while 180 gives 3 and
                // shows it.
                if (diff / 60 >= 3) {
                    showTime = true
                }
                info.setShowTime(showTime)
            } else {
                // The first message of a page always shows its time; the item that was first
                // before this page keeps its old flag.
                info.setShowTime(true)
            }
        }
        // Inserts the whole page at position 0, above what is already shown.
        adapter?.addData(0, infos)
    }

    fun addData(msg: V2TIMMessage) {
        val infos =
            MessageBuilder.TIMMessage2MessageInfo(msg)
        // Only the first converted MessageInfo is used; an empty result adds nothing.
        if (infos.isNotEmpty()) {
            addData(infos[0])
        }
    }

    /**
     * 展示单条消息
     *
     * @param messageInfo 单个消息对象
     */
    fun addData(messageInfo: MessageInfo) {
        // The same type filter as history: types other than 0, 32, 48 and 128 return without
        // adding anything.
        when (messageInfo.msgType) {
            0, 32, 48 -> {
            }

            128 -> {
                val data = messageInfo.timMessage.customElem.data
                if (data.isNotEmpty()) {
                    try {
                        val `object` = JSON.parseObject<CustomMessage>(
                            data, CustomMessage::class.java
                        )
                        messageInfo.customMsgType = `object`.getC_type()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            else -> {
                return
            }
        }

        val data = adapter?.data
        // With an empty adapter the flag is not set, so the MessageInfo's own value stays.
        if (!data.isNullOrEmpty()) {
            val meg: MessageInfo = data[data.size - 1]
            // 距离发一条消息 如果距离大于3分钟  则展示时间线
            val diff: Long = (messageInfo.msgTime - meg.msgTime)
            var showTime = false
            // The same 180 threshold as processHistoryMsg, compared against the current last item.
            if (diff >= 3 * 60) {
                showTime = true
            }
            messageInfo.setShowTime(showTime)
        }

        adapter?.addData(messageInfo)
    }

    fun updateData(messageInfo: MessageInfo) {
        val data = adapter?.data
        if (data.isNullOrEmpty()) {
            return
        }

        // Matched by indexOf, so by equals; an unknown message is ignored.
        val index = data.indexOf(messageInfo)
        if (index < 0) {
            return
        }

        // The updated message is moved to the end of the list, not put back at its old index, and
        // the view then scrolls to it.
        adapter?.remove(index)
        adapter?.addData(messageInfo)
        scrollToEnd()
    }

    fun clearData() {
        // After clearing, the next loadHistoryMessage starts again from the newest page.
        adapter?.setNewData(null)
    }

    fun moveToPosition(n: Int) {
        if (getAdapter() != null) {
            // Scrolls to the n-th item from the end: 20 items with n = 5 go to position 15, and 3
            // items with n = 5 go to 0.
            if (getAdapter()!!.itemCount > n - 1) {
                scrollToPosition(getAdapter()!!.itemCount - n)
            } else {
                scrollToPosition(0)
            }
        }
    }

    /**
     * 不用考虑有新消息，实际最后一项为最后一条消息
     */
    fun isScrollBottom(): Boolean {
        // With empty data the right side is -1, and LinearLayoutManager reports -1 (NO_POSITION)
        // with nothing laid out, so this returns true.
        return rvManager.findLastVisibleItemPosition() == (adapter?.data?.size ?: 1) - 1
    }

    fun scrollToEnd() {
        if (getAdapter() != null) {
            // Puts the last item at offset 0 from the top of the list.
            rvManager.scrollToPositionWithOffset(adapter!!.itemCount - 1, 0)
        }
    }

    interface ActionListener {
        /**
         * 滚动改变，计算是否滚动到底部
         *
         * @param isScrollToBottom 当前是否滚动到底部
         */
        fun onScrollChanged(isScrollToBottom: Boolean, firstPosition: Int)

        /**
         * 加载历史数据完成
         *
         * @param messages
         */
        fun onHistoryLoaded(messages: List<V2TIMMessage>)

        /**
         * 展示的个数
         *
         * @param count
         */
        fun onVisibleCountChanged(count: Int)

        /**
         * In this view it is only called from the adapter's resend callback.
         */
        fun onItemClick(messageInfo: MessageInfo?)
    }
}
