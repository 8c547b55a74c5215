package com.live.voice_room.bussness.chat.presenter.control

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.hray.library.ui.base.mvp.HMvpView
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.chat.data.bean.ConversationBean

/** The conversation list of the messages tab: its view and its presenter. */
interface IChatConversationControl {

    interface IChatConversationView : HMvpView {
        /** The loading / empty / error state over the list, null once the view is gone. */
        val stateView: ViewState?

        val recyclerView: RecyclerView?

        val adapter: RecyclerView.Adapter<*>?

        /** Shows [list]: in place of the rows shown when [isRefresh], else after them. */
        fun showConversations(list: List<ConversationBean>, isRefresh: Boolean)

        /** Whether another page may follow. */
        fun setHasMore(hasMore: Boolean)
    }

    abstract class IChatConversationPresenter : HMvpPresenter<IChatConversationView>() {

        override fun onCreate(intent: Intent?, savedInstanceState: Bundle?) = register(intent, savedInstanceState)

        /** Starts listening for conversation changes. */
        abstract fun register(intent: Intent?, savedInstanceState: Bundle?)

        /** Loads the first page ([isRefresh]) or the next one. */
        abstract fun loadConversations(isRefresh: Boolean)

        /** Drops the conversation [conversationId] from the list. */
        abstract fun removeConversation(conversationId: String)
    }
}
