/*
 * Loads the user's chat conversations from the Tencent IM SDK page by page, turns each SDK
 * conversation into a ConversationBean, and passes the result to the view. The conversations list
 * is shared state: loadConversations rebuilds or extends it, onConversationsChanged (reached
 * through EventBus) merges changed conversations into it, and updateConversationItem (reached
 * through the ConversationManager listener) patches entries in place. register must run first so
 * that both change paths are wired; onDestroy removes both. After each batch of new or changed
 * beans, fetchUsersInfo requests user profiles for just that batch.
 */
package com.live.voice_room.bussness.chat.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import app.chat.conversation.ConversationManager
import com.fengyou.books.R
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.app.MyApp
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.GiftCustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.ShareCustomMessage
import com.live.voice_room.bussness.chat.data.bean.notice.NobleNotice
import com.live.voice_room.bussness.chat.data.bean.notice.SquareNotice
import com.live.voice_room.bussness.chat.presenter.control.IChatConversationControl
import com.live.voice_room.event.ConversationChangerBus
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.alibaba.fastjson.JSON
import org.greenrobot.eventbus.ThreadMode
import we.ResourceHelper
import im.ImUserIdMapper

class ChatConversationPresenter : IChatConversationControl.IChatConversationPresenter() {
    /**
     * Paging cursor returned by the SDK; a non-refresh load starts from it, while a refresh always
     * starts from 0.
     */
    private var nextSeq: Long = 0
    private val pageSize = 50
    /**
     * Conversations with these user IDs are skipped by both the paged load and the change path.
     */
    private val ignoredUserIds = listOf("admin_super", "notify_admin", "visitor_centre")
    private var changeListener: ConversationManager.ConversationListener? = null
    /**
     * Backs the view on refresh and change updates; getConversations hands out this same instance,
     * so callers see every later mutation.
     */
    private var conversations = ArrayList<ConversationBean>()

    override fun register(
        intent: Intent?,
        savedInstanceState: Bundle?
    ) {
        // Subscribing here is what lets eventConversationChanger receive ConversationChangerBus
        // posts on the main thread; onDestroy unregisters.
        EventBus.getDefault().register(this)
        registerChangeListener()
    }

