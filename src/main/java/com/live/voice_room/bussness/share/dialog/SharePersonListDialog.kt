/*
 * Shows a bottom popup that lists the user's friends one page at a time, optionally filtered by
 * the search box, and lets the user share the current live room with a friend by tapping their
 * row. getData loads pages into the refresh layout, and the search watcher cancels any request
 * still running through closeLastDisposable before reloading from page 1. A tap marks the friend
 * as shared right away and sends an IM custom message; if sending fails, that mark is undone.
 * shareUserList holds the ids shared during this popup's life, so filterMe can re-mark rows when
 * pages are reloaded or appended.
 */
package com.live.voice_room.bussness.share.dialog

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.rx.RxLifecycleUtils
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.chat.data.bean.FriendBean
import com.live.voice_room.bussness.chat.data.bean.FriendListResult
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.ShareCustomMessage
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.common.widget.redname.RedNameTextView
import com.lxj.xpopup.core.BottomPopupView

import api.ApiHolder
import callback.ChatSendCallback
import im.ChatMessageSender
import com.hray.library.util.http.HttpObserver
import com.fengyou.books.R.id as ViewIds
import image.ImageLoader
import com.alibaba.fastjson.JSON
import message.MessageBuilder
import com.lxj.xpopup.XPopup
import io.reactivex.disposables.Disposable
import nk.UserSession
import we.ToastUtils

class SharePersonListDialog(context: Context) : BottomPopupView(context) {

    companion object {
        //直播房类型
        const val shareLiveType = 0

        /**
         * The share type is set on the instance before the popup is shown, so the item click
         * handler sees it. The popup has no shadow, does not close on an outside touch and does
         * not auto-focus the search box.
         */
        fun show(context: Context, liveType: Int = shareLiveType) {
            val dialog = SharePersonListDialog(context)
            dialog.liveShareType = liveType

            XPopup.Builder(context)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .autoFocusEditText(false)
                .asCustom(dialog)
                .show()
        }
    }

    //直播房类型
    private var liveShareType = shareLiveType

    /**
     * Page size sent with every friend-list request.
     */
    private val size: Int = 10
    /**
     * Page that the next load-more asks for. A refresh always asks for page 1 and then sets this
     * to 2; each successful load-more adds one. For example, refresh, then load-more asks for page
     * 2 and leaves page at 3.
     */
    private var page: Int = 1

    /**
     * Subscription of the latest friend-list request, stored in onSubscribe, so a new search can
     * cancel a reply that would otherwise overwrite newer results.
     */
    private var disposable: Disposable? = null
    /**
     * Sent with every request; when it is empty, showEmptyView uses the plain friend-list empty
     * text instead of the search one.
     */
    private var searchKey = ""

