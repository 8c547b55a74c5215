/*
 * Shows the one-to-one IM conversation with "money_admin" as a list of square notices (rewards,
 * payments and comments) and routes taps to the post or comment detail screens. initView first
 * registers a listener that appends live notices, then builds the adapter that renders each notice
 * as styled text, then loads the first history page. History is paged backward: lastMessage holds
 * the oldest message received so far, and each older page is prepended to the list on
 * pull-to-refresh. lastNoticeTime is shared by the live and history paths so that a notice within
 * 180 seconds of the previous one hides its time header by setting msgTime to 0.
 */
package com.live.voice_room.bussness.chat.view.activity

import account.AccountManager
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callback.CallbackManager
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.notice.SquareNotice
import com.live.voice_room.bussness.square.ui.activity.SquareCommentDetailActivity
import com.live.voice_room.bussness.square.ui.activity.SquareDynamicNewActivity
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.alibaba.fastjson.JSON
import com.fengyou.books.R.id as ViewIds
import app.time.TimeFormatter
import we.ToastUtils
import nk.StringUtils
import nk.UserSession
import ui.LinkMovementHelper
import java.util.Collections

class SquareMessageActivity : HActivity<HMvpPresenter<*>>() {
    /**
     * Number of messages requested per history fetch.
     */
    private val pageSize = 10
    /**
     * Paging cursor for history; stays null until a non-empty page arrives, and while null each
     * load is treated as the first one.
     */
    private var lastMessage: V2TIMMessage? = null
    /**
     * Timestamp in seconds of the newest notice; 0 means not yet set, and the history path only
     * fills it while it is 0.
     */
    private var lastNoticeTime = 0L
    private lateinit var rvManager: LinearLayoutManager
    private var adapter: BaseQuickAdapter<SquareNotice, BaseViewHolder>? = null
    /**
     * Assigned in initView, and onDestroy relies on that having run.
     */
    private lateinit var messageListener: V2TIMAdvancedMsgListener

