package com.live.voice_room.live2

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.SendThousandMsgDialog
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Live2State
import server.User

/** Room texts (jobs L18–L20): announcement, title, welcome words, the thousand-people banner. */
@RunWith(RobolectricTestRunner::class)
class RoomTextsTest {

    private val host = AppHost()
    private val live = Live2State.of(host.server.state)

    @After
    fun tearDown() {
        LiveRoomManager.instance.roomInfo = null
        LiveRoomManager.instance.roomId = 0
        host.close()
    }

    /** Signs in the user of [phone], opens the main screen and puts the user in [user]'s room. */
    private fun enterRoom(phone: Long, owner: User): FragmentActivity {
        UserPrivatePermissionDialog.markFirstUseDone()
        val user = host.server.state.userByPhone(phone)!!
        UserSession.saveUserInfo(host.server.state.login(user).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        host.launch(host.launcherIntent())
        assertTrue(host.run(60_000) { host.top is MainActivity })
        val room = roomOf(owner)
        LiveRoomManager.instance.init(if (owner.id == user.id) 1 else 2, room.id)
        LiveRoomManager.instance.roomInfo = LiveRoomInfo().apply { roomId = room.id; roomName = room.title }
        return host.top as FragmentActivity
    }

    private fun alice(): User = host.server.state.userByPhone(13800000001)!!

    private fun roomOf(owner: User) = host.server.state.rooms.values.filter { it.ownerId == owner.id }.minByOrNull { it.id }!!

    /** The view of the newest dialog or popup showing. */
    private fun top(): android.view.View = host.dialogs().last().window!!.decorView

    private fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    private val home = Live2Host(host)

    /** The newest dialog holding a shown view of [id]. */
    private fun shownWith(id: Int): android.view.View? =
        host.dialogs().lastOrNull { it.findViewById<android.view.View>(id)?.isShown == true }?.window?.decorView

    private fun state() = "toast=${lastToast()} server=${live.extra(roomOf(alice())).let { listOf(it.announcement, it.title, it.welcomeWords) }} " +
        "app=${LiveRoomManager.instance.roomInfo?.let { listOf(it.announcement, it.roomName, it.welcomeWords) }}"

    private fun dismissAll() = host.dialogs().forEach { it.dismiss() }.also { host.run(300) }

    /** The anchor enters her room from home: the title bar's announcement, the more menu's title and welcome words. */
    @Test
    fun anchorFromHomeEditsAnnouncementTitleAndWelcome() {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        val room = roomOf(alice())
        home.enterFromHome(alice(), room)
        assertTrue(LiveRoomManager.instance.isAnchor)
        // the title bar's announcement opens her editor
        host.top!!.findViewById<android.view.View>(R.id.announcementTv).performClick()
        assertTrue(host.run(5_000) { shownWith(R.id.et_title) != null })
        shownWith(R.id.et_title)!!.findViewById<EditText>(R.id.et_title).setText("Songs only")
        shownWith(R.id.iv_publish)!!.findViewById<android.view.View>(R.id.iv_publish).performClick()
        assertTrue(state(), host.run(5_000) { live.extra(room).announcement == "Songs only" && shownWith(R.id.et_title) == null })
        // opened again (past the title bar's double-tap guard), it shows the saved text
        host.run(600)
        host.top!!.findViewById<android.view.View>(R.id.announcementTv).performClick()
        assertTrue(host.run(5_000) { shownWith(R.id.et_title) != null })
        assertEquals(state(), "Songs only", shownWith(R.id.et_title)!!.findViewById<EditText>(R.id.et_title).text.toString())
        dismissAll()

        // more menu, item 1: the title; the title bar shows the new one
        home.moreMenu(R.string.title)
        assertTrue(host.run(5_000) { shownWith(R.id.editText) != null })
        shownWith(R.id.editText)!!.findViewById<EditText>(R.id.editText).setText("Night songs")
        shownWith(R.id.ivPublish)!!.findViewById<android.view.View>(R.id.ivPublish).performClick()
        assertTrue(state(), host.run(5_000) { live.extra(room).title == "Night songs" })
        assertTrue(state(), host.run(8_000) { host.top!!.findViewById<TextView>(R.id.tvTitle).text.toString() == "Night songs" })
        dismissAll()

        // more menu, item 10: the switch turns the welcome words on and shows their editor;
        // an empty text is refused by the dialog itself
        home.moreMenu(R.string.str_welcome)
        assertTrue(host.run(5_000) { shownWith(R.id.welcomeSwitch) != null })
        shownWith(R.id.welcomeSwitch)!!.findViewById<android.view.View>(R.id.welcomeSwitch).performClick()
        assertTrue(state(), host.run(5_000) { live.extra(room).welcomeStatus == 1 && shownWith(R.id.tv_save) != null })
        shownWith(R.id.tv_save)!!.findViewById<android.view.View>(R.id.tv_save).performClick()
        assertTrue(state(), host.run(3_000) { lastToast() == host.app.getString(R.string.str_edit_welcome_empty_toast) })
        shownWith(R.id.tv_save)!!.findViewById<EditText>(R.id.et_edit_welcome).setText("  Welcome, friend!  ")
        host.run(600)
        shownWith(R.id.tv_save)!!.findViewById<android.view.View>(R.id.tv_save).performClick()
        assertTrue(state(), host.run(5_000) { live.extra(room).welcomeWords == "Welcome, friend!" && lastToast() == host.app.getString(R.string.str_save_suc) })
        // opened again, it shows the saved words
        home.moreMenu(R.string.str_welcome)
        assertTrue(host.run(5_000) { shownWith(R.id.tv_save) != null })
        assertEquals(state(), "Welcome, friend!", shownWith(R.id.tv_save)!!.findViewById<EditText>(R.id.et_edit_welcome).text.toString())
        home.closeRoom()
    }

    /** The server refuses an audience member a new title. */
    @Test
    fun audienceMayNotEditTheTitle() {
        enterRoom(13800000002, alice())
        val (_, error) = com.live.voice_room.start.callApi(com.live.voice_room.bussness.live.data.LiveApi.instance.roomUpdateTitle(roomOf(alice()).id.toString(), "Mine now"))
        assertEquals("Only the anchor or an admin may do this", error?.message)
        assertEquals(roomOf(alice()).title, live.extra(roomOf(alice())).title)
    }

    @Test
    fun thousandMessageUsesACard() {
        val bob = host.server.state.userByPhone(13800000002)!!
        val activity = enterRoom(13800000002, alice())
        repeat(3) { i ->
            SendThousandMsgDialog.show(activity, 0)
            host.run(500)
            val view = top()
            view.findViewById<EditText>(R.id.etMsg).setText("Hello all $i")
            view.findViewById<TextView>(R.id.tvSend).performClick()
            host.run(2_000) { live.thousandMsgs.size > i || lastToast() != null }
            host.run(300)
        }
        // two cards: the third banner is refused and its dialog stays open
        assertEquals(listOf("Hello all 0", "Hello all 1"), live.thousandMsgs.map { it.content })
        assertEquals(0, live.cardsOf(bob.id)[0])
        assertEquals("No thousand-people card left", lastToast())
    }
}
