package com.live.voice_room.bussness.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSON
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fengyou.books.R
import com.live.voice_room.bussness.user.userInfo.activity.FansRankListActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserAttentionListActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserFanListActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.FansRankListResult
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
import server.ProfileState
import server.User

/**
 * From the profile: its fans contribution entry opens the rank by period; one's own page
 * opens one's follow and fan lists, whose rows open a profile.
 */
@RunWith(RobolectricTestRunner::class)
class UserListsTest {

    private lateinit var host: AppHost
    private lateinit var users: List<User>
    private val profiles get() = ProfileState.of(host.server.state)

    @Before
    fun setUp() {
        host = AppHost()
        users = host.server.state.users.values.sortedBy { it.id }
        login(users[0])
    }

    @After
    fun tearDown() = host.close()

    private fun login(user: User) {
        UserSession.saveUserInfo(JSON.parseObject(host.server.state.login(user).toJSONString(), UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    private fun rows(activity: Activity, listId: Int): List<View> {
        val list = activity.findViewById<View>(listId).let { it as? RecyclerView ?: findList(it) }!!
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun findList(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** The names in the rank list of the page the pager shows. */
    private fun shownNames(ranks: Activity): List<String> {
        val pager = ranks.findViewById<ViewPager2>(R.id.fragmentPager)
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)?.itemView
            ?: return emptyList()
        val rows = page.findViewById<RecyclerView>(R.id.rankList).adapter as BaseQuickAdapter<*, *>
        return rows.data.map { (it as FansRankListResult.FansBean).userName }
    }

    /** The shown row of [name] in the rank list of the page the pager shows. */
    private fun rankRow(ranks: Activity, name: String): View {
        val pager = ranks.findViewById<ViewPager2>(R.id.fragmentPager)
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        val list = page.findViewById<RecyclerView>(R.id.rankList)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { findText(it, name) != null }
    }

    /** [viewer] opens the profile of [user], as a tap on a user does. */
    private fun profile(viewer: User, user: User): Activity {
        login(viewer)
        val page = host.launch(Intent(host.app, UserMainActivity::class.java).putExtra("id", user.id))
        assertTrue(host.run(5000) { user.nickname in host.visibleTexts() })
        return page
    }

    /** Taps [view] once the click guard's interval has passed. */
    private fun tap(view: View) {
        host.run(600)
        host.tap(view)
    }

    /** Taps the fans contribution entry of [page]'s about tab; answers the rank screen. */
    private fun fansRank(page: Activity): Activity {
        tap(page.findViewById(R.id.fansRankEntry))
        assertTrue(host.run(3000) { host.top is FansRankListActivity })
        return host.top!!
    }

    @Test
    fun fansRankByPeriod() {
        val ranks = fansRank(profile(users[1], users[0]))
        // opens on the total tab: every sender, most diamonds first
        assertTrue(host.run(5000) { shownNames(ranks).size == 3 })
        assertEquals(listOf("Carol", "Bob", "Dave"), shownNames(ranks))
        // its own title over the tabs (the screen hides the base bar)
        assertTrue(host.onScreen(findText(ranks.window.decorView, host.app.getString(R.string.user_fans_rank))!!))
        // the day tab: only today's sender; the week tab: the last seven days'
        val tabs = ranks.findViewById<View>(R.id.indicator)
        tap(findText(tabs, host.app.getString(R.string.day_rank))!!)
        assertTrue(host.run(5000) { shownNames(ranks) == listOf("Bob") })
        tap(findText(tabs, host.app.getString(R.string.week_rank))!!)
        assertTrue(host.run(5000) { shownNames(ranks) == listOf("Bob", "Dave") })
        tap(findText(tabs, host.app.getString(R.string.month_rank))!!)
        assertTrue(host.run(5000) { shownNames(ranks) == listOf("Bob", "Dave") })
        // a sender's head opens the sender's profile
        host.run(1000)
        tap(rankRow(ranks, "Dave").findViewById(R.id.iv_rank_head))
        assertTrue(host.run(3000) { host.top is UserMainActivity })
        assertEquals(users[3].id, host.top!!.intent.getLongExtra("id", 0))

        // Bob got no gifts: his rank stays empty (the server answers 2)
        val empty = fansRank(profile(users[0], users[1]))
        host.run(3000)
        assertEquals(emptyList<String>(), shownNames(empty))
    }

    @Test
    fun followAndFanLists() {
        profiles.of(users[0].id).follows += users[1].id
        profiles.of(users[0].id).follows += users[3].id
        val own = host.launch(Intent(host.app, MainActivity::class.java).putExtra("index", 3))
        assertTrue(host.run(5000) { "Alice" in host.visibleTexts() })
        tap(own.findViewById(R.id.layout_follow))
        assertTrue(host.run(3000) { host.top is UserAttentionListActivity })
        val follows = host.top!!
        assertEquals("Following", follows.title)
        assertTrue(host.run(5000) { rows(follows, R.id.refresh_layout).size == 2 })
        assertTrue(host.texts(follows.window.decorView).containsAll(listOf("Bob", "Dave")))
        // a row opens that user's profile
        tap(rows(follows, R.id.refresh_layout).first { "Dave" in host.texts(it) })
        assertTrue(host.run(3000) { host.top is UserMainActivity })
        assertEquals(users[3].id, host.top!!.intent.getLongExtra("id", 0))
        host.top!!.finish()
        follows.finish()
        assertTrue(host.run(3000) { host.top === own })

        // Bob follows Alice in the seed: her one fan
        tap(own.findViewById(R.id.layout_fans))
        assertTrue(host.run(3000) { host.top is UserFanListActivity })
        val fans = host.top!!
        assertEquals("Fans", fans.title)
        assertTrue(host.run(5000) { rows(fans, R.id.refreshLayout).size == 1 })
        assertTrue("Bob" in host.texts(fans.window.decorView))

        // the code's check: another user's follow and fan counts open no list
        val other = profile(users[0], users[1])
        val before = host.started.size
        other.findViewById<View>(R.id.layout_follow).performClick()
        other.findViewById<View>(R.id.layout_fans).performClick()
        host.run(1000)
        assertEquals(before, host.started.size)
    }
}