    /**
     * Removes only the first entry with a matching id; the break ends iteration right after the
     * list is modified. Only the local list changes; the view is not told here.
     */
    override fun removeConversation(conversationId: String) {
        for (bean in conversations) {
            if (bean.conversationId == conversationId) {
                conversations.remove(bean)
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventConversationChanger(conversationBean: ConversationChangerBus) {
        // A post with a null list is ignored.
        if (conversationBean.conversationList != null) onConversationsChanged(conversationBean.conversationList)
    }

    override fun loadConversations(isRefresh: Boolean) {
        // A refresh empties the list and seeds it with the helper entry and then the official
        // entry, so SDK results are appended after index 1.
        if (isRefresh) {
            conversations.clear()
            addTopItem()
            addSecondTopItem()
        }
        // Page size is 50. For example, a second page asks for up to 50 conversations starting
        // from the nextSeq saved by the first.
        V2TIMManager.getConversationManager().getConversationList(
            if (isRefresh) 0 else nextSeq,
            pageSize,
            object : V2TIMValueCallback<V2TIMConversationResult> {
                override fun onSuccess(result: V2TIMConversationResult?) {
                    var stateView: ViewState?
                    if (result == null) {
                        stateView = view?.stateView
                        stateView?.visibility = View.GONE
                        view?.showConversations(conversations, isRefresh)
                        return
                    }
                    nextSeq = result.nextSeq
                    val list = result.conversationList
                    val allItem: MutableList<ConversationBean> = java.util.ArrayList()
                    if (list != null) {
                        // Uses the raw SDK count before filtering: 50 returned means more, 37
                        // means no more, even if some of those 50 are later dropped.
                        view?.setHasMore(list.size >= pageSize)
                        for (tmp in list) {
                            // buildConversationBean can still return null (no last message, or no
                            // custom element for the special IDs), and such conversations are
                            // dropped.
                            if (tmp.userID != null && !ignoredUserIds.contains(tmp.userID)) {
                                val cb = buildConversationBean(tmp)
                                if (cb != null) {
                                    allItem.add(cb)
                                }
                            }
                        }
                        // New beans join the shared list in both modes, in SDK order.
                        conversations.addAll(allItem)
                        var pos = -1
                        // On refresh, the first square item anywhere in the full list is moved to
                        // index 0; pos stays -1 when none exists, and 0 needs no move, hence the >
                        // 0 test.
                        if (isRefresh) {
                            for (bean in conversations) {
                                if (bean.isSquareItem) {
                                    pos = conversations.indexOf(bean)
                                    break
                                }
                            }

                            if (pos > 0) {
                                val bean = conversations.removeAt(pos)
                                conversations.add(0, bean)
                            }

                            view?.showConversations(conversations, isRefresh)
                        } else {
                            for (bean in allItem) {
                                if (bean.isSquareItem) {
                                    pos = allItem.indexOf(bean)
                                    break
                                }
                            }

                            if (pos > 0) {
                                val bean = allItem.removeAt(pos)
                                allItem.add(0, bean)
                            }

                            view?.showConversations(allItem, isRefresh)
                        }
                        stateView = view?.stateView
                        stateView?.visibility = View.GONE
                        // Profiles are requested only for this page's beans, not the seeded
                        // entries.
                        fetchUsersInfo(allItem)
                    }
                }

                // On failure nothing is shown; after a refresh the list has already been cleared
                // and reseeded.
                override fun onError(code: Int, desc: String?) {
                    val stateView = view?.stateView
                    stateView?.state = 2
                }
            })
    }

    /**
     * Fixed sort keys rank the special entries: helper MAX-1, official MAX-3, square MAX-4, noble
     * MAX-5, all far above the millisecond timestamps of ordinary entries.
     */
    private fun addTopItem() {
        val bean = ConversationManager.getInstance().helperConversation
        bean.sort = Long.MAX_VALUE - 1
        conversations.add(bean)
    }

    private fun addSecondTopItem() {
        val bean = ConversationManager.getInstance().officialConversation
        bean.sort = Long.MAX_VALUE - 3
        conversations.add(bean)
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getConversations(): MutableList<ConversationBean> {
        return conversations
    }

    /**
     * Undoes both registrations from register before the base class handles destruction.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
        changeListener?.let { ConversationManager.getInstance().removeListener(it) }
        super.onDestroy(owner)
    }

    /**
     * Merges an SDK change batch into the shared list, reorders it, and redisplays it in full.
     */
    private fun onConversationsChanged(v2TIMConversations: List<V2TIMConversation?>?) {
        val allItem: MutableList<ConversationBean> = java.util.ArrayList()

        v2TIMConversations?.let {
            for (tmp in it) {
                if (!ignoredUserIds.contains(tmp?.userID) && tmp?.userID != null) {
                    val cb = buildConversationBean(tmp)
                    if (cb != null) {
                        allItem.add(cb)
                    }
                }
            }

            // A changed bean replaces the entry with the same userId at the same index, keeping
            // its noble and viewIcon so profile data fetched earlier is not lost.
            for (ob in allItem) {
                var isNew = true
                for (bean in conversations) {
                    if (ob.userId == bean.userId) {
                        isNew = false
                        ob.noble = bean.noble
                        ob.viewIcon = bean.viewIcon
                        val index = conversations.indexOf(bean)
                        conversations.remove(bean)
                        conversations.add(index, ob)
                        break
                    }
                }
                if (isNew) {
                    // New conversations go right after the last extra entry
                    for (i in conversations.size - 1 downTo 0) {
                        if (conversations[i].extraConversation) {
                            conversations.add(i + 1, ob)
                            break
                        }
                    }
                }
            }
            // Move the square item to the top
            var pos = -1
            for (bean in conversations) {
                if (bean.isSquareItem) {
                    pos = conversations.indexOf(bean)
                    break
                }
            }
            if (pos > 0) {
                val bean = conversations.removeAt(pos)
                conversations.add(0, bean)
            }

            // Sorting runs after the square move, so the final order is whatever
            // ConversationComparator decides.
            if (conversations.size > 1) {
                conversations.sortWith(ConversationComparator())
            }
            // Always passes the whole list with isRefresh true, even for a single change.
            view?.showConversations(conversations, true)
            // Profiles are fetched only for the beans in this change batch.
            fetchUsersInfo(allItem)
        }
    }

    /**
     * Copies unread count, date, name, avatar and message text into every entry with a matching
     * userId, without replacing the entry.
     */
    private fun updateConversationItem(conversationBean: ConversationBean) {
        for (o in conversations) {
            if (o.userId == conversationBean.userId) {
                o.mUnreadTotal = conversationBean.mUnreadTotal
                o.lastDate = conversationBean.lastDate
                o.nickname = conversationBean.nickname
                o.headimgUrl = conversationBean.headimgUrl
                o.lastMessage?.apply {
                    // The incoming bean must carry a last message with text, or !! throws; nothing
                    // is copied when the existing entry has no lastMessage.
                    msgInfo = conversationBean.lastMessage?.msgInfo!!
                }
                val index = conversations.indexOf(o)
                val lm = view?.recyclerView?.layoutManager
                // as? yields null for a non-linear layout manager, and then no row is refreshed.
                // Only rows inside the visible range get notifyItemChanged.
                val firstPosition = (lm as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                val lastPosition = (lm as? LinearLayoutManager)?.findLastVisibleItemPosition()
                if ((firstPosition != null && lastPosition != null) && (index in firstPosition..lastPosition)) {
                    view?.adapter?.notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Two special user IDs get dedicated builders; any other conversation without a last message
     * yields null.
     */
    private fun buildConversationBean(conversation: V2TIMConversation): ConversationBean? {
        if (conversation.userID == "noble_admin") {
            return buildNobleBean(conversation)
        }
        if (conversation.userID == "money_admin") {
            return buildSquareBean(conversation)
        }
        val lastMsg = conversation.lastMessage ?: return null
        val bean = ConversationBean()
        bean.nickname = conversation.showName
        bean.headimgUrl = conversation.faceUrl
        if (conversation.userID != null) {
            // Removes every "test" substring, so "test123" becomes "123".
            bean.userId = conversation.userID.replace("test", "")
        }
        bean.conversationId = conversation.conversationID
        // The SDK timestamp is in seconds; ×1000 gives milliseconds, e.g. 1_000 → 1_000_000. sort
        // uses the same value.
        bean.lastDate = lastMsg.timestamp * 1000
        bean.sort = lastMsg.timestamp * 1000
        bean.isGroup = conversation.type == 2
        bean.mUnreadTotal = conversation.unreadCount
        val lastMessage = ConversationBean.LastMessage()
        lastMessage.type = lastMsg.elemType
        // Text messages show their text. Custom messages are parsed as CustomMessage: c_type 1001
        // gives a share line, 1002 a gift line, and anything else the unknown-message string.
        // Other element types leave msgInfo unset.
        if (lastMsg.textElem != null) {
            lastMessage.msgInfo = lastMsg.textElem.text
        } else if (lastMsg.customElem != null) {
            // Malformed JSON, or a c_data that is not a String, throws inside this try; the trace
            // is printed and msgInfo keeps its default.
            try {
                val customMsg =
                    JSON.parseObject<CustomMessage?>(
                        String(lastMsg.customElem.data), CustomMessageTypeReference()
                    )
                when {
                    customMsg != null && customMsg.c_type == 1001 -> {
                        val share =
                            JSON.parseObject(
                                customMsg.c_data as String,
                                ShareCustomMessage::class.java
                            )
                        lastMessage.msgInfo = ResourceHelper.getString(
                            R.string.together_switch_live,
                            share.anchorName
                        )
                    }

                    customMsg != null && customMsg.c_type == 1002 -> {
                        val gift = JSON.parseObject(customMsg.c_data as String, GiftCustomMessage::class.java)
                        lastMessage.msgInfo = MyApp.mContext.getString(
                            R.string.gift_chat_format_custom,
                            gift.giftName,
                            gift.giftNum.toString()
                        )
                    }

                    else -> {
                        lastMessage.msgInfo = ResourceHelper.getString(R.string.chat_unknown_message)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        bean.lastMessage = lastMessage
        return bean
    }

    private fun buildNobleBean(conversation: V2TIMConversation): ConversationBean? {
        // Two-level parse: the custom element bytes become a BaseChat, and its data string becomes
        // a NobleNotice. Returns null when there is no custom element; a parse failure is not
        // caught inside this method.
        val data = conversation.lastMessage?.customElem ?: return null
        val str = JSON.parseObject(
            JSON.parseObject(
                String(data.data),
                BaseChat::class.java
            ).data, NobleNotice::class.java
        ) as NobleNotice

        val bean = ConversationBean()
        // Non-null here, because the custom element check above already required a last message.
        val lastMsg = conversation.lastMessage
        bean.nickname = ResourceHelper.getString(R.string.noble_notice)
        bean.headimgUrl = conversation.faceUrl
        bean.userId = conversation.userID
        bean.conversationId = conversation.conversationID
        bean.isGroup = conversation.type == 2
        bean.sort = Long.MAX_VALUE - 5
        bean.mUnreadTotal = conversation.unreadCount
        val lastMessage = ConversationBean.LastMessage()
        lastMessage.msgInfo = str.getMess()

        lastMsg?.let {
            bean.lastDate = it.timestamp * 1000
            lastMessage.type = it.elemType
        }
        bean.lastMessage = lastMessage
        return bean
    }

    /**
     * Same two-level parse into SquareNotice; the inner ?: return null exits with null when there
     * is no custom element.
     */
    private fun buildSquareBean(conversation: V2TIMConversation): ConversationBean? {
        val square: SquareNotice =
            JSON.parseObject(
                JSON.parseObject(
                    String(conversation.lastMessage?.customElem?.data ?: return null),
                    BaseChat::class.java
                ).data, SquareNotice::class.java
            ) as SquareNotice

        val bean = ConversationBean()
        val lastMsg = conversation.lastMessage
        bean.nickname = ResourceHelper.getString(R.string.income_message)
        // Unlike buildConversationBean, the userId keeps its raw value, and no avatar is set.
        bean.userId = conversation.userID
        bean.conversationId = conversation.conversationID
        bean.isGroup = conversation.type == 2
        bean.sort = Long.MAX_VALUE - 4
        bean.mUnreadTotal = conversation.unreadCount
        val lastMessage = ConversationBean.LastMessage()

        lastMsg?.let {
            bean.lastDate = it.timestamp * 1000
            lastMessage.type = it.elemType
        }

        // The first true flag wins, in the order reward, pay, comment; with none set, msgInfo
        // stays unset.
        if (square.isReward) {
            lastMessage.msgInfo = ResourceHelper.getString(
                R.string.square_reward_chat,
                square.nickName,
                square.num
            )
        } else if (square.isPay) {
            lastMessage.msgInfo =
                ResourceHelper.getString(R.string.square_paid_chat, square.nickName, square.num)
        } else if (square.isComment) {
            lastMessage.msgInfo = ResourceHelper.getString(
                R.string.square_comment_chat,
                square.nickName,
                square.num
            )
        }
        bean.lastMessage = lastMessage
        return bean
    }

    /**
     * Kept in a field so onDestroy can remove the same listener instance it added here.
     */
    private fun registerChangeListener() {
        changeListener = object : ConversationManager.ConversationListener {
            override fun onConversationChanged(bean: ConversationBean) {
                updateConversationItem(bean)
            }
        }
        changeListener?.let { ConversationManager.getInstance().addListener(it) }
    }

    private fun fetchUsersInfo(allItem: MutableList<ConversationBean>) {
        // An empty batch makes no SDK request.
        if (allItem.isEmpty()) return

        val userIDs = mutableListOf<String>()
        for (bean in allItem) {
            // Each bean's userId is mapped through ImUserIdMapper before the request, and the
            // callback receives the beans and this presenter.
            userIDs.add(ImUserIdMapper.mapImUserId(bean.userId))
        }
        V2TIMManager.getInstance().getUsersInfo(
            userIDs,
            UsersInfoCallback(allItem, this)
        )
    }
}
