/*
 * Shows the user's chat conversation list in a fragment, with each row built by an inline adapter
 * and the data supplied by ChatConversationDialogPresenter. initView registers for EventBus events
 * and wires up the RecyclerView and load-more. initData then resets the ViewState and asks the
 * presenter for a first page with refresh set to true. The presenter answers through
 * onConversationsLoaded, which replaces the list on refresh and appends on load-more. A login
 * event clears the rows and reloads them. Deleting a row goes to the Tencent IM conversation
 * manager first, and the presenter drops the bean only once that succeeds.
 */
package com.live.voice_room.bussness.chat.view.dialog

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bg.EmojiSpanBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.ui.base.HFragment
import com.hray.library.widget.menulayout.SwipeMenuLayout
import com.hray.library.widget.refresh.HRefreshLayout
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.presenter.ChatConversationDialogPresenter
import com.live.voice_room.bussness.chat.presenter.control.IChatConversationDialogControl
import com.live.voice_room.event.UserLoginBus
import com.tencent.imsdk.v2.V2TIMCallback
import com.tencent.imsdk.v2.V2TIMManager
import ff.setSpan
import ff.setClickListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.time.TimeFormatter
import org.greenrobot.eventbus.ThreadMode
import app.netcheck.NetworkChecker.NetworkListener
import com.live.voice_room.app.AppSettings
import we.DensityUtils
import we.ToastUtils
import chatview.ChatConversationView2
import image.ImageLoader
import app.spans.FaceImageSpan
import androidx.core.content.ContextCompat

/**
 *consversation
 */
