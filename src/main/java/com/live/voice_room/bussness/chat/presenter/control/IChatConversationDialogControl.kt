package com.live.voice_room.bussness.chat.presenter.control

import chatview.ChatConversationView2
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.chat.data.bean.ConversationBean

/** The conversation list of the chat sheet inside a live room: the presenter of its view. */
interface IChatConversationDialogControl {

    abstract class IChatConversationPresenter : HMvpPresenter<ChatConversationView2>() {

        /** Loads the first page ([refresh]) or the next one. */
        abstract fun loadConversations(refresh: Boolean)

        /** Drops [conversationBean] from the list. */
        abstract fun removeConversation(conversationBean: ConversationBean)
    }
}
