/*
 * Shows the official notice conversation with one peer as a scrolling list of styled cards.
 * History pages come from the IM SDK's C2C history. Each custom-element message is decoded from
 * JSON into one of five notice classes, and the multi-type adapter draws each class with its own
 * item provider, all sharing one item layout. Paging is anchored on lastMessage, which is null
 * before any message has arrived. initView must run before any load, because it sets userId,
 * rvManager, adapter and the live-message listener that onDestroy removes.
 */
package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.widget.refresh.HRefreshLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.notice.ActivityNotice
import com.live.voice_room.bussness.chat.data.bean.notice.DartLotteryNotice
import com.live.voice_room.bussness.chat.data.bean.notice.OfficialNotice
import com.live.voice_room.bussness.chat.data.bean.notice.SportsNotice
import com.live.voice_room.main.data.bean.SportsResultVo
import com.live.voice_room.main.view.dialog.SportsResultDialog
import com.live.voice_room.bussness.chat.view.dialog.ChatCopyDialog
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.imsdk.v2.V2TIMValueCallback
import callback.CallbackManager
import app.time.TimeFormatter
import app.chat.conversation.ConversationManager
import com.fengyou.books.R.id as ViewIds
import nk.UserSession as LoginManager
import nk.FeedbackHelper
import we.ToastUtils
import util.ClickGuard
import account.AccountManager
import image.ImageLoader
import ff.ViewClickUtil
import ui.LinkMovementHelper
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import multitype.NoticeMultiAdapter
import provider.ItemProvider

class VShowMessageActivity : HActivity<HMvpPresenter<*>>() {
    companion object {
        /**
         * The two extras are read back in initView; without "userId" initView returns at once and
         * the screen stays unset.
         */
        fun start(context: Context, userId: String, name: String) {
            context.startActivity(
                Intent(context, VShowMessageActivity::class.java)
                    .putExtra("name", name)
                    .putExtra("userId", userId)
            )
        }
    }

    private lateinit var rvManager: LinearLayoutManager
    /**
     * Size of each history request; a page shorter than this turns load-more off.
     */
    private val pageSize = 10

    /**
     * Peer ID used for history and profile requests; empty until initView reads the intent extra.
     */
    var userId = ""

