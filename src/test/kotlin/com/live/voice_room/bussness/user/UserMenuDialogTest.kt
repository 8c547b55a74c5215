package com.live.voice_room.bussness.user

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.fengyou.books.R
import com.live.voice_room.bussness.user.userInfo.activity.UserEditInfoActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.UserMenuDialog
import com.live.voice_room.event.AttentionBus
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.ProfileState
import server.User

/**
 * U2 and U4: the profile's "more" menu reports, blocks and unfollows a user. The profile page
 * that opens it is not in the build yet (it needs the chat, live, square and pay screens), so the
 * menu is shown over another screen of the app, as the page does.
 */
@RunWith(RobolectricTestRunner::class)
class UserMenuDialogTest {

    private lateinit var host: AppHost
    private lateinit var alice: User
    private lateinit var bob: User
    private val profiles get() = ProfileState.of(host.server.state)
    private val unfollowed = mutableListOf<AttentionBus>()

    @Subscribe
    fun onAttention(event: AttentionBus) {
        unfollowed += event
    }

    @Before
    fun setUp() {
        host = AppHost()
        alice = host.server.state.users.values.first { it.nickname == "Alice" }
        bob = host.server.state.users.values.first { it.nickname == "Bob" }
        UserSession.saveUserInfo(JSON.parseObject(host.server.state.login(alice).toJSONString(), UserInfo::class.java))
        UserSession.setLoggedIn(true)
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        host.close()
    }

    private fun rows(): List<TextView> {
        val menu = host.dialogs().last().findViewById<ViewGroup>(R.id.menuLayout)
        return (0 until menu.childCount).map { menu.getChildAt(it) as TextView }
    }

    private fun click(text: String) {
        rows().first { it.text.toString() == text }.performClick()
        host.run(3000) { host.dialogs().isEmpty() }
        host.run(300)
    }

    @Test
    fun reportBlockAndUnfollow() {
        val screen = host.launch(Intent(host.app, UserEditInfoActivity::class.java))
        profiles.of(alice.id).follows += bob.id
        var cancelled = 0
        val listener = object : UserMenuDialog.Listener {
            override fun onAttentionCancelled() {
                cancelled++
            }
        }

        // the code's check: no menu on one's own page
        UserMenuDialog.showDialog(screen, alice.id, false, listener)
        host.run(300)
        assertTrue(host.dialogs().isEmpty())

        // report with a reason
        UserMenuDialog.showDialog(screen, bob.id, true, listener)
        assertTrue(host.run(2000) { host.dialogs().isNotEmpty() })
        assertEquals(listOf("Report", "Block", "Unfollow"), rows().map { it.text.toString() })
        rows().first { it.text.toString() == "Report" }.performClick()
        assertEquals(8, rows().size)
        click(host.app.getString(R.string.report_1))
        assertTrue(host.run(3000) { profiles.reports.any { it.fromId == alice.id && it.userId == bob.id && it.type == 11 } })
        host.run(500)
        assertEquals(host.app.getString(R.string.think_feedback), ShadowToast.getTextOfLatestToast())

        // unfollow: the server's follow list loses Bob
        UserMenuDialog.showDialog(screen, bob.id, true, listener)
        assertTrue(host.run(2000) { host.dialogs().isNotEmpty() })
        click("Unfollow")
        assertTrue(host.run(3000) { cancelled == 1 })
        assertFalse(profiles.of(alice.id).follows.contains(bob.id))
        assertEquals(bob.id, unfollowed.single().userId)

        // block: no unfollow row once not followed
        UserMenuDialog.showDialog(screen, bob.id, false, listener)
        assertTrue(host.run(2000) { host.dialogs().isNotEmpty() })
        assertEquals(listOf("Report", "Block"), rows().map { it.text.toString() })
        click("Block")
        assertTrue(host.run(3000) { profiles.reports.any { it.type == 2 } })
        host.run(500)
        assertEquals(host.app.getString(R.string.already_block), ShadowToast.getTextOfLatestToast())
    }
}
