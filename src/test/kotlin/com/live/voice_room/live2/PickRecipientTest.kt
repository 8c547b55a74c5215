package com.live.voice_room.live2

import android.content.Intent
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.view.activity.LiveOnlineNewActivity
import com.live.voice_room.start.AppHost
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Picking a gift recipient from the room's full list (job L26). */
@RunWith(RobolectricTestRunner::class)
class PickRecipientTest {

    private val host = AppHost()
    private val live = Live2Host(host)
    private val picked = mutableListOf<LivePersonList.LivePerson>()

    @Subscribe
    fun onPick(person: LivePersonList.LivePerson) {
        picked += person
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        live.leave()
        host.close()
    }

    @Test
    fun pickARoomUser() {
        val alice = live.user(13800000001)
        val bob = live.user(13800000002)
        val dave = host.server.state.users.values.first { it.nickname == "Dave" }
        val room = live.roomOf(alice)
        val activity = live.enter(bob, room)
        room.members += dave.id
        EventBus.getDefault().register(this)

        LiveOnlineNewActivity.start(activity, 2)
        assertTrue(host.run(5_000) { host.top is LiveOnlineNewActivity })
        val screen = host.top as LiveOnlineNewActivity
        val list = screen.findViewById<HRefreshRecyclerLayout>(R.id.recyclerLayout)
        assertTrue(host.run(5_000) { list.adapter.data.isNotEmpty() })
        // the user picking is not offered
        assertEquals(listOf("Alice", "Dave"), list.adapter.data.map { (it as LivePersonList.LivePerson).nickname })

        live.tapRow(list, 1)
        assertEquals(listOf(dave.id), picked.map { it.userId })
        assertTrue(screen.isFinishing)
    }
}
