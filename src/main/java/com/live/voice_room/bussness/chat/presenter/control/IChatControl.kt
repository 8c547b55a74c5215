package com.live.voice_room.bussness.chat.presenter.control

import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.chat.presenter.ChatPresenter
import com.tencent.imsdk.v2.V2TIMMessage

/** The one-to-one chat: its view and its presenter. */
interface IChatControl {

    interface IChatView : HMvpView {
        /** The checks are through: [IChatPresenter.getEnableState] tells whether messages may go. */
        fun onChatEnableChecked()

        /** The peer is no friend: messages may not go. */
        fun onChatDisabled()

        /** Loads the chat again (after a friend was deleted or a dialog closed). */
        fun refresh()
    }

    abstract class IChatPresenter : HMvpPresenter<IChatView>() {

        /** The IM friend [conversationId] was added: checks again whether messages may go. */
        abstract fun addFriendIM(conversationId: String?)

        /** New messages arrived in this chat. */
        abstract fun onNewMessages(msgs: List<V2TIMMessage?>?)

        /** Whether messages may be sent now, and why not; null before the first check. */
        abstract fun getEnableState(): ChatPresenter.SendMessageState?
    }
}
