package com.live.voice_room.roominteraction

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.bean.ListGuard
import com.live.voice_room.bussness.live.data.bean.Noble
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.guard.GuardDialog
import com.live.voice_room.bussness.live.view.dialog.voice.LiveVoiceTabGuardFragment
import com.live.voice_room.bussness.live.view.dialog.voice.LiveVoiceTabNoblerFragment
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.anchor
import server.nobleOf

/** Guarding the anchor and the guard and noble lists, in a room entered from home. */
@RunWith(RobolectricTestRunner::class)
class GuardTest {

    private val host = AppHost()
    private val live = RoomHost(host)
    private val state get() = host.server.state

    @After
    fun tearDown() {
        live.closeRoom()
        host.close()
    }

    private fun hasText(view: View, text: String): Boolean =
        (view is TextView && view.text.toString() == text) || (view is ViewGroup && (0 until view.childCount).any { hasText(view.getChildAt(it), text) })

    /** A touch at [view]'s centre that the app's double-tap guard lets through. */
    private fun click(view: View) {
        live.unguard()
        host.tap(view)
        host.run(300)
    }

    private fun guardDialog(): GuardDialog? = host.dialogs().mapNotNull { findOf(GuardDialog::class.java, it.window!!.decorView) }.lastOrNull()

    /** [fragment] shown over the room (nothing in the code hosts these tabs). */
    private fun <T : Fragment> showTab(fragment: T): T {
        (host.top as FragmentActivity).supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        host.run(300)
        return fragment
    }

    @Test
    fun guardTheAnchorWithTooFewAndEnoughDiamondsThenTheGuardAndNobleLists() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val bob = live.user(13800000002)
        state.anchor.guards.removeIf { it.userId == bob.id }
        val alice = live.user(13800000001)
        val aliceRoom = live.roomOf(alice)
        state.nobleOf(bob.id).apply { level = 3; status = 1; expireTime = System.currentTimeMillis() + 86_400_000L }
        // Bob enters Alice's room from the home list
        live.enterFromHome(bob, aliceRoom)
        assertTrue(host.run(10_000) { LiveRoomManager.getInstance().roomInfo?.liveUserInfo != null })
        val room = state.rooms[LiveRoomManager.getInstance().roomId]!!
        val anchor = state.users[room.ownerId]!!
        assertEquals(alice, anchor)

        // nothing in the code opens the guard dialog: the test opens it in the room
        GuardDialog.showDialog(host.top, true)
        assertTrue("${guardDialog()} ${guardDialog()?.priceGuards} ${guardDialog()?.list} in ${room.title}", host.run(10_000) { guardDialog()?.priceGuards != null && guardDialog()!!.list.isNotEmpty() })
        val dialog = guardDialog()!!
        assertEquals("900/" + host.app.getString(R.string.month), dialog.findViewById<TextView>(R.id.tv_pay2).text.toString())
        assertEquals(anchor.nickname, dialog.findViewById<TextView>(R.id.tv_name).text.toString())
        assertTrue(dialog.list.none { it.userId == bob.id })
        // the noble panel lists Bob, a noble in the room
        assertTrue(host.run(10_000) { dialog.findViewById<HRefreshRecyclerLayout>(R.id.rv_noble).adapter.data.any { (it as Noble.Result).userId == bob.id } })

        // a month (900) is more than Bob's 500: the recharge screen, and nothing is bought
        click(dialog.findViewById(R.id.tv_pay))
        assertTrue(host.run(10_000) { host.top is RechargeMasonryNewActivity })
        assertEquals(500L, bob.diamondBalance)
        host.top!!.finish()
        assertTrue(host.run(5_000) { host.top is LiveNewActivity })

        // a week (300) he can pay: the balance falls on the server and he guards the anchor
        click(dialog.findViewById(R.id.fl_pay1))
        click(dialog.findViewById(R.id.tv_pay))
        assertTrue(host.run(10_000) { ShadowToast.getTextOfLatestToast() == host.app.getString(R.string.join_guard_tips) + anchor.nickname })
        assertEquals(200L, bob.diamondBalance)
        assertEquals("200", LiveRoomManager.getInstance().roomInfo!!.diamondAalance)
        assertTrue(state.anchor.guards.any { it.anchorId == anchor.id && it.userId == bob.id && it.expireTime > System.currentTimeMillis() })

        // the guard tab counts the guardians; its list dialog shows Bob
        val guardTab = showTab(LiveVoiceTabGuardFragment())
        val count = guardTab.requireView().findViewById<TextView>(R.id.guardNumTv)
        assertTrue(host.run(10_000) { count.text.toString() == host.app.getString(R.string.guard_people, 2) })
        click(count)
        assertTrue(host.run(10_000) {
            host.dialogs().mapNotNull { it.window!!.decorView.findViewById<HRefreshRecyclerLayout>(R.id.list) }
                .any { list -> list.adapter.data.any { (it as ListGuard.Result).userId == bob.id } }
        })

        // the noble tab lists Bob, a noble in the room
        val nobleTab = showTab(LiveVoiceTabNoblerFragment())
        val nobles = nobleTab.requireView().findViewById<HRefreshRecyclerLayout>(R.id.nobleRefreshLayout)
        assertTrue(host.run(10_000) { nobles.adapter.data.any { (it as Noble.Result).userId == bob.id && it.nobleType == 3 } })
    }
}
