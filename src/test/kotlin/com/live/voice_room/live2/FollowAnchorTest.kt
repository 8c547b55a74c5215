package com.live.voice_room.live2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.view.widget.AttentionView
import com.live.voice_room.start.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ProfileState

/** Following the anchor from the room's title bar (job L24). */
@RunWith(RobolectricTestRunner::class)
class FollowAnchorTest {

    private val host = AppHost()
    private val live = Live2Host(host)

    @After
    fun tearDown() {
        live.leave()
        host.close()
    }

    @Test
    fun theAnchorSeesNoFollowButton() {
        val alice = live.user(13800000001)
        val activity = live.enter(alice, live.roomOf(alice))
        val view = AttentionView(activity)
        (activity.window.decorView as ViewGroup).addView(view)
        view.initData(alice.id)
        host.run(500)
        assertEquals(View.GONE, view.visibility)
        assertEquals(0, ProfileState.of(host.server.state).of(alice.id).follows.size)
    }
}
