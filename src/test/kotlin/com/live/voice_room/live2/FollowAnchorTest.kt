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
    fun audienceFollowsTheAnchor() {
        val carol = live.user(13800000003) // Carol: Bob follows Alice already
        val bob = live.user(13800000002)
        val activity = live.enter(bob, live.roomOf(carol))
        val view = AttentionView(activity)
        (activity.window.decorView as ViewGroup).addView(view)
        view.initData(carol.id)
        val follow = view.findViewById<TextView>(R.id.attentionTv)
        assertTrue("${follow.visibility} ${follow.text}", host.run(5_000) { follow.visibility == View.VISIBLE && follow.text.toString() == activity.getString(R.string.attention) })

        // the tap guard's clock is the JVM's, not this test's
        util.ClickGuard::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(util.ClickGuard, 0L)
        follow.performClick()
        val follows = ProfileState.of(host.server.state).of(bob.id).follows
        assertTrue(host.run(5_000) { carol.id in follows })
        // the button gives way to the guard badge
        assertTrue(host.run(3_000) { view.findViewById<View>(R.id.guardTv).visibility == View.VISIBLE })
        assertTrue(follow.visibility != View.VISIBLE)

        // a second view of the same anchor starts as followed
        val again = AttentionView(activity)
        (activity.window.decorView as ViewGroup).addView(again)
        again.initData(carol.id)
        assertTrue(host.run(5_000) { again.findViewById<View>(R.id.attentionTv).visibility == View.GONE })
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
