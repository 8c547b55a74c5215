package com.live.voice_room.bussness.chat.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import api.ApiHolder
import chatview.ChatConversationView2
import com.fengyou.books.R
import com.hray.library.util.rx.RxLifecycleUtils
import com.live.voice_room.app.App
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.data.bean.custom.GiftCustomMessage
import com.live.voice_room.bussness.chat.data.bean.custom.ShareCustomMessage
import com.live.voice_room.bussness.chat.data.bean.notice.AddFriendNotice
import com.live.voice_room.bussness.chat.presenter.control.IChatConversationDialogControl
import com.live.voice_room.bussness.chat.view.dialog.FriendApplyListDialog
import com.live.voice_room.event.ConversationChangerBus
import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationResult
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import ff.setClickListener
import im.ImUserIdMapper
import image.ImageLoader
import com.alibaba.fastjson.JSON
import app.chat.conversation.ConversationManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import nk.UserSession
import we.DensityUtils
import utils.PreferenceStore
import we.ResourceHelper

class ChatConversationDialogPresenter : IChatConversationDialogControl.IChatConversationPresenter(){
    var conversations = mutableListOf<ConversationBean>()
    val pageSize = 50
    var nextSeq: Long = 0
    var changeListener: ConversationManager.ConversationListener ?= null

    val excludedUserIds = listOf(
        "admin_super", "notify_admin",
        "noble_admin", "money_admin",
        "visitor_centre"
    )

    private val chatView: ChatConversationView2?
        get() = view as? ChatConversationView2

    override fun onCreate(intent: Intent?, args: Bundle?) {
        // The EventBus registration here is paired with the unregister in onDestroy, and the
        // change listener is paired with removeListener there.
        EventBus.getDefault().register(this)
        registerChangeListener()
    }

