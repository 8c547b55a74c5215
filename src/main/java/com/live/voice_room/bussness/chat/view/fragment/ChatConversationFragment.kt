/*
 * Lists the IM conversations for the messages tab. The presenter pages them in through
 * loadConversations (true for the first page, false for the next) and returns each page to
 * showConversations and setHasMore. listAdapter holds the rows: bindItem draws them, and openItem
 * and deleteConversation change them in place. initView registers an EventBus subscriber and an IM
 * message listener, and onDestroyView removes both, so these two calls must stay paired.
 */
package com.live.voice_room.bussness.chat.view.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.conversation.ConversationManager
import app.chat.conversation.FriendSuggestions
import app.netcheck.NetworkChecker
import app.time.TimeFormatter
import bg.EmojiSpanBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.widget.menulayout.SwipeMenuLayout
import com.hray.library.widget.refresh.HRefreshLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.presenter.ChatConversationPresenter
import com.live.voice_room.bussness.chat.presenter.control.IChatConversationControl
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.chat.view.activity.FriendApplyListActivity
import com.live.voice_room.bussness.chat.view.activity.NobleMessageActivity
import com.live.voice_room.bussness.chat.view.activity.SquareMessageActivity
import com.live.voice_room.bussness.chat.view.activity.VShowMessageActivity
import com.live.voice_room.event.ConversationChangerBus
import com.live.voice_room.event.UserLoginBus
import com.alibaba.fastjson.JSON
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.notice.OfficialNotice
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMManager
import ff.setClickListener
import image.ImageLoader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import we.ToastUtils

/**
 * The conversations of the messages tab: the helper (friend requests) and official items on top,
 * then the IM conversations, newest first, with their unread counts. A tap opens the item's page;
 * the swipe menu deletes a conversation.
 */
