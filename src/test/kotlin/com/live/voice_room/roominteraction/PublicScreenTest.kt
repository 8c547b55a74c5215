package com.live.voice_room.roominteraction

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.fengyou.books.R
import com.hray.library.widget.shape.widget.HEditText
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.shape.widget.HTextView
import com.live.voice_room.bussness.chat.data.bean.ChatMessage
import com.live.voice_room.bussness.chat.data.bean.ChatPublicAtMessage
import com.live.voice_room.bussness.chat.data.bean.ThousandMsgVo
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.SendMessageDialog
import com.live.voice_room.bussness.live.view.dialog.SendThousandMsgDialog
import com.live.voice_room.bussness.live.view.widget.ThousandMsgView
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView
import com.live.voice_room.bussness.live.view.widget.tab.MessageEditText
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import com.tencent.imsdk.v2.V2TIMManager
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Room
import server.User

/** The room's public screen: room messages reach it through the IM stand-in. */
@RunWith(RobolectricTestRunner::class)
class PublicScreenTest {

    private val host = AppHost()

    @Before
    fun setUp() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        SendMessageDialog.window = null
        LiveRoomManager.getInstance().onDestroy()
        LiveVoiceLinkerManager.getInstance().release()
        com.live.voice_room.bussness.live.manager.LiveSwitchManager.getInstance().handoverList.clear()
        host.close()
        AppHost.resetClickGuard()
    }

    private fun user(name: String): User = host.server.state.users.values.first { it.nickname == name }

    /** Bob signs in (app and IM) and taps the home list's first room, Alice's. */
    private fun enterAsBob(): Room {
        val bob = user("Bob")
        UserSession.saveUserInfo(host.server.state.login(bob).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        V2TIMManager.getInstance().login(bob.id.toString(), "", null)
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        val rv = main.findViewById<RecyclerView>(R.id.mRoomRv)
        assertTrue(host.run(10_000) { (rv.adapter?.itemCount ?: 0) > 0 })
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rootView).performClick()
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && screen() != null })
        return host.server.state.rooms[LiveRoomManager.getInstance().roomId]!!
    }

    private fun screen(): LivePublicScreenView? = host.top?.findViewById<com.live.voice_room.bussness.live.view.widget.tab.LiveTabMain>(R.id.liveTabMain)?.getScreenView()

    private fun rows(): List<Any> = screen()!!.adapter.data

    /** The texts of the rows laid out on the screen. */
    private fun rowTexts(): List<String> {
        val rv = laidOutRows()
        return (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.commentTv)?.text?.toString() }
    }

    /** The screen's list, laid out at a phone's size (the room's views stack past the test window). */
    private fun laidOutRows(): RecyclerView {
        val rv = screen()!!.findViewById<RecyclerView>(R.id.rv)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv
    }

    /** A finger's tap on [view] (a touch at its centre), past the app's double-tap guard. */
    private fun tap(view: View) {
        AppHost.resetClickGuard()
        host.tap(view)
        host.run(500)
    }

    /** [text] typed into the box of the bottom bar's message button and sent by its Send. */
    private fun say(text: String) {
        tap(host.top!!.findViewById(R.id.iv_say))
        val dialog = dialogWith(R.id.et_send_message)
        dialog.findViewById<MessageEditText>(R.id.et_send_message).setText(text)
        val send = dialog.findViewById<HTextView>(R.id.tv_send_message)
        assertEquals(host.app.getString(R.string.layout_tv_send_message), send.text.toString())
        tap(send)
        host.run(100)
    }

    /** The newest dialog showing a view [id] (the room's guide may show over the room too). */
    private fun dialogWith(id: Int): View = host.dialogs().map { it.window!!.decorView }.last { it.findViewById<View>(id) != null }

    @Test
    fun messagesAndAtMessageShowOnThePublicScreen() {
        val room = enterAsBob()
        val alice = user("Alice")

        // an empty message is refused: nothing goes to the room
        val before = rows().size
        say("   ")
        assertEquals(host.app.getString(R.string.cannot_send_empty_message), ShadowToast.getTextOfLatestToast())
        assertEquals(before, rows().size)

        say("Hi everyone")
        say("Nice song")
        assertEquals(listOf("Hi everyone", "Nice song"), rows().filterIsInstance<ChatMessage>().map { it.mess })
        assertTrue(host.run(2_000) { rowTexts().any { it.endsWith("Bob：Nice song") } })

        // Dave is in the room too; the box's @ button lists the room's people but Bob himself
        room.members += user("Dave").id
        tap(host.top!!.findViewById(R.id.iv_say))
        tap(dialogWith(R.id.iv_add_at).findViewById(R.id.iv_add_at))
        val people = { dialogWith(R.id.refresh_layout).findViewById<HRefreshRecyclerLayout>(R.id.refresh_layout) }
        val names = { people().adapter.data.map { (it as LivePersonList.LivePerson).nickname } }
        assertTrue(host.run(5_000) { names().isNotEmpty() })
        assertTrue(names().toString(), "Dave" in names() && "Bob" !in names())
        RoomHost(host).tapRow(people(), names().indexOf("Dave"))
        assertEquals("@Dave ", dialogWith(R.id.et_send_message).findViewById<MessageEditText>(R.id.et_send_message).text.toString())
        host.dialogs().forEach { it.dismiss() }

        // Alice @s Bob from her phone: the message comes through the room's IM group
        val at = JSONObject().fluentPut("sendUserId", alice.id).fluentPut("nickname", "Alice").fluentPut("mess", "welcome!")
            .fluentPut("atUserList", JSONArray().fluentAdd(JSONObject().fluentPut("atUserID", host.server.state.users.values.first { it.nickname == "Bob" }.id).fluentPut("atUserName", "Bob")))
        val im = V2TIMManager.getMessageManager()
        im.sendGroupMessageFrom(alice.id.toString(), im.createCustomMessage(
            JSONObject().fluentPut("type", 2).fluentPut("data", at).toJSONString().toByteArray()), room.id.toString())
        assertTrue(host.run(3_000) { rows().last() is ChatPublicAtMessage })
        assertTrue(host.run(2_000) { rowTexts().any { it.endsWith("Alice：@Bob welcome!") } })

        // a long press on Alice's row opens the message box addressed to her
        val rv = laidOutRows()
        val aliceRow = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.commentTv).text.toString().contains("Alice：@Bob") }
        aliceRow.findViewById<View>(R.id.rootView).performLongClick()
        host.run(500)
        val box = dialogWith(R.id.et_send_message).findViewById<MessageEditText>(R.id.et_send_message)
        assertEquals("@Alice ", box.text.toString())
        // Bob's @message to her goes to the room's IM group
        box.append("thanks!")
        tap(dialogWith(R.id.et_send_message).findViewById<HTextView>(R.id.tv_send_message))
        val group = { V2TIMManager.getMessageManager().getGroupMessages(room.id.toString()).map { app.live.dialog.RoomMessageType.parse(it) } }
        assertTrue(host.run(3_000) { (group().last() as? ChatPublicAtMessage)?.mess == "thanks!" })
        val sent = group().last() as ChatPublicAtMessage
        assertEquals(listOf(user("Bob").id to listOf(alice.id)), listOf(sent.sendUserId to sent.atUserList!!.map { it.atUserID }))

        // copy a row: the screen's copy popup (its copyDialog, which no caller in the app opens yet)
        host.dialogs().forEach { it.dismiss() }
        val rows = laidOutRows()
        val songRow = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.commentTv).text.toString().endsWith("Nice song") }
        LivePublicScreenView::class.java.getDeclaredMethod("copyDialog", Float::class.java, View::class.java, String::class.java, Long::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(screen(), 10f, songRow, "Nice song", user("Bob").id, "Bob")
        shadowOf(host.app).latestPopupWindow.contentView.findViewById<View>(R.id.copyTv).performClick()
        host.run(300)
        val clip = host.app.getSystemService(android.content.ClipboardManager::class.java).primaryClip!!
        assertEquals("Nice song", clip.getItemAt(0).text.toString())
        assertEquals(host.app.getString(R.string.copied), ShadowToast.getTextOfLatestToast())

        // the box opened and closed unsent goes with the room's screen
        tap(host.top!!.findViewById(R.id.iv_say))
        host.dialogs().forEach { it.dismiss() }
        assertTrue(SendMessageDialog.window != null)
        val live = host.top!!
        live.finish()
        assertTrue(host.run(5_000) { live.isDestroyed })
        assertEquals(null, SendMessageDialog.window)
    }
}
