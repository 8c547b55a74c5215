package com.live.voice_room.square

import android.content.Intent
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.ui.fragment.SquareChildFragment
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.fragment.SquareNewFragment
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.SquareState
import square.ui.SquareAdapter

/** The square tab (jobs M6, Q1–Q10) run through the app against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SquareTest {

    private val host = AppHost()
    private val square get() = SquareState.of(host.server.state)

    @After
    fun tearDown() {
        host.close()
        util.ClickGuard::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(util.ClickGuard, 0L)
    }

    private fun login(name: String = "Alice") {
        val user = host.server.state.users.values.first { it.nickname == name }
        UserSession.saveUserInfo(host.server.state.login(user).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    private fun openSquare(): MainActivity {
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        host.run(300)
        main.findViewById<RadioButton>(R.id.mainTabSquare).performClick()
        host.run(300)
        return main
    }

    /** The list of feed [type] (1 hot, 2 followed, 3 latest). */
    private fun feed(main: MainActivity, type: Int = 3): RecyclerView {
        val fragment = main.supportFragmentManager.fragments.first { it is SquareNewFragment } as SquareNewFragment
        val page = fragment.childFragmentManager.fragments.filterIsInstance<SquareChildFragment>().first { it.type == type }
        return page.requireView().findViewById(R.id.recyclerView)
    }

    private fun posts(rv: RecyclerView): List<Square> = (rv.adapter as SquareAdapter).data.filterIsInstance<Square>()

    @Test
    fun m6q1SquareTabShowsTheLatestFeedAndPagesOn() {
        login()
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).size == 10 }.getOrDefault(false) })
        val rv = feed(main)
        assertEquals(square.livePosts().maxByOrNull { it.time }!!.id.toString(), posts(rv)[0].id)
        rv.scrollBy(0, 100_000)
        assertTrue(host.run(10_000) { posts(rv).size == square.livePosts().size })
    }
}
