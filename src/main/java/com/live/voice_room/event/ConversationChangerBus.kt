package com.live.voice_room.event

import com.tencent.imsdk.v2.V2TIMConversation
import com.tencent.imsdk.v2.V2TIMConversationListener
import com.tencent.imsdk.v2.V2TIMManager
import org.greenrobot.eventbus.EventBus

/** Posted on the event bus when IM conversations are new or changed ([conversationList]). */
class ConversationChangerBus(val conversationList: List<V2TIMConversation?>?) {

    companion object {
        private var listening = false

        /** Starts posting the IM service's conversation changes, once. */
        @JvmStatic
        fun listen() {
            if (listening) return
            listening = true
            V2TIMManager.getConversationManager().addConversationListener(object : V2TIMConversationListener() {
                override fun onNewConversation(conversationList: List<V2TIMConversation>) {
                    EventBus.getDefault().post(ConversationChangerBus(conversationList))
                }

                override fun onConversationChanged(conversationList: List<V2TIMConversation>) {
                    EventBus.getDefault().post(ConversationChangerBus(conversationList))
                }
            })
        }
    }
}
