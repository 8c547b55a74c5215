package com.live.voice_room.live2

import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.fengyou.books.R
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceAnnouncementDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceAnnouncementEditDialog
import com.live.voice_room.bussness.live.view.dialog.LiveVoiceTitleEditDialog
import com.live.voice_room.bussness.live.view.dialog.SendThousandMsgDialog
import com.live.voice_room.bussness.live.view.dialog.WelcomeEditDialog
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

    @Test
    fun anchorEditsAnnouncementAndTitle() {
        val activity = enterRoom(13800000001, alice())
        LiveVoiceAnnouncementEditDialog.show12(activity)
        host.run(500)
        val dialogView = top()
        dialogView.findViewById<EditText>(R.id.et_title).setText("Be kind to each other")
        dialogView.findViewById<android.view.View>(R.id.iv_publish).performClick()
        assertTrue(host.run(5_000) { live.extra(roomOf(alice())).announcement == "Be kind to each other" })
        host.run(300)
        assertEquals("Be kind to each other", LiveRoomManager.instance.roomInfo!!.announcement)

        // the announcement shows in its popup
        LiveVoiceAnnouncementDialog.show11(activity, activity.window.decorView)
        host.run(500)
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().contains("Be kind to each other"))

        LiveVoiceTitleEditDialog.show(activity)
        host.run(500)
        top().findViewById<EditText>(R.id.editText).setText("Late night talk")
        top().findViewById<android.view.View>(R.id.ivPublish).performClick()
        assertTrue(host.run(5_000) { live.extra(roomOf(alice())).title == "Late night talk" })
    }

    @Test
    fun audienceMayNotEditTheTitle() {
        val activity = enterRoom(13800000002, alice())
        LiveVoiceTitleEditDialog.show(activity)
        host.run(500)
        top().findViewById<EditText>(R.id.editText).setText("Mine now")
        top().findViewById<android.view.View>(R.id.ivPublish).performClick()
        assertTrue(host.run(5_000) { lastToast() == "Only the anchor or an admin may do this" })
        assertEquals(roomOf(alice()).title, live.extra(roomOf(alice())).title)
    }

    @Test
    fun anchorSetsWelcomeWords() {
        val activity = enterRoom(13800000001, alice())
        WelcomeEditDialog.show(activity)
        host.run(500)
        val view = top()
        // an empty text is refused by the dialog itself
        view.findViewById<android.view.View>(R.id.tv_save).performClick()
        host.run(1_200)
        assertEquals(activity.getString(R.string.str_edit_welcome_empty_toast), lastToast())
        view.findViewById<EditText>(R.id.et_edit_welcome).setText("  Welcome, friend!  ")
        view.findViewById<android.view.View>(R.id.tv_save).performClick()
        assertTrue(host.run(5_000) { live.extra(roomOf(alice())).welcomeWords == "Welcome, friend!" })
        host.run(300)
        assertEquals("Welcome, friend!", LiveRoomManager.instance.roomInfo!!.welcomeWords)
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