class ChatConversationFragment : HFragment<IChatConversationControl.IChatConversationPresenter>(),
    IChatConversationControl.IChatConversationView {

    /**
     * This one adapter is also exposed to the presenter through the adapter property, so the
     * presenter and this fragment share the same row list.
     */
    private val listAdapter = object : BaseQuickAdapter<ConversationBean, BaseViewHolder>(R.layout.chat_item_conversation) {
        override fun convert(holder: BaseViewHolder, item: ConversationBean) = bindItem(holder, item)
    }

    override fun getLayoutId(): Int = R.layout.chat_fragment_convasation

    override fun createPresenter(): IChatConversationControl.IChatConversationPresenter = ChatConversationPresenter()

    /** An official card notice goes into the official item. */
    private val officialListener = object : V2TIMAdvancedMsgListener() {
        override fun onRecvNewMessage(msg: V2TIMMessage) {
            // Only custom messages from the official account pass this check; text messages and
            // messages from other users are ignored.
            if (msg.userID != OFFICIAL_USER_ID || msg.customElem == null) return
            // The custom element's bytes are read as UTF-8 JSON into a BaseChat envelope, and a
            // null parse stops here.
            val chat = JSON.parseObject(String(msg.customElem.data, Charsets.UTF_8), BaseChat::class.java) ?: return
            // The envelope's data field is itself a JSON string, so it is parsed a second time
            // into OfficialNotice.
            val notice = chat.data?.let { JSON.parseObject(it, OfficialNotice::class.java) } ?: return
            if (notice.officialNotive == null) return
            // The notice takes its time from the envelope's notifyTime before ConversationManager
            // receives it.
            notice.msgTime = chat.notifyTime
            ConversationManager.getInstance().onOfficialNotice(notice)
        }
    }

    override fun initView(view: View) {
        // This registration and the IM listener below are both undone in onDestroyView.
        EventBus.getDefault().register(this)
        ConversationChangerBus.listen()
        V2TIMManager.getMessageManager().addAdvancedMsgListener(officialListener)
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.recyclerView).adapter = listAdapter
        // Both callbacks end in showConversations, which finishes the refresh or load-more
        // animation.
        view.findViewById<HRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                getPresenter()?.loadConversations(true)
            }

            override fun onLoadMore() {
                getPresenter()?.loadConversations(false)
            }
        })
        // A retry from the state view reloads from the first page, replacing whatever rows were
        // shown.
        view.findViewById<ViewState>(R.id.viewState).setOnTryListener { getPresenter()?.loadConversations(true) }
    }

    override fun initData() {
        getPresenter()?.loadConversations(true)
    }

    /** Each time the page shows, the newest friend request goes into the helper item. */
    override fun onVisible() {
        // The count is not used here; the callback is left empty.
        ConversationManager.getInstance().fetchFriendSuggestion(object : FriendSuggestions.FriendSuggestionCallback {
            override fun onSuggestion(count: Int) {}
        })
    }

    override fun scrollToTop() {
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.scrollToPosition(0)
    }

    private fun bindItem(holder: BaseViewHolder, item: ConversationBean) {
        val avatarImg = holder.getView<ImageView>(R.id.userHeaderImg)
        val swipeLayout = holder.getView<SwipeMenuLayout>(R.id.swipeLayout)
        // The helper and official items use bundled icons, and every other row loads its
        // headimgUrl.
        when {
            item.isHelperItem -> avatarImg.setImageResource(R.mipmap.ic_chat_conversation_helper)
            item.isVShowItem -> avatarImg.setImageResource(R.mipmap.ic_chat_conversation_logo)
            else -> ImageLoader.loadImage(context, avatarImg, item.headimgUrl)
        }
        // The pinned items can't be deleted.
        swipeLayout.setEnableSwipe(!item.extraConversation)
        holder.setText(R.id.nameTv, item.nickname)
        // A lastDate of zero or less leaves the date blank instead of formatting the epoch.
        holder.setText(
            R.id.dateTv,
            if (item.lastDate > 0) TimeFormatter.formatSmartTime(item.lastDate, System.currentTimeMillis()) else ""
        )
        val markTv = holder.getView<TextView>(R.id.markTv)
        // For example, an unread count of 0 hides the mark, 7 shows "7", and 150 shows "99+".
        markTv.visibility = if (item.mUnreadTotal > 0) View.VISIBLE else View.GONE
        markTv.text = if (item.mUnreadTotal > 99) "99+" else item.mUnreadTotal.toString()
        val messageTv = holder.getView<TextView>(R.id.messageTv)
        // Types 3 and 4 show a fixed placeholder. Any other type, including a null lastMessage,
        // runs msgInfo (or "") through the emoji span builder.
        when (item.lastMessage?.type) {
            3 -> messageTv.text = getString(R.string.image_format)
            4 -> messageTv.text = getString(R.string.audio_format)
            else -> messageTv.setText(EmojiSpanBuilder.build(item.lastMessage?.msgInfo ?: "", false), TextView.BufferType.SPANNABLE)
        }
        holder.getView<View>(R.id.rootView).setClickListener { openItem(item) }
        holder.getView<View>(R.id.delBtn).setOnClickListener { deleteConversation(item) }
    }

    /**
     * The checks run in order, and the first match wins. The noble item is recognised by its
     * userId rather than by a flag.
     */
    private fun openItem(item: ConversationBean) {
        when {
            item.isHelperItem -> {
                ConversationManager.getInstance().setHelperDotFlag(false, null)
                FriendApplyListActivity.start(mContext)
            }
            item.isVShowItem -> VShowMessageActivity.start(mContext, OFFICIAL_USER_ID, item.nickname ?: "")
            item.userId == NOBLE_USER_ID -> NobleMessageActivity.start(mContext)
            item.isSquareItem -> SquareMessageActivity.start(mContext)
            else -> ChatNewActivity.startWithListener(mContext, item.userId, item.nickname ?: "", item.mUnreadTotal,
                object : NetworkChecker.NetworkListener {
                    // The unread count is cleared only after the network check passes and the chat
                    // opens. On disconnect the badge keeps its count.
                    override fun onConnected() {
                        if (item.mUnreadTotal > 0) {
                            item.mUnreadTotal = 0
                            listAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onDisconnected() {}
                })
        }
        // Pinned items clear their badge right away, with no network check.
        if (item.extraConversation && item.mUnreadTotal > 0) {
            item.mUnreadTotal = 0
            listAdapter.notifyDataSetChanged()
        }
    }

    private fun deleteConversation(item: ConversationBean) {
        // This guard matches the disabled swipe menu, so pinned items are never deleted even if
        // this is reached another way.
        if (item.extraConversation) return
        // The local list changes only after the IM SDK reports success. The presenter forgets the
        // id first, then the row leaves the adapter.
        V2TIMManager.getConversationManager().deleteConversation(item.conversationId, object : V2TIMCallback {
            override fun onSuccess() {
                getPresenter()?.removeConversation(item.conversationId)
                listAdapter.remove(item)
            }

            // On failure the row stays and only a toast is shown.
            override fun onError(code: Int, desc: String?) {
                ToastUtils.show(getString(R.string.delete_conversation_failure))
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginChanged(userLoginBus: UserLoginBus) {
        // Only a login reloads the list; a logout event is ignored.
        if (userLoginBus.isLogin) getPresenter()?.loadConversations(true)
    }

    // IChatConversationView

    override val stateView: ViewState?
        get() = view?.findViewById(R.id.viewState)

    override val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.recyclerView)

    override val adapter: RecyclerView.Adapter<*>
        get() = listAdapter

    /**
     * A refresh replaces the rows with a copy of the page, and a load-more appends the page to the
     * rows already shown.
     */
    override fun showConversations(list: List<ConversationBean>, isRefresh: Boolean) {
        view?.findViewById<HRefreshLayout>(R.id.refreshLayout)?.finishRefreshLayout()
        if (isRefresh) listAdapter.setList(list.toMutableList()) else listAdapter.addData(list)
        // The empty state is set only when the adapter has no rows after the update, so an empty
        // later page does not hide rows already shown.
        if (listAdapter.data.isEmpty()) stateView?.setState(3)
    }

    override fun setHasMore(hasMore: Boolean) {
        // Load-more stays enabled only while the presenter reports more pages.
        view?.findViewById<HRefreshLayout>(R.id.refreshLayout)?.enableLoadMore(hasMore)
    }

    override fun onDestroyView() {
        // The listener and subscriber are removed before super tears the view down, so no callback
        // reaches a fragment that has lost its view.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(officialListener)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    companion object {
        /** The IM account of the official notices. */
        const val OFFICIAL_USER_ID = "notify_admin"

        /** The IM account of the noble notices. */
        const val NOBLE_USER_ID = "noble_admin"
    }
}
