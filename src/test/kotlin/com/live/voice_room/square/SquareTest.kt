package com.live.voice_room.square

import android.content.Intent
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.live.voice_room.bussness.square.ui.activity.SquareCouponsNewActivity
import com.live.voice_room.bussness.square.ui.activity.SquareDynamicNewActivity
import org.robolectric.shadows.ShadowToast
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.Text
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

    private fun user(name: String) = host.server.state.users.values.first { it.nickname == name }

    /** The row of [post] in [rv], scrolled into view. */
    private fun row(rv: RecyclerView, post: Square): View {
        val i = (rv.adapter as SquareAdapter).data.indexOf(post)
        rv.scrollToPosition(i)
        host.run(300)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun popup(rv: RecyclerView): PopupWindow =
        SquareAdapter::class.java.getDeclaredField("popupWindow").apply { isAccessible = true }.get(rv.adapter) as PopupWindow

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Taps row [index] of the shown ItemDialog. */
    private fun pickMenu(index: Int) {
        assertTrue(host.run(3000) { host.dialogs().isNotEmpty() })
        val options = host.dialogs().last().findViewById<LinearLayout>(R.id.optionLayout)
        options.getChildAt(options.childCount - menuSize + index).performClick()
        host.run(500)
    }

    private var menuSize = 1

    @Test
    fun q3RewardAPostWithEnoughAndTooFewDiamondsAndSeeTheRewardList() {
        login()
        val alice = user("Alice")
        val bob = user("Bob")
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        val rv = feed(main)
        val post = posts(rv).first { it.userId == bob.id }
        row(rv, post).findViewById<View>(R.id.tv_diamond).performClick()
        host.run(300)
        popup(rv).contentView.findViewById<View>(R.id.tv_give).performClick()
        assertTrue(host.run(5_000) { alice.diamondBalance == 900L })
        assertEquals(host.app.getString(R.string.reward_success), toast())
        assertEquals(600L, bob.diamondBalance)
        assertEquals("100", post.incomeNum)

        // too few diamonds: the server refuses and the app shows why
        alice.diamondBalance = 50
        host.run(1000)
        row(rv, post).findViewById<View>(R.id.tv_diamond).performClick()
        host.run(300)
        popup(rv).contentView.findViewById<View>(R.id.tv_give).performClick()
        assertTrue(host.run(5_000) { toast() == "Not enough diamonds" })
        assertEquals(50L, alice.diamondBalance)
        popup(rv).dismiss()

        // the reward list ranks the givers
        host.run(1000)
        row(rv, post).findViewById<View>(R.id.tv_rewards).performClick()
        assertTrue(host.run(5_000) { host.top is SquareCouponsNewActivity })
        assertTrue(host.run(5_000) { host.visibleTexts().contains("Alice") })
    }

    @Test
    fun q8q2FilterPaidPostsAndUnlockOne() {
        login()
        val alice = user("Alice")
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        main.findViewById<View>(R.id.filterIv).performClick()
        assertTrue(host.run(3000) { host.dialogs().isNotEmpty() })
        val filter = host.dialogs().last()
        filter.findViewById<View>(R.id.squareFilterRewardTv).performClick()
        filter.findViewById<View>(R.id.squareFilterConfirmTv).performClick()
        val rv = feed(main)
        assertTrue(host.run(10_000) { posts(rv).size == 1 })
        val paid = posts(rv)[0]
        assertEquals("50", paid.money)
        host.run(1000)
        val reward = row(rv, paid).findViewById<View>(R.id.square_reward_view)
        assertEquals(View.VISIBLE, reward.visibility)
        reward.findViewById<View>(R.id.tv_reward_h).performClick()
        assertTrue(host.run(5_000) { alice.diamondBalance == 950L })
        assertEquals(1, paid.isGived)

        // gender: only men's posts
        host.run(1000)
        main.findViewById<View>(R.id.filterIv).performClick()
        assertTrue(host.run(3000) { host.dialogs().isNotEmpty() })
        val again = host.dialogs().last()
        again.findViewById<View>(R.id.squareFilterAllTv).performClick()
        again.findViewById<View>(R.id.filterGenderManTv).performClick()
        again.findViewById<View>(R.id.squareFilterConfirmTv).performClick()
        val men = host.server.state.users.values.filter { it.sex == 1 }.map { it.id }.toSet()
        assertTrue(host.run(10_000) { posts(rv).size > 1 && posts(rv).all { it.userId in men } })
    }

    @Test
    fun q4OpenAPostCommentAndReportIt() {
        login()
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        val rv = feed(main)
        val post = posts(rv)[0]
        val server = square.posts[post.id.toLong()]!!
        row(rv, post).findViewById<View>(R.id.rl_main).performClick()
        assertTrue(host.run(5_000) { host.top is SquareDynamicNewActivity })
        val detail = host.top as SquareDynamicNewActivity
        val list = detail.findViewById<FrameLayout>(R.id.square_list).findViewById<RecyclerView>(R.id.recyclerView)
        val items = { (list.adapter as SquareAdapter).data }
        assertTrue(host.run(5_000) { items().any { it is com.live.voice_room.bussness.square.data.bean.Number } })

        detail.findViewById<View>(R.id.comment_layout).performClick()
        assertTrue(host.run(3000) { host.dialogs().isNotEmpty() })
        val box = host.dialogs().last()
        box.findViewById<View>(R.id.publishTv).performClick()
        assertEquals(host.app.getString(R.string.cannot_send_empty_message), toast())
        box.findViewById<EditText>(R.id.et).setText("Nice one")
        host.run(1000)
        box.findViewById<View>(R.id.publishTv).performClick()
        assertTrue(host.run(5_000) { square.topComments(server).size == 1 })
        assertTrue(host.run(5_000) { items().any { it is Text && it.content == "Nice one" } })
        assertEquals(1, items().filterIsInstance<com.live.voice_room.bussness.square.data.bean.Number>().single().number)

        // report the post from its menu
        host.run(1000)
        list.scrollToPosition(0)
        host.run(300)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_more).performClick()
        menuSize = 4
        pickMenu(1)
        assertTrue(host.run(5_000) { server.reports.size == 1 })
        assertEquals("2", server.reports[0].second)
        assertEquals(host.app.getString(R.string.square_report_success), toast())
    }

    @Test
    fun q4DeleteOwnPost() {
        login("Bob")
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        val rv = feed(main)
        val post = posts(rv).first { it.userId == user("Bob").id }
        row(rv, post).findViewById<View>(R.id.iv_more).performClick()
        menuSize = 1
        pickMenu(0)
        assertTrue(host.run(5_000) { square.posts[post.id.toLong()]!!.deleted })
        assertTrue(host.run(5_000) { post !in posts(rv) })
    }
}
