package com.live.voice_room.live

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerItemView
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.LiveRoutes
import server.Room

/** The live room (jobs L1, L4, L9/L10) run through the app against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveRoomTest {

    private val host = AppHost()

    @Before
    fun setUp() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        if (LiveRoomManager.getInstance().isLiveRoom) LiveRoomManager.getInstance().onDestroy()
        LiveVoiceLinkerManager.getInstance().release()
        host.close()
        util.ClickGuard::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(util.ClickGuard, 0L)
    }

    private fun login(name: String) {
        val user = host.server.state.users.values.first { it.nickname == name }
        UserSession.saveUserInfo(host.server.state.login(user).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    private fun userId(name: String) = host.server.state.users.values.first { it.nickname == name }.id

    /** Taps the home list's room [index]: the room's screen opens. */
    private fun enterFromHome(index: Int = 0): Room {
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        val rv = main.findViewById<RecyclerView>(R.id.mRoomRv)
        assertTrue(host.run(10_000) { (rv.adapter?.itemCount ?: 0) > index })
        rv.scrollToPosition(index)
        host.run(200)
        val roomId = rv.findViewHolderForAdapterPosition(index)!!.itemView.let { item ->
            val text = (host.visibleTexts().first { it.startsWith("ID:") })
            item.findViewById<View>(R.id.rootView).performClick()
            text
        }
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && LiveRoomManager.getInstance().isLiveRoom })
        return host.server.state.rooms[LiveRoomManager.getInstance().roomId]!!
    }

    private fun seats(): List<LiveVoiceLinkerItemView> {
        val root = host.top!!.window.decorView
        val list = ArrayList<LiveVoiceLinkerItemView>()
        fun walk(v: View) {
            if (v is LiveVoiceLinkerItemView && v.isShown) list += v
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return list
    }

    @Test
    fun l1EnterRoomFromHomeShowsNineSeats() {
        login("Bob")
        val room = enterFromHome()
        assertTrue(host.run(10_000) { seats().size == 9 })
        // the server has Bob in the room's members, and the room's title shows
        assertTrue(userId("Bob") in room.members)
        assertTrue(host.run(5_000) { host.visibleTexts().contains(LiveRoutes.of(host.server.state).live(room).title) })
    }
}