    /**
     * Paging anchor passed to getC2CHistoryMessageList. It is null for the first request and
     * afterwards holds the last message of the most recent non-empty page.
     */
    private var lastMessage: V2TIMMessage? = null
    private var adapter: NoticeMultiAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.chat_activity_vshow_message_list

    }


    /**
     * Decodes the custom element bytes as UTF-8 and parses the outer BaseChat envelope, then
     * parses its data string into a class picked by type. Because runCatching is inline, each
     * "return null" leaves this method directly. Any parse exception also becomes null through
     * getOrNull, so callers only see a notice object or null.
     */
    private fun parseCustomMessage(message: V2TIMMessage): Any? {
        val customElem = message.customElem
        val data = customElem.data
        val jsonStr = String(data, Charsets.UTF_8)
        return runCatching {
            val baseChat = JSON.parseObject(jsonStr, BaseChat::class.java)
            when (baseChat.type) {
                // Every branch copies the envelope's notifyTime into msgTime, which the providers
                // format as the card time.
                614 -> JSON.parseObject(baseChat.data, ActivityNotice::class.java)
                    ?.apply {
                        msgTime = baseChat.notifyTime
                    }
                    ?: return null
                630, 632 -> JSON.parseObject(
                    baseChat.data,
                    SportsResultVo::class.java
                )
                    ?.apply {
                        // Both types share one class and are told apart by cusType: type 632 gives
                        // 1 and type 630 gives 0.
                        cusType = if (632 != baseChat.type) 0 else 1
                        msgTime = baseChat.notifyTime
                    }
                    ?: return null
                631, 633 -> JSON.parseObject(baseChat.data, SportsNotice::class.java)
                    ?.apply {
                        // Same split as above: type 633 gives cusType 1 and type 631 gives 0.
                        cusType = if (633 != baseChat.type) 0 else 1
                        msgTime = baseChat.notifyTime
                    }
                    ?: return null
                634 -> JSON.parseObject(
                    baseChat.data,
                    DartLotteryNotice::class.java
                )
                    ?.apply {
                        msgTime = baseChat.notifyTime
                    }
                    ?: return null
                else -> JSON.parseObject(baseChat.data, OfficialNotice::class.java)
                    ?.apply {
                        // Any type not listed above is read as an OfficialNotice, and it is
                        // dropped when its officialNotive part is missing.
                        officialNotive ?: return null
                        // The message's faceUrl replaces the parsed faceImg only when it is
                        // non-null; otherwise the value from the JSON stays.
                        val faceUrl = message.faceUrl
                        if (faceUrl != null) {
                            faceImg = faceUrl
                        }
                    }
                    ?: return null
            }
        }.getOrNull()
    }

    /**
     * Showing sets state 3 on the state view, but hiding sets the whole view to GONE rather than
     * picking another state.
     */
    private fun setEmptyViewVisible(isShow: Boolean) {
        if (isShow) {
            findViewById<ViewState>(ViewIds.stateView).setState(3)
        } else {
            findViewById<ViewState>(ViewIds.stateView).visibility =
                View.GONE
        }
    }

    /**
     * Both refresh and load-more land here; which page is fetched depends only on lastMessage at
     * call time.
     */
    private fun loadHistoryMessages() {
        V2TIMManager.getMessageManager()
            .getC2CHistoryMessageList(userId, pageSize, lastMessage, object : V2TIMValueCallback<List<V2TIMMessage>?> {
                override fun onSuccess(messageList: List<V2TIMMessage>?) {
                    findViewById<HRefreshLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    // Load-more stays on only after a full page. For example, 10 results keep it
                    // on and 7 turn it off.
                    findViewById<HRefreshLayout>(ViewIds.refreshLayout).enableLoadMore(messageList?.size!! >= pageSize)
                    addMessagesToAdapter(messageList)
                    // This runs after addMessagesToAdapter has already moved the anchor. So
                    // lastMessage is still null here only when no request so far has returned any
                    // message.
                    if (lastMessage == null) {
                        if (messageList.isNullOrEmpty()) {
                            setEmptyViewVisible(true)
                        } else {
                            setEmptyViewVisible(false)
                        }
                        rvManager.scrollToPositionWithOffset(adapter?.itemCount!! - 1, 0)
                        findViewById<RecyclerView>(ViewIds.recyclerView).scrollToPosition(
                            adapter?.itemCount!! - 1
                        )
                    }
                }

                // Stops the refresh indicator and shows a load-failure toast for every error code.
                override fun onError(code: Int, desc: String) {
                    findViewById<HRefreshLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    // 6014: the IM SDK is not logged in
                    if (code == 6014 && LoginManager.isLogin()) {
                        // Registered only when the app-side session still reports logged in.
                        CallbackManager.getInstance().register(LoginRequiredCallback())
                    }
                    ToastUtils.show(getString(R.string.message_load_failure))
                }
            })
    }


    /**
     * Keeps only custom-element messages that parse and appends them to the end of the list. The
     * anchor is taken from the unfiltered list, so skipped messages still advance paging. For
     * example, 10 messages with 3 custom and 1 of those unparseable append 2 items and anchor on
     * the 10th message. An empty list leaves the anchor unchanged.
     */
    private fun addMessagesToAdapter(messages: List<V2TIMMessage>?) {
        val newItems = messages!!.filter {
            it.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM
        }.mapNotNull {
            parseCustomMessage(it)
        }
        if (messages.isNotEmpty()) {
            lastMessage = messages[messages.size - 1]
        }
        adapter?.addData(newItems)
    }

    /**
     * Asks AccountManager to load the peer's profile with a null callback, so nothing here
     * consumes the result.
     */
    private fun loadPeerInfo() {
        if (userId.isEmpty()) {
            return
        }

        AccountManager.instance.loadProfile(userId, null)
    }

    /**
     * Zeroes the official conversation's unread total when it is positive. The conversation is
     * passed to updateOfficialConversation even when the total was already zero.
     */
    private fun clearUnreadCount() {
        ConversationManager.getInstance().apply {
            val conversation = officialConversation
            if (conversation.mUnreadTotal > 0) {
                conversation.mUnreadTotal = 0
            }
            updateOfficialConversation(conversation)
        }
    }


    /**
     * Resets the unread count and removes the listener registered in initView before the base
     * class tears down.
     */
    override fun onDestroy() {
        clearUnreadCount()
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(messageListener)
        super.onDestroy()
    }

    private lateinit var messageListener: V2TIMAdvancedMsgListener

    /**
     * Order matters here. userId is read first, the listener is registered before the first
     * history request, and the layout manager and adapter exist before loadHistoryMessages can use
     * them.
     */
    override fun initView() {
        userId = intent.getStringExtra("userId") ?: return
        getTitleBar().setTitle(intent.getStringExtra("name"))

        messageListener = object : V2TIMAdvancedMsgListener() {
            override fun onRecvNewMessage(msg: V2TIMMessage) {
                // Only custom messages whose userID is "notify_admin" are shown live. They go in
                // at position 0, while history pages are appended at the end.
                if (msg.userID == "notify_admin" && msg.elemType == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM) {
                    parseCustomMessage(msg)?.let {
                        adapter?.addData(0, it)
                    }
                }
            }

            override fun onRecvC2CReadReceipt(receiptList: List<V2TIMMessageReceipt>) {}

            override fun onRecvMessageRevoked(msgID: String) {
                super.onRecvMessageRevoked(msgID)
            }
        }
        V2TIMManager.getMessageManager().addAdvancedMsgListener(messageListener)

        // Kept in a field because the first-load path scrolls through it.
        rvManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = rvManager
        // Registers one provider per notice class that parseCustomMessage can return.
        adapter = object : NoticeMultiAdapter() {
            init {
                addItemProvider(OfficialNotice::class.java, OfficialNoticeAdapter(this@VShowMessageActivity), null)
                addItemProvider(ActivityNotice::class.java, ActivityNoticeAdapter(this@VShowMessageActivity), null)
                addItemProvider(SportsNotice::class.java, SportsNoticeAdapter(this@VShowMessageActivity), null)
                addItemProvider(SportsResultVo::class.java, SportsResultAdapter(this@VShowMessageActivity), null)
                addItemProvider(DartLotteryNotice::class.java, DartLotteryNoticeAdapter(this@VShowMessageActivity), null)
            }
        }
        findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
        // Pull-to-refresh is off, so in practice only load-more fetches further pages after the
        // first load.
        findViewById<HRefreshLayout>(ViewIds.refreshLayout).enableRefresh(false)
        findViewById<HRefreshLayout>(ViewIds.refreshLayout).setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadHistoryMessages()
            }

            override fun onLoadMore() {
                loadHistoryMessages()
            }
        })
        // First request, made with lastMessage still null.
        loadHistoryMessages()
        loadPeerInfo()
    }

    /**
     * A click opens actionUrl when it is non-empty, else linkUrl when that is non-empty, else does
     * nothing.
     */
    private class OfficialNoticeClickSpan(
        private val item: OfficialNotice,
        private val activity: VShowMessageActivity
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            if (!item.officialNotive?.actionUrl.isNullOrEmpty()) {
                FeedbackHelper.openUrl(activity, item.officialNotive?.actionUrl!!)
            } else if (!item.officialNotive?.linkUrl.isNullOrEmpty()) {
                FeedbackHelper.openUrl(activity, item.officialNotive?.linkUrl!!)
            }
        }
    }

    /**
     * Renders an OfficialNotice as title, content with a highlighted and clickable button text,
     * and an icon.
     */
    private class OfficialNoticeAdapter(
        private val activity: VShowMessageActivity
    ) : ItemProvider<OfficialNotice>() {
        override fun getLayoutId(): Int {
            return R.layout.chat_item_vshow_message_text
        }

        override fun convert(holder: BaseViewHolder, item: OfficialNotice) {
            holder.setText(R.id.timeTv, TimeFormatter.instance.formatSmartTime(item.msgTime, System.currentTimeMillis()))
            holder.setText(R.id.titleTv, item.officialNotive?.title)
            val suffix = item.officialNotive?.buttonText ?: ""
            // The button text is appended to the content. For content "Hello" and buttonText "Go",
            // the text is "HelloGo" and indexOf gives the range 5..7. With no button text the
            // suffix is empty, so the range is 0..0.
            val fullContent = "${item.officialNotive?.content}$suffix"
            val sb = SpannableString(fullContent)
            val startIndex = fullContent.indexOf(suffix)
            val endIndex = startIndex + suffix.length;
            ViewClickUtil.setSpanColor(sb, ContextCompat.getColor(context, R.color.color_FF334C), startIndex, endIndex)
            ViewClickUtil.setSpan(sb, OfficialNoticeClickSpan(item, activity), startIndex, endIndex)
            holder.getView<TextView>(R.id.contentTv).text = sb
            holder.getView<TextView>(R.id.contentTv).movementMethod = LinkMovementHelper.getInstance()
            // Icon priority is actionIconUrl, then the message's faceImg, then the round app icon.
            if (item.officialNotive?.actionIconUrl.isNullOrEmpty()) {
                if (item.faceImg.isNotEmpty()) {
                    ImageLoader.loadImage(activity, holder.getView(R.id.img), item.faceImg)
                } else {
                    ImageLoader.loadAvatar(activity, holder.getView(R.id.img), R.mipmap.app_icon_round)
                }
            } else {
                ImageLoader.loadImage(activity, holder.getView(R.id.img), item.officialNotive?.actionIconUrl)
            }
            // A tap on the whole row uses the same URL order as OfficialNoticeClickSpan.
            holder.getView<View>(R.id.rootView).setOnClickListener {
                if (!item.officialNotive?.actionUrl.isNullOrEmpty()) {
                    FeedbackHelper.openUrl(activity, item.officialNotive?.actionUrl!!)
                } else if (!item.officialNotive?.linkUrl.isNullOrEmpty()) {
                    FeedbackHelper.openUrl(activity, item.officialNotive?.linkUrl!!)
                }
            }
            // Long-press copies only the content without the button text and returns true so the
            // press is consumed.
            holder.getView<TextView>(R.id.contentTv).setOnLongClickListener {
                ChatCopyDialog.showCopyDialog(
                    context,
                    item.officialNotive?.content ?: ""
                )
                true
            }
        }
    }

    /**
     * Renders an ActivityNotice with one of three wordings and highlights the inserted values.
     */
    private class ActivityNoticeAdapter(private val activity: VShowMessageActivity) : ItemProvider<ActivityNotice>() {
        override fun getLayoutId(): Int {
            return R.layout.chat_item_vshow_message_text
        }

        override fun convert(holder: BaseViewHolder, item: ActivityNotice) {
            holder.setText(R.id.timeTv, TimeFormatter.instance.formatSmartTime(item.msgTime, System.currentTimeMillis()))
            holder.setText(R.id.titleTv, R.string.str_luck_bag_notice_title)
            val builder = StringBuilder()
            var hourStr = ""
            // The first branch runs when the award is positive or a decoration name exists. It
            // formats the award into builder, even when the award is 0, and adds ", name" plus an
            // hours string when a decoration exists. Otherwise builder holds the free-gift text.
            val str = if (item.totalAwardNum > 0 || (item.decorationName?.isNotEmpty() == true)) {
                builder.append(activity.getString(R.string.joke_diamond_format, item.totalAwardNum.toString()))
                if (item.decorationName?.isNotEmpty() != true) {
                    activity.getString(R.string.str_luck_bag_notice_content, builder.toString())
                } else {
                    builder.append("，").append(item.decorationName)
                    hourStr = activity.getString(R.string.str_num_hour, item.validHour)
                    activity.getString(R.string.str_luck_bag_notice_content2, builder.toString(), hourStr)
                }
            } else {
                builder.append(activity.getString(R.string.str_free_gift_name_num))
                activity.getString(R.string.str_luck_bag_notice_content3, builder.toString())
            }
            val sb = SpannableString(str)
            // Highlights the first occurrence of builder's text inside the final string.
            val startIndex = str.indexOf(builder.toString())
            val endIndex = startIndex + builder.length;
            ViewClickUtil.setSpanColor(sb, ContextCompat.getColor(context, R.color.color_FF334C), startIndex, endIndex)

            // When there is no decoration, hourStr stays empty, so indexOf gives 0 and this span
            // covers 0..0.
            val startIndex2 = str.indexOf(hourStr)
            val endIndex2 = startIndex2 + hourStr.length;
            ViewClickUtil.setSpanColor(sb, ContextCompat.getColor(context, R.color.color_FF334C), startIndex2, endIndex2)
            holder.setText(R.id.contentTv, sb)
            ImageLoader.loadImage(activity, holder.getView(R.id.img), R.mipmap.ic_act_sports)
            // The row click listener has an empty body.
            holder.getView<View>(R.id.rootView).setOnClickListener {

            }
        }
    }

    /**
     * Renders a SportsNotice by showing allMess as is and highlighting the first places where the
     * returned number and the gift name occur.
     */
    private class SportsNoticeAdapter(private val activity: VShowMessageActivity) : ItemProvider<SportsNotice>() {
        override fun getLayoutId(): Int {
            return R.layout.chat_item_vshow_message_text
        }

        override fun convert(holder: BaseViewHolder, data: SportsNotice) {
            holder.setText(R.id.timeTv, TimeFormatter.instance.formatSmartTime(data.msgTime, System.currentTimeMillis()))
            holder.setText(R.id.titleTv, R.string.str_lucky_gift)
            val messAll = data.allMess
            val sb = SpannableString(messAll)
            // The number is matched as plain digits. For example, a returnGiftNum of 50 colors the
            // first "50" anywhere in allMess.
            val moneyStr = data.returnGiftNum.toString()
            val moneyStartIndex = messAll.indexOf(moneyStr)
            val moneyEndIndex = moneyStartIndex + moneyStr.length;
            ViewClickUtil.setSpanColor(sb, ContextCompat.getColor(context, R.color.color_FF334C), moneyStartIndex, moneyEndIndex)

            // A null gift name becomes an empty string, which gives the range 0..0.
            val numberStr = data.getmGiftName() ?: ""
            val numnberStartIndex = messAll.indexOf(numberStr)
            val numberEndIndex = numnberStartIndex + numberStr.length;
            ViewClickUtil.setSpanColor(sb, ContextCompat.getColor(context, R.color.color_FF334C), numnberStartIndex, numberEndIndex)
            holder.setText(R.id.contentTv, sb)
            ImageLoader.loadImage(activity, holder.getView(R.id.img), R.mipmap.ic_act_lucky_gift)
            holder.getView<View>(R.id.rootView).setOnClickListener {

            }
        }
    }

    /**
     * Renders a SportsResultVo as its message followed by a highlighted click text.
     */
    private class SportsResultAdapter(
        private val activity: VShowMessageActivity
    ) : ItemProvider<SportsResultVo>() {
        override fun getLayoutId(): Int {
            return R.layout.chat_item_vshow_message_text
        }

        override fun convert(holder: BaseViewHolder, data: SportsResultVo) {
            holder.setText(R.id.timeTv, TimeFormatter.instance.formatSmartTime(data.msgTime, System.currentTimeMillis()))
            holder.setText(R.id.titleTv, R.string.str_coin_big_packs)
            val clickStr = activity.getString(R.string.str_click_draw)
            val fullContent = data.allMess + clickStr
            val sb = SpannableString(fullContent)
            val startIndex = fullContent.indexOf(clickStr)
            val endIndex = startIndex + clickStr.length;
            ViewClickUtil.setSpanColor(sb, ContextCompat.getColor(context, R.color.color_FF334C), startIndex, endIndex)
            // The span opens SportsResultDialog with this item. ClickGuard.isFastClick drops rapid
            // repeat taps, and updateDrawState removes the underline so only the color marks the
            // link.
            ViewClickUtil.setSpan(sb, object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (ClickGuard.isFastClick()) return
                    SportsResultDialog.launch(context, data)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            }, startIndex, endIndex)
            holder.getView<TextView>(R.id.contentTv).text = sb
            holder.getView<TextView>(R.id.contentTv).movementMethod = LinkMovementHelper.getInstance()
            ImageLoader.loadImage(activity, holder.getView(R.id.img), R.mipmap.ic_act_diamond)
        }
    }

    /**
     * Renders a DartLotteryNotice by highlighting the award and ticket values inside allMess.
     */
    private class DartLotteryNoticeAdapter(
        private val activity: VShowMessageActivity
    ) : ItemProvider<DartLotteryNotice>() {
        override fun getLayoutId(): Int {
            return R.layout.chat_item_vshow_message_text
        }

        override fun convert(holder: BaseViewHolder, data: DartLotteryNotice) {
            holder.setText(R.id.timeTv, TimeFormatter.instance.formatSmartTime(data.msgTime, System.currentTimeMillis()))
            holder.setText(R.id.titleTv, R.string.str_dart_notice_title)
            // Both values are formatted again with string resources. Highlighting therefore
            // depends on allMess containing text identical to these formatted strings, and indexOf
            // takes the first match of each.
            val moneyStr = activity.getString(R.string.joke_diamond_format, "" + data.totalAwardNum)
            val tickesStr = activity.getString(R.string.str_game_num_tickets, "" + data.totalReturnJoinCount)
            val messAll = data.allMess
            val sb = SpannableString(messAll)
            val moneyStartIndex = messAll.indexOf(moneyStr)
            val moneyEndIndex = moneyStartIndex + moneyStr.length;
            ViewClickUtil.setSpanColor(sb, ContextCompat.getColor(context, R.color.color_FF334C), moneyStartIndex, moneyEndIndex)

            val ticketStartIndex = messAll.indexOf(tickesStr)
            val ticketEndIndex = ticketStartIndex + tickesStr.length;
            ViewClickUtil.setSpanColor(sb, ContextCompat.getColor(context, R.color.color_FF334C), ticketStartIndex, ticketEndIndex)
            holder.getView<TextView>(R.id.contentTv).text = sb
            holder.getView<TextView>(R.id.contentTv).movementMethod = LinkMovementHelper.getInstance()
            ImageLoader.loadImage(activity, holder.getView(R.id.img), R.mipmap.ic_act_dart)
        }
    }
}