    //成功分享的列表数据
    private val shareUserList = ArrayList<Long>()

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_chat_friend_list
    }

    override fun onCreate() {
        super.onCreate()

        // Every text change, including clearing, starts a fresh load from page 1 with the current
        // key.
        findViewById<HEditText>(ViewIds.searchEt).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the text empties the list, cancels a request already running and reloads
                // without a search key.
                if (s.isNullOrEmpty()) {
                    findViewById<ImageView>(ViewIds.clearIv).visibility = View.GONE
                    searchKey = ""
                    closeLastDisposable()
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.setNewData(null)
                } else {
                    searchKey = s.toString()
                    findViewById<ImageView>(ViewIds.clearIv).visibility = View.VISIBLE
                    closeLastDisposable()
                }
                getData(true)
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        // Clearing the text goes through the watcher above, which resets the key and reloads.
        findViewById<ImageView>(ViewIds.clearIv).setOnClickListener {
            findViewById<HEditText>(ViewIds.searchEt).setText("")
        }
        (findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Binds each row: avatar, name and a shared marker; rows already shared are dimmed to 0.3
        // alpha.
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).setTDataManager(object : HRefreshRecyclerLayout.TDataManager<FriendBean>() {
                override fun getItemLayoutId(): Int {
                    return R.layout.item_chat_friend_page_share
                }

                override fun convert(baseViewHolder: BaseViewHolder, item: FriendBean) {
                    ImageLoader.loadImage(
                        context,
                        baseViewHolder.getView<ImageView>(R.id.userHeaderImg),
                        item.headimgUrl
                    )
                    // The second argument is true only when the friend's userId differs from
                    // numId.
                    baseViewHolder.getView<RedNameTextView>(R.id.nameTv).setRedName(item.nickname, item.userId != item.numId)
                    baseViewHolder.setVisible(R.id.shareFlagTv, item.isShare)
                    baseViewHolder.getView<View>(R.id.rootView).alpha = if (item.isShare) 0.3f else 1f
                }
            })
        // Already-shared rows are ignored, and so is every tap unless the share type is the
        // live-room type. The row is marked shared before sending, so a second tap cannot send
        // again while the first send is pending.
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.setOnItemClickListener { adapter, _, position ->
            val friend = adapter.data[position] as FriendBean
            if (friend.isShare || liveShareType != shareLiveType) return@setOnItemClickListener
            //发送分享消息
            shareUserList.add(friend.userId)
            friend.isShare = true
            adapter.notifyItemChanged(position)
            toShareLiveRoomIm(friend)
        }
        // The layout's pull-to-refresh and load-more both come here, with the flag telling which
        // one it is.
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).setOnLoadDataListener {
            getData(it)
        }
        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).autoRefreshLayout()
    }

    /**
     * Fills a share message from the current room and anchor, then sends it to the friend. If
     * either the room or the anchor is missing, it returns without sending and without showing a
     * toast.
     */
    private fun toShareLiveRoomIm(friend: FriendBean) {
        val roomInfo = LiveRoomManager.getInstance().roomInfo ?: return
        val anchInfo = LiveRoomManager.getInstance().currAnchorInfo ?: return
        val shareCustomMessage = ShareCustomMessage()
        shareCustomMessage.resUserId = UserSession.getUserId()
        shareCustomMessage.roomId = roomInfo.roomId
        shareCustomMessage.roomType = roomInfo.roomType
        shareCustomMessage.roomTitle = roomInfo.roomName
        shareCustomMessage.roomCover = roomInfo.coverImg
        shareCustomMessage.anchorUserId = anchInfo.id
        shareCustomMessage.anchorName = anchInfo.nickname
        shareCustomMessage.anchorImg = anchInfo.headimgUrl
        shareCustomMessage.shareMsg = ""
        // The instruction string carries the room id of the room being shared.
        shareCustomMessage.shareInstruct = "hihi:enterRoom=${roomInfo.roomId}"
        shareCustomMessage.shareTime = System.currentTimeMillis()

        val customMessage = CustomMessage()
        // The share payload is wrapped with custom type 1001, turned into JSON and built into an
        // IM message.
        customMessage.c_type = 1001
        customMessage.c_data = shareCustomMessage

        val messageInfo = MessageBuilder.build(JSON.toJSONString(customMessage))

        // The friend's numeric userId, as a string, is the receiver.
        ChatMessageSender.sendMessage(messageInfo.timMessage, friend.userId.toString(), object : ChatSendCallback {
                override fun onSuccess(data: Any?) {
                    ToastUtils.show(context?.getString(R.string.share_success))
                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    // Undoes the earlier mark, so a later refresh (via filterMe) and later taps
                    // treat this friend as not shared.
                    shareUserList.remove(friend.userId)
                    friend.isShare = false
                    // The list and toasts are only updated while the popup is still showing.
                    if (!isDismiss) {
                        // Looks up this friend's row, since the list may have been refreshed or
                        // paged since the tap; a negative index means no row is found and no row
                        // is redrawn.
                        val index = findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.data.indexOf(friend)
                        if (index >= 0) {
                            val layoutManager = findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).recyclerView?.layoutManager
                            // Only a row currently on screen is redrawn; an off-screen row is
                            // redrawn when it is bound again.
                            if (layoutManager is LinearLayoutManager
                                && index >= layoutManager.findFirstVisibleItemPosition() && index <= layoutManager.findLastVisibleItemPosition()) {
                                friend.isShare = false
                                findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.notifyItemChanged(index)
                            }
                        }
                        // Known error codes map to fixed strings; 120003 and 120004 pick different
                        // block messages. Any other code shows the server's errorMessage and
                        // returns, so only one toast is shown.
                        val toast = when (errorCode) {
                            6014 -> context.getString(R.string.chat_not_login)
                            120001, 10016 -> context.getString(R.string.send_chat_failure)
                            120003, 120004 -> if (errorCode == 120003) context.getString(R.string.str_you_have_blocked_the_other)
                            else context.getString(R.string.str_other_have_blocked_the_you)
                            9519 -> context.getString(R.string.please_check_network)
                            20009 -> context.getString(R.string.no_friend_send_failure)
                            20012 -> context.getString(R.string.mute_message)
                            else -> {
                                ToastUtils.show(errorMessage)
                                return
                            }
                        }
                        ToastUtils.show(toast)

                    }
                }
            })
    }

    /**
     * Sets isShare on each loaded friend from shareUserList, so shares made in this popup stay
     * marked on rows loaded later. A null list is skipped.
     */
    private fun filterMe(list: List<FriendBean>?) {
        list?.forEach { friend ->
            friend.isShare = shareUserList.contains(friend.userId)
        }
    }

    /**
     * Picks the empty text by whether a search is active. If the list is empty, the view state is
     * set to 3; otherwise the state view is hidden.
     */
    private fun showEmptyView(empty: Boolean, isSearching: Boolean) {
        if (isSearching) {
            findViewById<ViewState>(ViewIds.viewState).setEmptyInfo(context.getString(R.string.search_friend_empty))
        } else {
            findViewById<ViewState>(ViewIds.viewState).setEmptyInfo(context.getString(R.string.friend_empty))
        }
        if (empty) {
            findViewById<ViewState>(ViewIds.viewState).setState(3)
        } else {
            findViewById<ViewState>(ViewIds.viewState).visibility = View.GONE
        }
    }

    /**
     * 获取好友列表
     */
    fun getData(isRefresh: Boolean) {
        // A refresh always asks for page 1, whatever page holds.
        val pageIndex = if (isRefresh) 1 else page
        // The request is bound to a lifecycle through RxLifecycleUtils.
        ApiHolder.getInstance().getFriendList(searchKey, pageIndex, size)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(object : HttpObserver<FriendListResult>() {
                override fun onSuccess(data: FriendListResult) {
                    // Stops here if the refresh layout can no longer be found.
                    if (findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout) == null) return
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    // Load-more stays on only while this page is before the last one: with
                    // totalPage 3, page 2 keeps it on and page 3 turns it off.
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).enableLoadMore(pageIndex < data.totalPage)
                    if (isRefresh) {
                        // Page 1 has just been loaded, so the next load-more asks for page 2.
                        page = 2
                        filterMe(data.result)
                        // The empty view is only updated on a refresh; an empty later page leaves
                        // it as it is.
                        showEmptyView(data.result.isNullOrEmpty(), searchKey.isNotEmpty())
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).replaceData(data.result)
                    } else {
                        // Advanced before appending, so the next load-more asks for the page after
                        // this one.
                        page++
                        filterMe(data.result)
                        findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).addData(data.result)
                    }
                }

                override fun onError(e: HttpErrorException?) {
                    if (findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout) == null) return
                    findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).finishRefreshLayout()
                    // Error code 2 clears the list and shows the empty view; code 3 only turns off
                    // load-more; any other error shows its message as a toast.
                    when (e?.code) {
                        2 -> {
                            findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).adapter.setNewData(null)
                            showEmptyView(true, searchKey.isNotEmpty())
                        }
                        3 -> findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).enableLoadMore(false)
                        else -> ToastUtils.show(e?.message)
                    }
                }

                // Keeps the handle so closeLastDisposable can cancel this request.
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    disposable = d
                }
            })
    }

    /**
     * Cancels the stored request and stops the refresh indicator, which the cancelled request
     * would no longer finish. Does nothing when no request is stored.
     */
    private fun closeLastDisposable() {
        disposable?.let {
            it.dispose()
            disposable = null
            findViewById<HRefreshRecyclerLayout>(ViewIds.refreshLayout).finishRefreshLayout()
        }
    }
}