    override fun getLayoutId(): Int = R.layout.chat_activity_square_message_list

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SquareMessageActivity::class.java))
        }
    }

    override fun onDestroy() {
        // Unregistering before super stops live messages from reaching this destroyed screen's
        // adapter.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageListener)
        super.onDestroy()
    }

    override fun initView() {
        getTitleBar().setTitle(getString(R.string.income_message))
        messageListener = object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage) {
                // Only messages whose sender userID is "money_admin" become notices.
                if (msg.userID == "money_admin") {
                    val notice: SquareNotice? = parseNotice(msg)
                    notice?.let {
                        // The first notice in an empty list always keeps its time header.
                        val size =
                            if (adapter == null || adapter!!.data == null) 0 else adapter!!.data!!.size
                        // The original timestamp is kept here so lastNoticeTime stays correct even
                        // if msgTime is zeroed below, e.g. previous 1000, new 1100: 100 < 180
                        // hides the header, and lastNoticeTime becomes 1100.
                        val time = notice.msgTime
                        if (size > 0) {
                            // 时间差<3分钟时，不显示时间
                            if (time - lastNoticeTime < 180
                            ) {
                                notice.msgTime = 0
                            }
                        }
                        lastNoticeTime = time
                        // Live notices are appended at the end, and the list then scrolls to the
                        // last item.
                        adapter?.addData(it)
                        rvManager.scrollToPositionWithOffset((adapter?.itemCount ?: 1) - 1, 0)
                    }
                }
            }

            override fun onRecvC2CReadReceipt(receiptList: List<V2TIMMessageReceipt>) {
            }

            // Revoked messages are not removed from the list.
            override fun onRecvMessageRevoked(msgID: String) {
                super.onRecvMessageRevoked(msgID)
            }
        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)

        rvManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recyclerView)
            .layoutManager = rvManager
        adapter =
            object : BaseQuickAdapter<SquareNotice, BaseViewHolder>(R.layout.chat_item_square_message_text) {
                override fun convert(holder: BaseViewHolder, item: SquareNotice) {
                    // msgTime is in seconds and becomes milliseconds for the formatter; a value of
                    // 0 or less is the marker for a hidden header.
                    if (item.msgTime <= 0) { // 不显示时间
                        holder.getView<View>(R.id.timeLayout).visibility = View.GONE
                    } else { // 显示时间
                        holder.getView<View>(R.id.timeLayout).visibility = View.VISIBLE
                        holder.setText(
                            R.id.timeTv, TimeFormatter.instance
                                .formatSmartTime(
                                    item.msgTime * 1000,
                                    System.currentTimeMillis()
                                )
                        )
                    }

                    val textView = holder.getView<TextView>(R.id.contentTv)
                    val spannable: SpannableString?
                    val rootView = holder.getView<View>(R.id.rootView)

                    // 点击条目跳转动态或评论详情
                    rootView.setOnClickListener {
                        // Reward and payment notices open the post by relationId, comments open
                        // the comment detail with relationId and recordId, and any other notice
                        // ignores the tap.
                        if (item.isReward || item.isPay) {
                            SquareDynamicNewActivity.start(this@SquareMessageActivity, item.relationId) // 跳转动态
                        } else if (item.isComment) {
                            SquareCommentDetailActivity.startWithId(
                                this@SquareMessageActivity,
                                item.relationId, item.recordId
                            ) // 跳转评论
                        }
                    }

                    // Flags are checked in the order reward, payment, comment; the comment text
                    // gets num unformatted, the others get it through StringUtils.formatNumber.
                    if (item.isReward) {
                        spannable =
                            SpannableString(
                                getString(
                                    R.string.square_reward_square,
                                    item.nickName,
                                    StringUtils.formatNumber(item.num.toString())
                                )
                            )
                    } else if (item.isPay) {
                        spannable =
                            SpannableString(
                                getString(
                                    R.string.square_paid_diamond_square,
                                    item.nickName,
                                    StringUtils.formatNumber(item.num.toString())
                                )
                            )
                    } else if (item.isComment) {
                        spannable =
                            SpannableString(
                                getString(
                                    R.string.square_comment_square,
                                    item.nickName,
                                    item.num
                                )
                            )
                    } else {
                        spannable = null
                    }

                    // 文字变色
                    val indexOf = spannable?.indexOf(item.nickName, 0, false) ?: -1
                    if (indexOf >= 0 && spannable != null) {
                        spannable.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    this@SquareMessageActivity,
                                    R.color.color_feature_4
                                )
                            ),
                            spannable.indexOf(item.nickName, 0, false),
                            spannable.indexOf(item.nickName, 0, false) + item.nickName.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }

                    // 处理昵称点击事件
                    spannable?.setSpan(
                        object : ClickableSpan() {
                            // This clickable span always covers the first nickName.length
                            // characters, not the position found above.
                            override fun onClick(widget: View) {
                            }
                        },
                        0,
                        item.nickName.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )

                    textView.text = spannable
                    textView.movementMethod = LinkMovementHelper.getInstance()
                }
            }

        findViewById<RecyclerView>(ViewIds.recyclerView)
            .adapter = adapter
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).setColorSchemeResources(R.color.color_main_1)
        // Pull-to-refresh fetches the next older page, not newer messages.
        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener { loadHistory() }

        // loadHistory only starts an asynchronous fetch, so clearConversation runs before the
        // history arrives.
        loadHistory()
        clearConversation()
    }

    /**
     * Decodes the custom element's bytes as UTF-8 JSON, reads a BaseChat envelope and parses its
     * data field again as a SquareNotice; returns null only when there is no custom element, and
     * the notice's msgTime is replaced by the message's timestamp.
     */
    private fun parseNotice(message: V2TIMMessage): SquareNotice? {
        val elem = message.customElem ?: return null
        val data = elem.data
        val jsonStr = String(data, Charsets.UTF_8)
        val baseMessage = JSON.parseObject(jsonStr, BaseChat::class.java)
        val notice = JSON.parseObject(
            baseMessage.data,
            SquareNotice::class.java
        ) as SquareNotice
        notice.msgTime = message.timestamp
        return notice
    }

    private fun setEmptyState(isEmpty: Boolean) {
        if (isEmpty) {
            // An empty result passes state 3 to the ViewState, while a non-empty result hides it.
            findViewById<ViewState>(ViewIds.viewState).setState(3)
        } else {
            findViewById<ViewState>(ViewIds.viewState).setVisibility(
                View.GONE
            )
        }
    }

    fun loadHistory() {
        // Asks the SDK for up to pageSize messages older than lastMessage, or the newest ones when
        // lastMessage is null.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(
            "money_admin",
            pageSize,
            lastMessage,
            object : V2TIMValueCallback<List<V2TIMMessage>> {
                override fun onSuccess(messages: List<V2TIMMessage>?) {
                    // If the refresh layout is not found, the callback returns before any message
                    // is shown.
                    val swipeRefreshLayout =
                        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)
                            ?: return
                    swipeRefreshLayout.setRefreshing(false)

                    showMessages(messages)

                    // This check must come before lastMessage is updated below, so that the empty
                    // state and the scroll to the bottom happen only on the first load.
                    if (lastMessage == null) {
                        setEmptyState(messages == null || messages.isEmpty())
                        rvManager.scrollToPositionWithOffset((adapter?.itemCount ?: 1) - 1, 0)
                    }

                    if (messages != null && !messages.isEmpty()) {
                        // showMessages reversed this same list in place, so index 0 is now the
                        // oldest message and becomes the cursor for the next page.
                        lastMessage = messages[0]
                    }
                }


                override fun onError(code: Int, desc: String) {
                    val swipeRefreshLayout =
                        findViewById<SwipeRefreshLayout>(ViewIds.refreshLayout)
                            ?: return
                    swipeRefreshLayout.setRefreshing(false)

                    // Error code 6014 starts a relogin only for a logged-in user, and the relogin
                    // result is ignored; the failure toast is shown in every case.
                    if (code == 6014 && UserSession.isLogin()) {
                        CallbackManager.getInstance().relogin(object : V2TIMCallback {
                            override fun onSuccess() {
                            }

                            override fun onError(code: Int, desc: String?) {
                            }
                        })
                    }
                    ToastUtils.show(getString(R.string.message_load_failure))
                }
            })
    }

    fun showMessages(messages: List<V2TIMMessage>?) {
        // Reverses the caller's list in place, turning the SDK's newest-first order into
        // oldest-first chat order.
        Collections.reverse(messages) // Reverse the order of messages to show them in chat order

        val array = mutableListOf<SquareNotice>()

        for (message in messages!!) {
            when (message.elemType) {
                // Only custom-element messages are turned into notices; others are skipped.
                V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM -> {
                    array.add(parseNotice(message) ?: continue)
                }
            }
        }

        // The first non-empty page sets lastNoticeTime to its newest notice so that later live
        // notices are compared against it.
        if (array.isNotEmpty() && lastNoticeTime == 0L) {
            lastNoticeTime = array[array.size - 1].msgTime
        }

        // The loop walks from newest to oldest so each comparison reads its earlier neighbour
        // before that neighbour can be zeroed; e.g. times 100, 200, 250 hide the headers at 250
        // and 200 and keep the one at 100.
        for (i in array.indices.reversed()) {
            if (i > 0) {
                // 时间差<3分钟时，不显示时间
                if (array[i].msgTime - array[i - 1].msgTime < 180) {
                    array[i].msgTime = 0
                }
            }
        }

        // The page is prepended at position 0, and its newest item is not compared with the oldest
        // item already shown.
        adapter?.addData(0, array)
    }

    fun clearConversation() {
        // Passes the same "money_admin" conversation ID and a null callback to the account
        // manager.
        AccountManager.instance.clearConversation("money_admin", null)
    }

}