class ChatConversationFragmentDialog : HFragment<IChatConversationDialogControl.IChatConversationPresenter>(),
    ChatConversationView2 {
    override fun getViewContext(): Context {
        return getHostContext()
    }

    override fun getLayoutId(): Int {
        return R.layout.chat_fragment_convasation
    }

    override fun createPresenter(): IChatConversationDialogControl.IChatConversationPresenter {
        return ChatConversationDialogPresenter()
    }

    /**
     * Stays null until initView runs; the presenter reaches it through getConversationAdapter.
     */
    var adapter: BaseQuickAdapter<ConversationBean, BaseViewHolder>? = null

    override fun initView(view: View) {
        // EventBus throws if the same subscriber registers twice, so the isRegistered check lets
        // initView run again on a new view; the only unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)//注册事件
        // Pull-to-refresh is disabled, so only load-more and explicit reloads reach the presenter.
        requireView().findViewById<HRefreshLayout>(R.id.refreshLayout)!!.enableRefresh(false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(context)
        adapter = object : BaseQuickAdapter<ConversationBean, BaseViewHolder>(R.layout.chat_item_conversation) {
            override fun convert(holder: BaseViewHolder, item: ConversationBean) {
                val swipeLayout = holder.getView<SwipeMenuLayout>(R.id.swipeLayout)
                val rootView = holder.getView<View>(R.id.rootView)
                swipeLayout.setEnableLeftMenu(AppSettings.isLeftMenuEnabled())
                // Only noble levels 3 to 5 with viewIcon 1 get a background; every other row
                // clears it to 0, so recycled rows don't keep a noble background.
                if (item.noble >= 3 && item.viewIcon == 1) {
                    when (item.noble) {
                        3 -> rootView.setBackgroundResource(R.mipmap.ic_chat_noble_bg3)
                        4 -> rootView.setBackgroundResource(R.mipmap.ic_chat_noble_bg4)
                        5 -> rootView.setBackgroundResource(R.mipmap.ic_chat_noble_bg5)
                    }
                } else {
                    rootView.setBackgroundResource(0)
                }
                val avatarImg = holder.getView<ImageView>(R.id.userHeaderImg)
                // Helper and VShow rows use bundled icons and cannot be swiped, which keeps their
                // delete menu out of reach.
                if (item.extraConversation) {
                    if (item.isHelperItem) {
                        avatarImg.setImageResource(R.mipmap.ic_chat_conversation_helper)
                    } else if (item.isVShowItem) {
                        avatarImg.setImageResource(R.mipmap.ic_chat_conversation_logo)
                    }
                    swipeLayout.setEnableSwipe(false)
                } else {
                    ImageLoader.loadImage(context, avatarImg, item.headimgUrl)
                    swipeLayout.setEnableSwipe(true)
                }

                holder.setText(R.id.nameTv, item.nickname)
                holder.setText(
                    R.id.dateTv,
                    TimeFormatter.instance.formatSmartTime(item.lastDate, System.currentTimeMillis())
                )

                //读取数量
                val markTv = holder.getView<TextView>(R.id.markTv)
                // The badge is hidden for counts of 0 or less, and counts above 99 are capped: 150
                // shows "99+", while 42 shows "42".
                markTv.visibility = if (item.mUnreadTotal > 0) View.VISIBLE else View.GONE
                markTv.text = if (item.mUnreadTotal > 99) "99+" else item.mUnreadTotal.toString()
                val lastMessage = item.lastMessage
                val messageTv = holder.getView<TextView>(R.id.messageTv)
                // Type 2 shows msgInfo as plain text, and types 3 and 4 show fixed labels; any
                // other type, including a null lastMessage, goes through face and emoji parsing.
                when (lastMessage?.type) {
                    2 -> {
                        messageTv.text = lastMessage.msgInfo
                    }
                    3 -> {
                        messageTv.text = getString(R.string.image_format)
                    }
                    4 -> {
                        messageTv.text = getString(R.string.audio_format)
                    }
                    else -> {
                        val msgInfo = lastMessage?.msgInfo ?: ""
                        // Takes the first "[http" and the next "]" after it; the linkStart >= 0
                        // check is needed because a -1 start still lets indexOf find a "]" from
                        // the beginning.
                        val linkStart = msgInfo.indexOf("[http")
                        val linkEnd = msgInfo.indexOf("]", linkStart)
                        if (linkStart >= 0 && linkEnd > 0) {
                            val extData = msgInfo.substring(linkStart + 1, linkEnd)
                            // The bracketed link becomes " & ", giving "hi  &  ok", and the span
                            // from linkStart+1 to linkStart+2 covers exactly the "&".
                            val str = msgInfo.replaceRange(linkStart, linkEnd + 1, " & ").toString()
                            val spannable = SpannableString(str)
                            val d: Drawable =
                                ContextCompat.getDrawable(context, R.mipmap.ghql_icon_face)!!
                            // A 20dp square placeholder face is drawn in the "&" slot until the
                            // span finishes loading extData.
                            d.setBounds(0, 0, DensityUtils.dp2px(20f), DensityUtils.dp2px(20f))
                            val target = FaceImageSpan(context, messageTv, extData, d)
                            spannable.setSpan(
                                target, linkStart + 1,
                                linkStart + 2
                            )
                            messageTv.setText(spannable, TextView.BufferType.SPANNABLE)
                            // Loading starts only after the spannable holding the span has been
                            // set on messageTv, which the span was given.
                            target.startLoad()
                        } else {
                            // Without a link, the text is built by EmojiSpanBuilder, and a missing
                            // message becomes an empty string.
                            messageTv.setText(
                                EmojiSpanBuilder.build(msgInfo, false),
                                TextView.BufferType.SPANNABLE
                            )

                        }
                    }

                }

                // Opens the chat with the row's unread count; once connected, the local count is
                // zeroed and the list is redrawn, but only if something was unread.
                rootView.setClickListener {
                    ChatDialog.startChatWithListener(
                        getHostContext(), item.userId, item.nickname, item.mUnreadTotal,
                        object : NetworkListener {
                            override fun onConnected() {
                                if (item.mUnreadTotal>0){
                                    item.mUnreadTotal=0
                                    this@ChatConversationFragmentDialog.adapter?.notifyDataSetChanged()
                                }
                            }

                            override fun onDisconnected() {
                            }
                        }
                    )
                }
                val delBtn = holder.getView<View>(R.id.delBtn)
                // Taps on the delete button are ignored for helper and VShow rows.
                delBtn.setOnClickListener {
                    if (!item.isHelperItem && !item.isVShowItem) {
                        deleteConversation2(item)
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        // onRefresh does nothing because refresh is disabled; load-more passes false so the
        // presenter appends a page.
        requireView().findViewById<HRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener(object : HRefreshLayout.OnRefreshListener {
            override fun onRefresh() {}
            override fun onLoadMore() {
                getPresenter()?.loadConversations(false)
            }
        })
    }

    override fun onConversationsLoaded(lists: List<ConversationBean>, isRefresh: Boolean) {
        // Returns silently when the view is gone or lacks these widgets, so presenter callbacks
        // that arrive after the view is destroyed do nothing.
        if (view?.findViewById<HRefreshLayout>(R.id.refreshLayout) == null || view?.findViewById<ViewState>(
                R.id.viewState) == null) return
        requireView().findViewById<HRefreshLayout>(R.id.refreshLayout)!!.finishRefreshLayout()
        if (isRefresh) {
            adapter?.setList(lists)
            // The empty state (3) appears only when a refresh returns nothing and the adapter has
            // no header; otherwise the ViewState is hidden, and load-more results never touch it.
            if (lists.isEmpty() && adapter!!.headerLayoutCount <= 0) {
                requireView().findViewById<ViewState>(R.id.viewState)!!.setState(3)
            } else {
                requireView().findViewById<ViewState>(R.id.viewState)!!.visibility = View.GONE
            }
        } else {
            adapter?.addData(lists)
        }
    }

    override fun getConversationAdapter(): BaseQuickAdapter<ConversationBean, BaseViewHolder>? {
        return adapter
    }

    override fun getViewState(): ViewState? {
        return view?.findViewById<ViewState>(R.id.viewState)
    }

    /**
     * Unlike onConversationsLoaded, this uses requireView without a check, so it needs a live
     * view.
     */
    override fun setLoadMoreEnabled(b: Boolean) {
        requireView().findViewById<HRefreshLayout>(R.id.refreshLayout)!!.enableLoadMore(b)
    }

    private fun deleteConversation2(bean: ConversationBean) {
        // The IM deletion comes first; on failure a toast is shown and the list stays as it is,
        // and only on success is the bean removed through the presenter.
        V2TIMManager.getConversationManager().deleteConversation(bean.conversationId, object : V2TIMCallback {
            override fun onError(code: Int, message: String) {
                ToastUtils.show(getHostContext().getString(R.string.delete_conversation_failure))
            }

            override fun onSuccess() {
                getPresenter()?.removeConversation(bean)
            }

        })
    }

    override fun initData() {
        // Without a ViewState nothing loads; the retry listener repeats the first-page load with
        // refresh set to true.
        if (view?.findViewById<ViewState>(R.id.viewState) == null) return
        requireView().findViewById<ViewState>(R.id.viewState)!!.setState(0)
        requireView().findViewById<ViewState>(R.id.viewState)!!.setOnTryListener {
            getPresenter()?.loadConversations(true)
        }
        getPresenter()?.loadConversations(true)
    }

    /**
     * Runs on the main thread; logout events, where isLogin is false, are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginSuccess(userLoginBus: UserLoginBus) {
        if (userLoginBus.isLogin) {
            // Existing rows are cleared before the reload so the previous account's conversations
            // are not shown while it loads.
            if ((adapter?.data?.size ?: 0) > 0) {
                adapter?.setList(null)
            }
            getPresenter()?.loadConversations(true)
        }
    }

    override fun onDestroy() {
        // Unregistering happens in onDestroy rather than onDestroyView, which matches the
        // isRegistered guard in initView.
        EventBus.getDefault().unregister(this)//取消事件注册


        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
