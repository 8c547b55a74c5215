package com.live.voice_room.live2

import android.widget.ImageView
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.live.view.dialog.SendMessageDialog
import com.live.voice_room.bussness.live.view.widget.tab.MessageEditText
import com.live.voice_room.start.AppHost
import app.live.dialog.RoomMessageType
import com.tencent.imsdk.v2.V2TIMManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Sending public-screen messages and @messages (job L16) through the room's IM group. */
@RunWith(RobolectricTestRunner::class)
class PublicMessageTest {

    private val host = AppHost()
    private val live = Live2Host(host)

    @After
    fun tearDown() {
        SendMessageDialog.window = null
        live.leave()
        host.close()
    }

    private fun sent(roomId: Long) = V2TIMManager.getMessageManager().getGroupMessages(roomId.toString()).map { RoomMessageType.parse(it) }

    private fun field() = live.top().findViewById<MessageEditText>(R.id.et_send_message)

    private fun send() {
        live.top().findViewById<HTextView>(R.id.tv_send_message).performClick()
        host.run(600)
    }

    @Test
    fun sendMessagesAndAnAtMessage() {
        val bob = live.user(13800000002)
        val alice = live.user(13800000001)
        val room = live.roomOf(alice)
        val activity = live.enter(bob, room)
        val before = sent(room.id).size
        val shown = mutableListOf<ChatMessage>()
        val listener = object : SendMessageDialog.OnMessageSentListener {
            override fun onMessageSent(message: ChatMessage) { shown += message }
            override fun onAtMessageSent(message: ChatPublicAtMessage) { shown += message }
        }

        // an empty message is refused
        SendMessageDialog.showInstance(activity, listener)
        host.run(500)
        field().setText("   ")
        send()
        assertEquals(activity.getString(R.string.cannot_send_empty_message), ShadowToast.getTextOfLatestToast())
        assertEquals(before, sent(room.id).size)

        for (text in listOf("Hi everyone", "Nice song")) {
            SendMessageDialog.showInstance(activity, listener)
            host.run(500)
            field().setText(text)
            send()
        }
        val texts = sent(room.id).drop(before).map { (it as ChatMessage).mess }
        assertEquals(listOf("Hi everyone", "Nice song"), texts)
        assertEquals(listOf("Bob", "Bob"), shown.map { it.nickname })

        // @ the anchor, picked from the room's people (Bob himself is left out of the list)
        SendMessageDialog.showInstance(activity, listener)
        host.run(500)
        live.top().findViewById<ImageView>(R.id.iv_add_at).performClick()
        val list = live.top().findViewById<HRefreshRecyclerLayout>(R.id.refresh_layout)
        assertTrue(host.run(5_000) { list.adapter.data.isNotEmpty() })
        assertEquals(1, list.adapter.data.size)
        live.tapRow(list, 0, R.id.rootView)
        assertEquals("@Alice ", field().text.toString())
        field().append("welcome back")
        send()
        val at = sent(room.id).last() as ChatPublicAtMessage
        assertEquals("welcome back", at.mess)
        assertEquals(listOf(alice.id), at.atUserList!!.map { it.atUserID })
        assertTrue(shown.last() is ChatPublicAtMessage)
    }
}
