package com.live.voice_room.roominteraction

import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.start.AppHost
import com.live.voice_room.start.callApi
import android.view.View
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.CardState
import server.LiveRoutes
import server.RoomManageState

/**
 * Managing a user of the room from its member list: the anchor invites to the mic, makes
 * admin, mutes and kicks out. The lists and their removals are in UserCardTest.
 */
@RunWith(RobolectricTestRunner::class)
class RoomManageTest {

    private val host = AppHost()
    private val live = RoomHost(host)

    @After
    fun tearDown() = live.close()

    /** The newest dialog holding a shown view of [id]. */
    private fun dialogWith(id: Int): View? =
        host.dialogs().lastOrNull { it.findViewById<View>(id)?.isShown == true }?.window?.decorView

    private fun textView(text: String): View? = live.textView(text)

    /** The title bar's head count opens the member list; it waits until its rows hold [ids]. */
    private fun memberList(vararg ids: Long): HRefreshRecyclerLayout {
        live.unguard()
        host.tap(host.top!!.findViewById(R.id.peopleTotalTv))
        assertTrue(host.run(10_000) { dialogWith(R.id.memberRefreshLayout) != null })
        val list = dialogWith(R.id.memberRefreshLayout)!!.findViewById<HRefreshRecyclerLayout>(R.id.memberRefreshLayout)
        assertTrue(host.run(10_000) { rows(list).containsAll(ids.toList()) })
        return list
    }

    private fun rows(list: HRefreshRecyclerLayout) = list.adapter.data.map { (it as LivePersonList.LivePerson).userId }

    /**
     * Touches [user]'s row of the member list, then the manage sheet's option [option] (a click:
     * the sheet's rows are the shared list sheet's).
     */
    private fun manage(list: HRefreshRecyclerLayout, user: server.User, option: Int) {
        val position = list.adapter.data.indexOfFirst { (it as LivePersonList.LivePerson).userId == user.id }
        list.recyclerView.scrollToPosition(position)
        host.run(300)
        live.unguard()
        host.tap(list.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView)
        val text = host.app.getString(option)
        assertTrue(host.run(5_000) { textView(text) != null })
        textView(text)!!.performClick()
        host.run(300)
    }

    private fun toast(res: Int): Boolean = ShadowToast.getTextOfLatestToast() == host.app.getString(res)

    @Test
    fun anchorFromTheHomeListManagesAUserOfTheMemberList() {
        val alice = live.user(13800000001)
        val bob = live.user(13800000002)
        val dave = host.server.state.users.values.first { it.nickname == "Dave" }
        val room = live.roomOf(alice)
        room.members += listOf(bob.id, dave.id)
        val extra = RoomManageState.of(host.server.state).extra(room)
        // Alice taps her own room on the home list: she is its anchor there
        live.enterFromHome(alice, room)
        assertEquals(room.id, LiveRoomManager.getInstance().roomId)
        assertTrue(LiveRoomManager.getInstance().isAnchor)

        // invite Bob up to the mic
        var list = memberList(bob.id, dave.id)
        manage(list, bob, R.string.hold_up_linker)
        assertTrue(host.run(5_000) { toast(R.string.linker_success) })
        assertTrue(bob.id in CardState.of(host.server.state).micInvites[room.id]!!)

        // make him admin: the room's one admin set, which the admin list shows
        manage(list, bob, R.string.set_control)
        assertTrue(host.run(5_000) { toast(R.string.already_add_control_list) })
        assertEquals(setOf(bob.id), extra.admins.toSet())
        assertEquals(setOf(bob.id), LiveRoutes.of(host.server.state).live(room).managers.toSet())
        assertEquals(listOf("Bob"), callApi(LiveApi.instance.controlList(room.id, "", 1, 15)).first!!.result!!.map { it.nickname })

        // mute him
        manage(list, bob, R.string.str_shut_up)
        assertTrue(host.run(5_000) { toast(R.string.str_shut_up_suc) })
        assertEquals(setOf(bob.id), extra.shutUps.toSet())

        // kick Dave: cancelled at first, then confirmed; he is no longer on the member list
        manage(list, dave, R.string.please_leave)
        assertTrue(host.run(5_000) { textView(host.app.getString(R.string.please_user_leave)) != null })
        textView(host.app.getString(R.string.cancel))!!.performClick()
        host.run(500)
        assertTrue(dave.id in room.members && extra.blacks.isEmpty())
        manage(list, dave, R.string.please_leave)
        assertTrue(host.run(5_000) { textView(host.app.getString(R.string.please_user_leave)) != null })
        textView(host.app.getString(R.string.ok))!!.performClick()
        assertTrue(host.run(5_000) { toast(R.string.already_add_black_list) })
        assertTrue(dave.id !in room.members && dave.id in extra.blacks)
        dialogWith(R.id.memberRefreshLayout)!!.let { v -> host.dialogs().last { it.window!!.decorView == v }.dismiss() }
        host.run(500)
        list = memberList(bob.id)
        assertTrue(dave.id !in rows(list))
    }
}
