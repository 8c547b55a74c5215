package com.live.voice_room.bussness.chat.presenter

import app.chat.conversation.ConversationManager
import chatview.ChatConversationView2
import com.alibaba.fastjson.TypeReference
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import com.live.voice_room.bussness.chat.data.bean.custom.CustomMessage
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import im.ImUserIdMapper

/** Orders conversations by their sort key, highest (pinned items, then newest) first. */
class ConversationComparator : Comparator<ConversationBean> {
    override fun compare(o1: ConversationBean, o2: ConversationBean): Int = o2.sort.compareTo(o1.sort)
}

/** The fastjson type of a custom message. */
class CustomMessageTypeReference : TypeReference<CustomMessage?>()

/** The fastjson type of a custom message. */
class CustomMessageType : TypeReference<CustomMessage?>()

/** The state view of a conversation list view. */
internal val ChatConversationView2.stateView: ViewState?
    get() = viewState

/** Puts the IM profiles [infos] (names, avatars) into the conversations [items]. */
private fun applyProfiles(items: List<ConversationBean>, infos: List<V2TIMUserFullInfo>?): Boolean {
    var changed = false
    for (info in infos.orEmpty()) {
        val userId = ImUserIdMapper.toUserId(info.userID)
        for (item in items) {
            if (item.userId != userId) continue
            if (!info.nickName.isNullOrEmpty()) item.nickname = info.nickName
            if (!info.faceUrl.isNullOrEmpty()) item.headimgUrl = info.faceUrl
            changed = true
        }
    }
    return changed
}

/** Takes the IM profiles of the messages tab's conversations [items] and redraws the list. */
class UsersInfoCallback(
    private val items: List<ConversationBean>,
    private val presenter: ChatConversationPresenter,
) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
    override fun onSuccess(infos: List<V2TIMUserFullInfo>?) {
        if (applyProfiles(items, infos)) presenter.view?.adapter?.notifyDataSetChanged()
    }

    override fun onError(code: Int, desc: String?) {}
}

/** Takes the IM profiles of the room chat sheet's conversations [items] and redraws the list. */
class ChatUsersInfoCallback(
    private val items: List<ConversationBean>,
    private val presenter: ChatConversationDialogPresenter,
) : V2TIMValueCallback<List<V2TIMUserFullInfo>> {
    override fun onSuccess(infos: List<V2TIMUserFullInfo>?) {
        if (applyProfiles(items, infos)) presenter.view?.conversationAdapter?.notifyDataSetChanged()
    }

    override fun onError(code: Int, desc: String?) {}
}

/**
 * The newest friend request goes into the helper conversation (none left empties it), which
 * rebuilds the helper header of the room chat sheet.
 */
class HelperMessageSubscriber : HttpObserver<SearchUserBean>(HttpObserver.ApiObserverOptions().setShowError(false)) {
    override fun onSuccess(t: SearchUserBean) {
        val newest = t.result?.firstOrNull()
        ConversationManager.getInstance().onFriendRequest(newest, if (newest == null) 0 else t.totalCount)
    }

    override fun onError(e: HttpErrorException) {
        if (e.code == 2) ConversationManager.getInstance().onFriendRequest(null, 0)
    }
}
