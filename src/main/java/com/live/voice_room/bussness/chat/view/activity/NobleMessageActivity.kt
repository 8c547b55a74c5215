/*
 * Lists notices sent by the noble_admin account through the IM SDK, oldest at the top, and appends
 * new ones as they arrive. loadHistory fetches pages with lastMessage as the cursor, and
 * addNoticesToAdapter inserts each parsed page at the top. A listener registered in initView and
 * removed in onDestroy appends live notices at the bottom. A notice under 180 seconds after the
 * previous one loses its time header, and lastNoticeTime links the live path to the loaded
 * history.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.refresh.HRefreshLayout
import com.hray.library.widget.shape.widget.HTextView
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.notice.NobleNotice
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMValueCallback
import callback.CallbackManager
import app.time.TimeFormatter
import ui.LinkMovementHelper
import charset.CharsetConstants
import nk.UserSession
import com.fengyou.books.R.id as ViewIds
import we.ToastUtils
import account.AccountManager
import androidx.core.content.ContextCompat
import java.util.Collections
import com.alibaba.fastjson.JSON

class NobleMessageActivity : HActivity<HMvpPresenter<*>>() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, NobleMessageActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_activity_vshow_message_list
    }

    /**
     * Messages requested per page; a full page is taken to mean more may exist.
     */
    private val pageSize = 10
    /**
     * Paging cursor: null fetches from the newest message, and after each page it holds the oldest
     * message loaded.
     */
    private var lastMessage: V2TIMMessage? = null
    /**
     * Seconds timestamp of the newest notice seen, compared against each live notice; 0 until a
     * first page or live notice sets it.
     */
    private var lastNoticeTime = 0L
    private lateinit var rvManager: LinearLayoutManager
    private var adapter: BaseQuickAdapter<NobleNotice, BaseViewHolder>? = null
    private lateinit var messageListener: V2TIMAdvancedMsgListener

    override fun initView() {
        getTitleBar().setTitle(getString(R.string.noble_special))
        if (UserSession.getNobleType() < 5) {
            findViewById<HTextView>(ViewIds.levelTipTv).visibility = View.GONE
        }
        messageListener = object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage) {         //NOBLE_ADMIN
                if (msg.userID == "noble_admin") {
                    val notice = parseNobleNotice(msg)
                    notice?.run {
                        val len = adapter?.data?.size ?: 0
                        // msgTime is in seconds. If the last notice is at 1000 and a new one
                        // arrives at 1150, the gap of 150 is under 180, so msgTime becomes 0 and
                        // the time header is hidden.
                        val time = msgTime
                        // With an empty list the first live notice always keeps its header.
                        if (len > 0 && time - lastNoticeTime < 180) {
                            msgTime = 0
                        }
                        // Stores the real timestamp, read before msgTime may be cleared, so the
                        // next gap is measured between real times.
                        lastNoticeTime = time
                        adapter?.addData(this)
                        rvManager.scrollToPositionWithOffset((adapter?.itemCount ?: 1) - 1, 0)
                    }
                }
            }

            override fun onRecvC2CReadReceipt(receiptList: List<V2TIMMessageReceipt>) {

            }

            override fun onRecvMessageRevoked(msgID: String) {
                super.onRecvMessageRevoked(msgID)
            }

        }
        // Registered before the first history request, so notices arriving meanwhile are appended
        // too.
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)
        rvManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = rvManager
        adapter =
            object : BaseQuickAdapter<NobleNotice, BaseViewHolder>(R.layout.chat_item_square_message_text) {

                override fun convert(holder: BaseViewHolder, item: NobleNotice) {
                    // A msgTime of 0 or less marks a suppressed header; positive values are
                    // seconds, multiplied by 1000 for the formatter's milliseconds.
                    if (item.msgTime <= 0) {
                        holder.getView<View>(R.id.timeLayout).visibility = View.GONE
                    } else {
                        holder.getView<View>(R.id.timeLayout).visibility = View.VISIBLE
                        holder.setText(
                            R.id.timeTv,
                            TimeFormatter.instance.formatSmartTime(
                                item.msgTime * 1000,
                                System.currentTimeMillis()
                            )
                        )
                    }
                    holder.getView<ImageView>(R.id.img).setImageResource(R.mipmap.ic_chat_noble)
                    val contentView = holder.getView<TextView>(R.id.contentTv)
                    val spannableString: SpannableString
                    val startIndex: Int
                    // startIndex marks where the highlighted tail begins. For types 1 to 3 it is
                    // one character past the end of mess, and for type 10 right after it. For
                    // example, a 4-character mess at index 2 gives 7 for types 1 to 3 and 6 for
                    // type 10; the span then runs to the end.
                    when (item.type) {
                        1, 2 -> {
                            spannableString = SpannableString(
                                context.getString(R.string.noble_notice_see_format, item.mess)
                            )
                            startIndex = spannableString.indexOf(item.mess) + item.mess.length + 1
                        }

                        3 -> {//充值
                            spannableString = SpannableString(
                                context.getString(R.string.noble_notice_recharge_format, item.mess)
                            )
                            startIndex = spannableString.indexOf(item.mess) + item.mess.length + 1
                        }

                        10 -> {
                            spannableString = SpannableString(
                                context.getString(R.string.vip_notice_see_format, item.mess)
                            )
                            startIndex = spannableString.indexOf(item.mess) + item.mess.length
                        }

                        else -> {
                            spannableString = SpannableString(item.mess)
                            // Unlisted types show mess as plain text, and -1 keeps the spans off.
                            startIndex = -1
                        }
                    }
                    if (spannableString.isEmpty()) {
                        contentView.text = ""
                        return
                    }

                    // Spans are applied only when startIndex lies inside the text, so a tail that
                    // would begin at or past the end adds nothing.
                    if (startIndex in 0 until spannableString.length) {
                        spannableString.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    this@NobleMessageActivity,
                                    R.color.color_feature_5
                                )
                            ),
                            startIndex, spannableString.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        spannableString.setSpan(
                            NobleNoticeClickableSpan(this, item),
                            startIndex, spannableString.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    contentView.text = spannableString
                    // Set with the spanned text, since TextView routes taps on spans through its
                    // movement method.
                    contentView.movementMethod = LinkMovementHelper.getInstance()
                }
            }
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter

        findViewById<HRefreshLayout>(ViewIds.refreshLayout).apply {
            // Pull-to-refresh is off. Both callbacks fetch the next older page, and load-more is
            // switched on only after a full page arrives.
            enableRefresh(false)
            setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    loadHistory()
                }

                override fun onLoadMore() {
                    loadHistory()
                }
            })
        }
        loadHistory()
        markConversationRead()
    }

    private fun parseNobleNotice(message: V2TIMMessage): NobleNotice? {
        // Messages without a custom element give null. Otherwise the bytes are decoded with
        // CharsetConstants.DEFAULT and parsed in two steps: the outer BaseChat first, then its
        // data string as NobleNotice.
        val customElem = message.customElem ?: return null
        val data = customElem.data
        val strData = String(data, CharsetConstants.DEFAULT)
        val chat = JSON.parseObject(
            strData,
            BaseChat::class.java
        )
        val notice = JSON.parseObject(
            chat.data,
            NobleNotice::class.java
        ) as NobleNotice
        // The SDK timestamp of the message, in seconds, replaces any time in the payload.
        notice.msgTime = message.timestamp
        return notice
    }

    private fun updateEmptyState(empty: Boolean) {
        if (empty) {
            // The first page being empty shows state 3; otherwise the placeholder is hidden.
            findViewById<ViewState>(ViewIds.viewState).setState(3)
        } else {
            findViewById<ViewState>(ViewIds.viewState).visibility = View.GONE
        }
    }

    private fun loadHistory() {
        // Requests up to pageSize messages with noble_admin older than lastMessage, or the newest
        // ones when it is null.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(
            "noble_admin",
            pageSize,
            lastMessage,
            object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onSuccess(list: List<V2TIMMessage>?) {
                    findViewById<HRefreshLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    // Load-more stays on only after a full page: 10 of 10 leaves it on, 7 turns it
                    // off.
                    findViewById<HRefreshLayout>(ViewIds.refreshLayout).enableLoadMore(
                        list!!.size >= pageSize
                    )
                    // addNoticesToAdapter reverses list in place, so list[0] afterwards is what
                    // was the last element of the SDK result, and it becomes the next cursor.
                    addNoticesToAdapter(list)
                    // Only the first page updates the empty state and scrolls to the bottom; later
                    // pages go in above without moving the view.
                    if (lastMessage == null) {
                        updateEmptyState(list.isEmpty())
                        rvManager.scrollToPositionWithOffset(adapter!!.itemCount - 1, 0)
                    }
                    if (list.isNotEmpty()) {
                        lastMessage = list[0]
                    }
                }

                override fun onError(code: Int, desc: String) {
                    findViewById<HRefreshLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    // Code 6014 while UserSession still reports a login requests a relogin; the
                    // failure toast is shown in every case.
                    if (code == 6014 && UserSession.isLogin()) {

                        CallbackManager.getInstance().relogin(NobleMessageLoginCallback())
                    }
                    ToastUtils.show(getString(R.string.message_load_failure))
                }

            })
    }

    fun addNoticesToAdapter(messages: List<V2TIMMessage>?) {
        // Reverses the caller's list in place, turning the SDK's newest-first order into
        // oldest-first; loadHistory relies on this mutation for its cursor.
        Collections.reverse(messages)
        val noticeList = mutableListOf<NobleNotice>()
        messages!!.forEach { msg ->
            if (msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                parseNobleNotice(msg)?.run {
                    noticeList.add(this)
                }
            }
        }
        // Seeds lastNoticeTime from the newest notice of the first non-empty batch so the first
        // live notice has something to compare with.
        if (noticeList.isNotEmpty() && lastNoticeTime == 0L) {
            lastNoticeTime = noticeList[noticeList.size - 1].msgTime
        }
        // Walks from newest to oldest so each notice is compared before its older neighbour is
        // cleared; going forward would compare against 0. For times 100, 200, 500: i=2 sees 300
        // and keeps 500, i=1 sees 100 and clears 200, leaving 100, 0, 500.
        for (i in noticeList.size - 1 downTo 0) {
            if (i > 0) {
                if (noticeList[i].msgTime - noticeList[i - 1].msgTime < 180) { //180s之前的消息不显示时间
                    noticeList[i].msgTime = 0
                }
            }
        }
        // Inserted at position 0, above what is shown, because each page is older.
        adapter?.addData(0, noticeList)
    }

    private fun markConversationRead() {
        AccountManager.instance.clearUnread("noble_admin",null)
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so the SDK stops delivering to this finished activity.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageListener)
        super.onDestroy()
    }
}
