package conversation

import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback

/**
 * Follows the logged-in user's IM conversations for their total unread count, and tells the
 * [ConversationChangeListener]s when it changes.
 */
class ConversationManager private constructor() {

    /** Hears of unread count changes. */
    fun interface ConversationChangeListener {
        fun onUnreadCountChanged(totalUnreadCount: Int)
    }

    private val listeners = mutableListOf<ConversationChangeListener>()
    private var imListener: V2TIMConversationListener? = null

    fun addConversationChangeListener(listener: ConversationChangeListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeConversationChangeListener(listener: ConversationChangeListener) {
        listeners.remove(listener)
    }

    /** Starts following the IM conversations and reports the current unread count. */
    fun loadConversations() {
        if (imListener == null) {
            imListener = object : V2TIMConversationListener() {
                override fun onTotalUnreadMessageCountChanged(totalUnreadCount: Long) = notifyUnread(totalUnreadCount)
            }.also { V2TIMManager.getConversationManager().addConversationListener(it) }
        }
        V2TIMManager.getConversationManager().getTotalUnreadMessageCount(object : V2TIMValueCallback<Long> {
            override fun onSuccess(t: Long) = notifyUnread(t)

            override fun onError(code: Int, desc: String?) {}
        })
    }

    /** Stops following the IM conversations and forgets the listeners. */
    fun release() {
        imListener?.let { V2TIMManager.getConversationManager().removeConversationListener(it) }
        imListener = null
        listeners.clear()
    }

    private fun notifyUnread(count: Long) {
        for (listener in listeners.toList()) listener.onUnreadCountChanged(count.toInt())
    }

    companion object {
        private val manager by lazy { ConversationManager() }

        @JvmStatic
        fun getInstance(): ConversationManager = manager
    }
}
