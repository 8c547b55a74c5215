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
 * U8–U10: the fans contribution rank by period, and the own follow and fan lists, which open a
 * row's profile. The profile page that opens them needs other areas' screens, so they are opened
 * as its clicks do.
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

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString()?.takeIf { view.isShown && it.isNotBlank() })
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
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

    /** The names in the rank list of the page the pager shows. */
    private fun shownNames(ranks: Activity): List<String> {
        val pager = ranks.findViewById<ViewPager2>(R.id.fragmentPager)
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)?.itemView
            ?: return emptyList()
        val rows = page.findViewById<RecyclerView>(R.id.rankList).adapter as BaseQuickAdapter<*, *>
        return rows.data.map { (it as FansRankListResult.FansBean).userName }
    }

    @Test
    fun fansRankByPeriod() {
        val ranks = host.launch(Intent(host.app, FansRankListActivity::class.java).putExtra("userId", users[0].id))
        // opens on the total tab: every sender, most diamonds first
        assertTrue(host.run(5000) { shownNames(ranks).size == 3 })
        assertEquals(listOf("Carol", "Bob", "Dave"), shownNames(ranks))
        // the day tab: only today's sender; the week tab: the last seven days'
        ranks.findViewById<ViewPager2>(R.id.fragmentPager).setCurrentItem(0, false)
        assertTrue(host.run(5000) { shownNames(ranks) == listOf("Bob") })
        ranks.findViewById<ViewPager2>(R.id.fragmentPager).setCurrentItem(1, false)
        assertTrue(host.run(5000) { shownNames(ranks) == listOf("Bob", "Dave") })

        // Bob got no gifts: his rank stays empty (the server answers 2)
        val empty = host.launch(Intent(host.app, FansRankListActivity::class.java).putExtra("userId", users[1].id))
        host.run(3000)
        assertEquals(emptyList<String>(), shownNames(empty))
    }

    @Test
    fun followAndFanLists() {
        profiles.of(users[0].id).follows += users[1].id
        profiles.of(users[0].id).follows += users[3].id
        val follows = host.launch(Intent(host.app, UserAttentionListActivity::class.java))
        assertTrue(host.run(5000) { rows(follows, R.id.refresh_layout).size == 2 })
        assertTrue(texts(follows.window.decorView).containsAll(listOf("Bob", "Dave")))
        // a row opens that user's profile
        rows(follows, R.id.refresh_layout).first { "Dave" in texts(it) }.findViewById<View>(R.id.rootView).performClick()
        assertTrue(host.run(3000) { host.top is UserMainActivity })
        assertEquals(users[3].id, host.top!!.intent.getLongExtra("id", 0))
        host.top!!.finish()
        host.run(300)

        // Bob follows Alice in the seed: her one fan
        val fans = host.launch(Intent(host.app, UserFanListActivity::class.java))
        assertTrue(host.run(5000) { rows(fans, R.id.refreshLayout).size == 1 })
        assertTrue("Bob" in texts(fans.window.decorView))

        // a user who follows nobody gets the empty page (the server answers 2)
        login(users[3])
        val empty = host.launch(Intent(host.app, UserAttentionListActivity::class.java))
        host.run(3000)
        assertEquals(0, rows(empty, R.id.refresh_layout).size)
    }
}