    /**
     * Only the first entry with a matching userId is removed. The loop breaks right after the
     * remove, because continuing a for-each over a list that was just changed would throw
     * ConcurrentModificationException.
     */
    override fun removeConversation(conversationBean: ConversationBean) {
        // An empty list or no match leaves the view untouched.
        for (item in conversations) {
            if (item.userId == conversationBean.userId) {
                conversations.remove(item)
                this.chatView?.onConversationsLoaded(conversations, true)
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventConversationChanger(conversationBean: ConversationChangerBus) {
        if (conversationBean.conversationList != null) {
            handleConversationList(conversationBean.conversationList)
        }
    }


    override fun loadConversations(refrish: Boolean) {
        if (refrish) {
            conversations.clear()
            buildHelperHeader()
        }
        // A refresh always starts from seq 0; a later page continues from the nextSeq saved by the
        // previous successful load.
        V2TIMManager.getConversationManager().getConversationList(
            if (refrish) 0 else nextSeq, pageSize,
            object : V2TIMValueCallback<V2TIMConversationResult?> {
                override fun onSuccess(v2TIMConversationResult: V2TIMConversationResult?) {
                    view?.apply {
                        // Results are dropped when the view has no stateView at the time the
                        // callback arrives.
                        if (stateView==null)return
                        nextSeq = v2TIMConversationResult!!.getNextSeq()
                        val v2TIMConversationList =
                            v2TIMConversationResult.getConversationList()
                        val loadConversations = mutableListOf<ConversationBean>()
                        if (v2TIMConversationList!=null){
                            // More pages are assumed only when this page came back full. A last
                            // page of exactly 50 therefore leads to one more request that returns
                            // nothing.
                            chatView?.setLoadMoreEnabled(v2TIMConversationList.size >= pageSize)
                            for (conversationFromSDK in v2TIMConversationList) {
                                // System accounts listed in excludedUserIds and every group
                                // conversation are left out of the list.
                                if (excludedUserIds.contains(conversationFromSDK.getUserID())
                                    || (conversationFromSDK.getGroupID() != null)
                                ) {
                                    continue
                                }
                                val conversation =
                                    toConversationBean(conversationFromSDK)
                                conversation?.apply {
                                    loadConversations.add(this)
                                }
                            }
                            conversations.addAll(loadConversations)
                            chatView?.viewState?.isVisible = false
                            // A refresh redraws the whole accumulated list. A later page passes
                            // only the newly loaded entries.
                            if (refrish) {
                                chatView?.onConversationsLoaded(conversations, refrish)
                                if (conversations.size <= 0 && (chatView?.conversationAdapter?.headerLayoutCount?:0)<=0){
                                    chatView?.viewState?.setState(3)
                                    return
                                }
                                chatView?.viewState?.isVisible = false
                            } else {
                                chatView?.onConversationsLoaded(loadConversations, refrish)
                            }
                            // User info is requested only for the entries from this page, not the
                            // whole list.
                            requestUsersInfo(loadConversations)
                        }

                    }
                }

                override fun onError(code: Int, desc: String?) {
                    view?.apply {
                        if (stateView==null)return
                        chatView?.viewState?.setState(2)
                    }

                }
            })
    }

    fun buildHelperHeader() {
        val helperStr =PreferenceStore.getInstance().getString(ConversationManager.getInstance().helperMessageKey())
        // Without a stored helper message, no helper header is built.
        if (helperStr.isNullOrEmpty()){
            chatView?.conversationAdapter?.removeAllHeaderView()
            return
        }else{
            val helperConversationBean =ConversationManager.getInstance().helperConversation
            var AddFriendInfo: AddFriendNotice? =null
            try {
                AddFriendInfo= JSON.parseObject(
                    helperConversationBean.extraInfo,
                    AddFriendNotice::class.java
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The header is shown only when extraInfo parsed, a context exists, and the last
            // message differs from the message_empty string.
            if (AddFriendInfo!=null && chatView?.viewContext!=null
                &&(helperConversationBean.lastMessage!!.msgInfo !=
                 chatView?.viewContext!!.getString(R.string.message_empty))){

              val helperView =View.inflate(chatView?.viewContext, R.layout.chat_header_conversation,null)
              val headImg =helperView.findViewById<ImageView>(R.id.userHeaderImg)
                ImageLoader.loadImage(chatView?.viewContext,headImg,AddFriendInfo.headimgUrl)
                helperView.findViewById<TextView>(R.id.userNameTv).setText(AddFriendInfo.nickname)
              val mark=helperView.findViewById<TextView>(R.id.markTv)
                if (helperConversationBean.mUnreadTotal>0){
                    mark.isVisible=true
                    val layoutParams =mark.layoutParams as ConstraintLayout.LayoutParams
                    if (helperConversationBean.isVShowSystem){
                        // A helper item with no pending dot has its unread count cleared and the
                        // badge hidden.
                        if (helperConversationBean.isHelperItem
                            &&! ConversationManager.getInstance().hasHelperDot()){
                            helperConversationBean.mUnreadTotal=0
                            mark.isVisible=false
                        }
                        else{
                            // In system mode any unread count collapses to 1 and is drawn as a 5dp
                            // dot with no text.
                            helperConversationBean.mUnreadTotal=1
                            mark.setText("")
                            layoutParams.width = DensityUtils.dp2px(5f)
                            layoutParams.height =  DensityUtils.dp2px(5f)
                        }

                    }
                    else{
                        // Counts above 99 are capped. 99 shows "99", while 100 or more shows
                        // "99+".
                        mark.setText(if (helperConversationBean.mUnreadTotal>99)"99+" else helperConversationBean.mUnreadTotal.toString())
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                         layoutParams.height =  DensityUtils.dp2px(16f)
                    }
                    // The params are set back on the view so the changed size is applied to the
                    // layout.
                    mark.layoutParams = layoutParams
                }else{
                    mark.isVisible=false
                }

                helperView.findViewById<View>(R.id.rootView)
                    .setClickListener {
                        // Clearing the count, the badge and the dot flag happens before the dialog
                        // opens, so the header reads as seen on return.
                        helperConversationBean.mUnreadTotal=0
                        mark.isVisible=false
                        ConversationManager.getInstance().setHelperDotFlag(false, null)
                        FriendApplyListDialog.show(chatView?.viewContext!!)
                    }

                chatView?.conversationAdapter?.setHeaderView(helperView)
            }else{
                chatView?.conversationAdapter?.removeAllHeaderView()
            }

        }

    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
        changeListener?.apply {
            ConversationManager.getInstance().removeListener(this)
        }
        super.onDestroy(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // The apply list is fetched on every resume, but only for a logged-in user.
        if (UserSession.isLogin()){
            subscribeHelperMessage()
        }
    }


    fun subscribeHelperMessage(){
        ApiHolder.getInstance().getFriendApplyList(1,1)
            .`as`(RxLifecycleUtils.bindLifecycle())
            .subscribe(HelperMessageSubscriber())

    }


    fun handleConversationList(conversationList: List<V2TIMConversation?>?) {
        val loadConversations = mutableListOf<ConversationBean>()
        if (conversationList == null) {
            return
        }
        for (conversationFromSDK in conversationList) {
            // Only excluded user IDs are filtered in this path.
            if (excludedUserIds.contains(conversationFromSDK?.getUserID())) {
                continue
            }
            val conversation = toConversationBean(
                conversationFromSDK!!
            )
            if (conversation != null) {
                loadConversations.add(conversation)
            }
        }

        // This merges pushed changes. An entry already present is replaced at the same index and
        // keeps the old noble and viewIcon. An unknown entry is inserted at the top, and the final
        // order then comes from the sort below.
        for (loadConversation in loadConversations) {
            var isContain = false
            for (conversation in conversations) {
                if (loadConversation.userId == conversation.userId) {
                    isContain = true
                    loadConversation.noble = (conversation.noble)
                    loadConversation.viewIcon = (conversation.viewIcon)
                    val index: Int = conversations.indexOf(conversation)
                    conversations.remove(conversation)
                    conversations.add(index, loadConversation)
                    break
                }
            }
            if (!isContain) {
                conversations.add(0, loadConversation)
            }
        }
        // Sorting is skipped for lists of 0 or 1 entries.
        if (conversations.size>1){
            conversations.sortWith(ConversationComparator())
        }
        chatView?.onConversationsLoaded(conversations, true)
        // Only the changed conversations are sent for a user info lookup.
        requestUsersInfo(loadConversations)
    }

    /**
     * @param conversation 腾讯云IM会话
     * @return 构建好的界面层的会话实体
     */
    fun toConversationBean(conversation: V2TIMConversation): ConversationBean? {
        // A conversation without a last message yields null, and both callers skip it.
        val lastMessage = conversation.getLastMessage()?:return null
        val conversationBean = ConversationBean()
        conversationBean.nickname = conversation.getShowName()
        conversationBean.headimgUrl = conversation.getFaceUrl()
        if (conversation.getUserID() != null) {
            // Every occurrence of "test" is stripped from the user ID, so "test123" becomes "123".
            conversationBean.userId = conversation.getUserID().replace("test", "")
        }
        conversationBean.conversationId = conversation.getConversationID()
        // The IM timestamp is in seconds and is stored in milliseconds, so 12 becomes 12000.
        conversationBean.lastDate = lastMessage.getTimestamp() * 1000
        conversationBean.sort = lastMessage.getTimestamp() * 1000
        conversationBean.isGroup = (conversation.getType() == V2TIMConversation.V2TIM_GROUP)
        conversationBean.mUnreadTotal = conversation.getUnreadCount()
        val lastMessageBean = ConversationBean.LastMessage()
        lastMessageBean.type = lastMessage.elemType
        if (lastMessage.textElem != null) {
            lastMessageBean.msgInfo = lastMessage.textElem.text
        } else if (lastMessage.customElem != null) {
            try {
                val customMessage = JSON.parseObject(String(lastMessage.customElem.data),
                    CustomMessageType()
                )
                var content: String
                // c_type 1001 is parsed as a share message and 1002 as a gift message. Any other
                // type gets the generic unknown-message text.
                if (customMessage!=null&&customMessage.c_type == 1001) {
                    val shareCustomMessage = JSON.parseObject<ShareCustomMessage>(
                        customMessage.c_data as String?,
                        ShareCustomMessage::class.java
                    )
                    content = ResourceHelper.getString(R.string.together_switch_live,shareCustomMessage.anchorName)

                } else  if (customMessage!=null&&customMessage.c_type == 1002) {
                    val giftCustomMessage = JSON.parseObject<GiftCustomMessage>(
                        customMessage.c_data as String?,
                        GiftCustomMessage::class.java
                    )
                    content = App.mContext.getString(
                        R.string.gift_chat_format_custom,
                        giftCustomMessage.giftName,
                        giftCustomMessage.giftNum.toString()
                    )

                } else {
                    content = ResourceHelper.getString(R.string.chat_unknown_message)
                }
                lastMessageBean.msgInfo =content
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        conversationBean.lastMessage = lastMessageBean
        return conversationBean
    }

    fun registerChangeListener() {
        changeListener = object : ConversationManager.ConversationListener {
            override fun onConversationChanged(conversationBean: ConversationBean) {
                view?.apply {
                    if (stateView == null) return
                    // Only changes to the helper item rebuild the header here. Every other change
                    // is ignored by this listener.
                    if (conversationBean.isHelperItem){
                        buildHelperHeader()
                        if (conversations.size <=0 && chatView?.conversationAdapter?.headerLayoutCount ?:0 <=0){
                            chatView?.viewState?.setState(3)
                            return
                        }else{
                            chatView?.viewState?.isVisible =false
                        }
                    }

                }
            }
        }
        changeListener?.apply {
            ConversationManager.getInstance().addListener(this)
        }

    }


    fun requestUsersInfo(loadConversations: List<ConversationBean>?) {
        if (loadConversations == null || loadConversations.isEmpty()) {
            return
        }
        //通过腾讯云拉取用户信息
        val userIdList = mutableListOf<String>()
        // Each userId goes through ImUserIdMapper.toImId before the IM user info request, and the
        // list keeps the same order as loadConversations.
        for (loadConversation in loadConversations) {
            userIdList.add(
                ImUserIdMapper.toImId(loadConversation.userId)
            )
        }
        V2TIMManager.getInstance().getUsersInfo(
            userIdList,
            ChatUsersInfoCallback(
                loadConversations,
                this
            )
        )
    }
}
