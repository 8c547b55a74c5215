package com.live.voice_room.bussness.chat.view.activity

import android.content.Context
import android.content.Intent
import app.netcheck.NetworkChecker

/** Opens the chat with [chatId] once the network is there; without it nothing opens. */
class ChatNewStartListener(
    private val context: Context,
    private val chatId: String,
    private val chatTitle: String,
) : NetworkChecker.NetworkListener {

    override fun onConnected() {
        context.startActivity(chatIntent(context, chatId, chatTitle, 0))
    }

    override fun onDisconnected() {}
}

/**
 * Opens the chat with [chatId], telling it [historyUnread] messages were unread, once the network
 * is there; [listener] hears the outcome.
 */
class ChatNewStartWithListener(
    private val context: Context,
    private val chatId: String,
    private val chatTitle: String,
    private val historyUnread: Int,
    private val listener: NetworkChecker.NetworkListener,
) : NetworkChecker.NetworkListener {

    override fun onConnected() {
        context.startActivity(chatIntent(context, chatId, chatTitle, historyUnread))
        listener.onConnected()
    }

    override fun onDisconnected() = listener.onDisconnected()
}

/** The intent of [ChatNewActivity] (one instance: a new chat comes to it through onNewIntent). */
private fun chatIntent(context: Context, chatId: String, chatTitle: String, historyUnread: Int): Intent =
    Intent(context, ChatNewActivity::class.java)
        .putExtra("chatId", chatId)
        .putExtra("chatTitle", chatTitle)
        .putExtra("historyUnread", historyUnread)
