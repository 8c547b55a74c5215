package com.live.voice_room.bussness.chat.view.dialog

import android.content.Context
import app.netcheck.NetworkChecker

/** Shows the chat sheet with [chatId] over the room once the network is there. */
class ChatStartNetworkListener(
    private val chatId: String,
    private val chatTitle: String,
    private val context: Context,
) : NetworkChecker.NetworkListener {

    override fun onConnected() = showChatDialog(context, chatId, chatTitle, 0)

    override fun onDisconnected() {}
}

/**
 * Shows the chat sheet with [chatId], telling it [historyUnread] messages were unread, once the
 * network is there; [listener] hears the outcome.
 */
class ChatStartNetworkListenerWithCallback(
    private val chatId: String,
    private val chatTitle: String,
    private val historyUnread: Int,
    private val context: Context,
    private val listener: NetworkChecker.NetworkListener,
) : NetworkChecker.NetworkListener {

    override fun onConnected() {
        showChatDialog(context, chatId, chatTitle, historyUnread)
        listener.onConnected()
    }

    override fun onDisconnected() = listener.onDisconnected()
}

private fun showChatDialog(context: Context, chatId: String, chatTitle: String, historyUnread: Int) {
    val dialog = ChatDialog()
    dialog.chatId = chatId
    dialog.chatTitle = chatTitle
    dialog.historyUnread = historyUnread
    dialog.show(context, ChatDialog.TAG)
}
