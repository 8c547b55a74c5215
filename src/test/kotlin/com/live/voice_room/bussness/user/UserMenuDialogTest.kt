package com.live.voice_room.bussness.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fengyou.books.R
import com.hray.library.widget.titlebar.TitleBar
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.start.AppHost
import com.live.voice_room.start.AppHost.Companion.resetClickGuard
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.ProfileState

/**
 * Another user's profile: its follow button follows; its "more" menu reports,
 * unfollows and blocks.
 */
@RunWith(RobolectricTestRunner::class)
class UserMenuDialogTest {

    private val host = AppHost()
    private val state = host.server.state
    private val alice = state.userByPhone(13800000001)!!
    private val dave = state.users.values.first { it.nickname == "Dave" }
    private val profiles get() = ProfileState.of(state)

    @After
    fun tearDown() {
        host.close()
        resetClickGuard()
    }

    private fun tap(view: View) {
        resetClickGuard()
        host.tap(view)
    }

    private fun rows(): List<TextView> {
        val menu = host.dialogs().last().findViewById<ViewGroup>(R.id.menuLayout)
        return (0 until menu.childCount).map { menu.getChildAt(it) as TextView }
    }

    /** Opens the page's "more" menu (the title bar's right icon) and answers its rows. */
    private fun more(page: Activity): List<String> {
        val icons = page.findViewById<TitleBar>(R.id.titleBar).getChildAt(2) as ViewGroup
        tap(icons.getChildAt(0))
        assertTrue(host.run(2000) { host.dialogs().isNotEmpty() })
        return rows().map { it.text.toString() }
    }

    private fun choose(text: String) {
        tap(rows().first { it.text.toString() == text })
        host.run(3000) { host.dialogs().isEmpty() }
    }

    @Test
    fun followReportUnfollowAndBlock() {
        UserSession.saveUserInfo(state.login(alice).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        val page = host.launch(Intent(host.app, UserMainActivity::class.java).putExtra("id", dave.id))
        val follow = page.findViewById<View>(R.id.layout_follow_button)
        assertTrue(host.run(5000) { "Dave" in host.visibleTexts() && follow.isShown })

        // follow: the server's list gains Dave, the button goes
        tap(follow)
        assertTrue(host.run(3000) { !follow.isShown })
        assertTrue(profiles.of(alice.id).follows.contains(dave.id))

        // report with a reason: each reason a full-width row of the sheet, touched at its centre
        assertEquals(listOf("Report", "Block", "Unfollow"), more(page))
        tap(rows().first { it.text.toString() == "Report" })
        val menu = host.dialogs().last().findViewById<ViewGroup>(R.id.menuLayout)
        assertEquals(8, rows().size)
        rows().forEach { assertTrue(it.text.toString(), host.onScreen(it) && it.width == menu.width - menu.paddingStart - menu.paddingEnd) }
        // the page's reload can toast after the awaited toast: ask whether it showed since the tap
        ShadowToast.reset()
        choose(host.app.getString(R.string.report_6))
        assertTrue(host.run(3000) { ShadowToast.showedToast(host.app.getString(R.string.think_feedback)) })
        assertTrue(profiles.reports.any { it.fromId == alice.id && it.userId == dave.id && it.type == 16 })

        // unfollow from the menu: the server's list loses Dave, the page reloads with the button
        more(page)
        choose("Unfollow")
        assertTrue(host.run(3000) { follow.isShown })
        assertFalse(profiles.of(alice.id).follows.contains(dave.id))

        // block: no unfollow row once not followed
        assertEquals(listOf("Report", "Block"), more(page))
        ShadowToast.reset()
        choose("Block")
        assertTrue(host.run(3000) { ShadowToast.showedToast(host.app.getString(R.string.already_block)) })
        assertTrue(profiles.reports.any { it.type == 2 })
    }
}
