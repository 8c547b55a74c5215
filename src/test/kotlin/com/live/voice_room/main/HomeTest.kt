package com.live.voice_room.main

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.ui.common.H5Activity
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.AttentionLiveActivity
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.activity.SearchActivity
import com.live.voice_room.main.widget.MainBannerView
import com.live.voice_room.main.widget.MainRankNewView
import com.live.voice_room.main.view.activity.MainRankNewActivity
import com.live.voice_room.main.view.fragment.MainRankMainFragment
import com.live.voice_room.start.AppHost
import com.live.voice_room.main.data.bean.SignVo
import org.greenrobot.eventbus.EventBus
import nk.UserSession
import server.ProfileState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The home tab run through the app against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    private val host = AppHost()

    @After
    fun tearDown() {
        host.close()
        // the tap guard keeps its last tap across tests, while the clock starts again in each
        AppHost.resetClickGuard()
    }

    private fun loginAlice() {
        val alice = host.server.state.users.values.first { it.nickname == "Alice" }
        UserSession.saveUserInfo(host.server.state.login(alice).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    private fun openHome(): MainActivity =
        host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity

    private fun rooms(main: MainActivity) = main.findViewById<RecyclerView>(R.id.mRoomRv)

    @Test
    fun roomsPageToTheNextPage() {
        val main = openHome()
        assertTrue(host.run(10_000) { (rooms(main).adapter?.itemCount ?: 0) > 0 })
        val rv = rooms(main)
        assertEquals(30, rv.adapter!!.itemCount)
        // the most popular live room comes first (a banned owner's room is not live)
        val live = host.server.state.rooms.values.filter { server.LiveRoutes.of(host.server.state).isLive(it) }
        val first = live.maxByOrNull { it.id * 0 + popularity(it.id) }!!
        rv.scrollToPosition(0)
        host.run(200)
        assertTrue(host.visibleTexts().any { it == "ID:${first.id}" })

        // scrolling to the end asks for the next page
        rv.scrollBy(0, 100_000)
        assertTrue(host.run(10_000) { rv.adapter!!.itemCount == live.size })
    }

    private fun popularity(id: Long): Long =
        host.server.state.rooms[id]!!.let { room -> (id % 100 * 37 % 500) + room.members.size * 10L }

    @Test
    fun signInOnceADayWithItsRewardPopup() {
        loginAlice()
        val alice = host.server.state.users.values.first { it.nickname == "Alice" }
        val before = alice.diamondBalance
        val main = openHome()
        val sign = main.findViewById<View>(R.id.signView)
        assertTrue(host.run(5_000) { sign.visibility == View.VISIBLE })
        // the morning's task, before signing in
        val stale = EventBus.getDefault().getStickyEvent(SignVo::class.java)
        sign.performClick()
        assertTrue(host.run(5_000) { host.visibleTexts().contains(host.app.getString(R.string.str_fun_coin_num, "10")) })
        assertEquals(before + 10, alice.diamondBalance)
        assertEquals(View.GONE, sign.visibility)
        // the popup's link opens the rewards page in the browser, and the popup closes
        host.run(600)
        host.dialogs().last().findViewById<View>(R.id.tv_look_more_award).performClick()
        val page = org.robolectric.Shadows.shadowOf(host.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(page.dataString!!.endsWith("/h5/sign"))
        assertTrue(host.run(2_000) { host.dialogs().isEmpty() })

        // a home still holding the morning's task signs again: the server refuses, nothing is given
        EventBus.getDefault().postSticky(stale)
        assertTrue(host.run(2_000) { sign.visibility == View.VISIBLE })
        host.run(600)
        sign.performClick()
        assertTrue(host.run(5_000) { sign.visibility == View.GONE })
        assertTrue(host.dialogs().isEmpty())
        assertEquals(before + 10, alice.diamondBalance)
    }

    @Test
    fun juvenileTitleOpensTheJuvenileScreen() {
        loginAlice()
        UserSession.saveUserInfo(UserSession.getUserInfo().apply { juvenileStatus = 1 })
        val main = openHome()
        host.run(500)
        host.tap(main.findViewById(R.id.juvenileTv))
        assertTrue(host.run(5_000) { host.top is JuvenileModeActivity })
    }

    @Test
    fun emptyListShowsTheStateView() {
        host.server.state.rooms.clear()
        val main = openHome()
        assertTrue(host.run(10_000) { main.findViewById<ViewState>(R.id.viewState).visibility == View.VISIBLE })
        assertEquals(0, rooms(main).adapter!!.itemCount)
    }

    @Test
    fun bannerTapOpensItsPage() {
        val main = openHome()
        val banner = main.findViewById<MainBannerView>(R.id.mainBannerView)
        assertTrue(host.run(10_000) { images(banner).isNotEmpty() })
        images(banner).first().performClick()
        assertTrue(host.run(5_000) { host.top is H5Activity })
        assertTrue(host.top!!.intent.extras!!.keySet().any { host.top!!.intent.extras!!.get(it).toString().contains("h5/week") })
    }

    private fun images(view: View): List<ImageView> = when (view) {
        is ImageView -> if (view.hasOnClickListeners()) listOf(view) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { images(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun searchFindsUsersAndRooms() {
        loginAlice()
        val main = openHome()
        host.run(600)
        host.tap(main.findViewById(R.id.searchImg))
        assertTrue(host.run(2_000) { host.top is SearchActivity })
        val search = host.top as SearchActivity
        val edit = search.findViewById<EditText>(R.id.searchEditText)
        // one title row, the screen's own: back, the keyword box with its hint
        assertEquals(View.GONE, search.getTitleBar().visibility)
        assertEquals(search.getString(R.string.home_search_hint), edit.hint.toString())
        assertTrue(host.onScreen(search.findViewById(R.id.titleBackButton)) && host.onScreen(edit))
        // an empty keyword searches nothing and keeps the history shown
        edit.setText("")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        host.run(500)
        assertTrue(search.supportFragmentManager.findFragmentById(R.id.searchResultPagerFragment)!!.isHidden)

        edit.setText("a")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(host.run(10_000) { host.visibleTexts().containsAll(listOf("Alice", "Carol", "Dave")) })
        // Carol's account is banned: her page toasts so and closes, and Alice stays logged in
        tapText(search.window.decorView, "Carol")
        assertTrue(host.run(2_000) { host.top is com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity })
        val page = host.top!!
        assertTrue(host.run(5_000) { page.isFinishing })
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(host.app.getString(R.string.str_other_user_banned2)))
        assertTrue(UserSession.isLogin() && host.server.state.sessions.containsKey(UserSession.getToken()))
        // the rooms tab finds the rooms whose name holds "a"
        search.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.searchViewPager2).currentItem = 1
        assertTrue(host.run(10_000) { host.visibleTexts().containsAll(listOf("Evening chat", "Games night")) })
        assertTrue("Music room" !in host.visibleTexts())
        // the clear button empties the box and the history comes back; back then leaves
        host.tap(search.findViewById(R.id.clearSearchButton))
        assertEquals("", edit.text.toString())
        assertTrue(host.run(2_000) { search.supportFragmentManager.findFragmentById(R.id.searchResultPagerFragment)!!.isHidden })
        host.tap(search.findViewById(R.id.titleBackButton))
        assertTrue(host.run(2_000) { search.isFinishing })
    }

    @Test
    fun followedAnchorsLiveFirst() {
        loginAlice()
        val main = openHome()
        // following nobody yet: the empty state shows, under the screen's name
        host.run(600)
        host.tap(main.findViewById(R.id.starImg))
        assertTrue(host.run(2_000) { host.top is AttentionLiveActivity })
        val none = host.top!!
        assertEquals(none.getString(R.string.home_attention_title), (none as AttentionLiveActivity).getTitleBar().titleView.text.toString())
        assertTrue(host.run(10_000) { none.findViewById<ViewState>(R.id.id_state_view).isShown })
        none.finish()
        host.run(600)

        val users = host.server.state.users.values
        ProfileState.of(host.server.state).of(users.first { it.nickname == "Alice" }.id).follows +=
            users.filter { it.nickname == "Bob" || it.nickname == "Dave" }.map { it.id }
        val dave = users.first { it.nickname == "Dave" }
        host.server.state.rooms.values.removeIf { it.ownerId == dave.id }
        host.tap(main.findViewById(R.id.starImg))
        assertTrue(host.run(2_000) { host.top is AttentionLiveActivity && host.top !== none })
        assertTrue(host.run(10_000) { host.visibleTexts().contains("Bob") })
        // Bob owns a room: he is live; Dave has none
        assertTrue(host.visibleTexts().toString(), host.visibleTexts().containsAll(listOf("Dave", host.app.getString(R.string.living), host.app.getString(R.string.not_living))))
        // a tap on Dave, who is not live, opens his profile
        tapText(host.top!!.window.decorView, "Dave")
        assertTrue(host.run(5_000) { host.top is com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity })
    }

    @Test
    fun rankStripOpensDayWeekMonthBoardsAndTheRules() {
        loginAlice()
        val main = openHome()
        val strip = main.findViewById<MainRankNewView>(R.id.rankView)
        assertTrue(host.run(10_000) { clickable(strip).isNotEmpty() })
        host.tap(clickable(strip).first())
        assertTrue(host.run(2_000) { host.top is MainRankNewActivity })
        assertEquals(host.app.getString(R.string.home_ranks_title), (host.top as MainRankNewActivity).getTitleBar().titleView.text.toString())
        // the strip opens on its wealth board: today Alice gave 400
        assertTrue(host.run(10_000) { host.visibleTexts().containsAll(listOf("Alice", "400")) })
        assertTrue("Bob" !in host.visibleTexts())
        // this week Bob also gave 500, and he leads
        host.tap(textView(host.top!!.window.decorView, "Week")!!)
        assertTrue(host.run(10_000) { host.visibleTexts().containsAll(listOf("Bob", "500", "Alice", "400")) })
        // this month Dave's 900 leads
        host.tap(textView(host.top!!.window.decorView, "Month")!!)
        assertTrue(host.run(10_000) { host.visibleTexts().containsAll(listOf("Dave", "900", "Bob", "500")) })
        // Carol, fourth this month, is a row under the podium: a tap on her row opens her profile
        val board = rankLists(host.top!!.window.decorView).single { (it.adapter?.itemCount ?: 0) > 0 }
        board.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(host.run(5_000) { host.top is com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity })
        assertEquals(host.server.state.users.values.first { it.nickname == "Carol" }.id, host.top!!.intent.getLongExtra("id", 0))
        host.top!!.finish()
        val ranks = host.top as MainRankNewActivity
        // the period filter: a touch on it opens the two periods, one on "Last month" picks it
        val boards = ranks.supportFragmentManager.fragments.filterIsInstance<MainRankMainFragment>().first { it.isResumed && it.requireView().isShown }
        host.run(600)
        host.tap(boards.requireView().findViewById(R.id.filterLL))
        val popup = MainRankMainFragment::class.java.getDeclaredField("dateFilterPopup").apply { isAccessible = true }.get(boards) as android.widget.PopupWindow
        assertTrue(popup.isShowing)
        host.tap(popup.contentView.findViewById(R.id.last_date))
        assertEquals(host.app.getString(R.string.last_month), boards.requireView().findViewById<android.widget.TextView>(R.id.filterTv).text.toString())
        assertTrue(!popup.isShowing)
        // the title bar's help icon opens the wealth rank's rules
        host.run(600)
        host.tap((ranks.getTitleBar().getChildAt(2) as ViewGroup).getChildAt(0))
        assertTrue(host.run(5_000) { host.top is H5Activity })
        assertTrue(host.top!!.intent.extras!!.keySet().any { host.top!!.intent.extras!!.get(it).toString().contains("h5/rankRule?type=1") })
    }

    @Test
    fun liveBadgeOnThePodiumEntersHerRoom() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val users = host.server.state.users.values
        // Alice, today's top giver, is in her own room: she is live
        val alice = users.first { it.nickname == "Alice" }
        val room = host.server.state.rooms.values.first { it.ownerId == alice.id }
        room.members += alice.id
        alice.roomId = room.id
        UserSession.saveUserInfo(host.server.state.login(users.first { it.nickname == "Bob" }).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        val strip = openHome().findViewById<MainRankNewView>(R.id.rankView)
        assertTrue(host.run(10_000) { clickable(strip).isNotEmpty() })
        host.tap(clickable(strip).first())
        assertTrue(host.run(2_000) { host.top is MainRankNewActivity })
        // her live badge shows on the podium, and a touch on it takes Bob into her room
        fun badges(v: View): List<View> =
            if (v is ViewGroup) (0 until v.childCount).flatMap { badges(v.getChildAt(it)) } else listOf(v).filter { it.id == R.id.liveTypeIv1 }
        assertTrue(host.run(10_000) { badges(host.top!!.window.decorView).any { host.onScreen(it) } })
        host.tap(badges(host.top!!.window.decorView).first { host.onScreen(it) })
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && LiveRoomManager.getInstance().roomId == room.id })
        host.top!!.finish()
        host.run(500)
        LiveRoomManager.getInstance().onDestroy()
    }

    private fun textView(v: View, text: String): View? = when (v) {
        is android.widget.TextView -> v.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { textView(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Taps the row or cell that shows [text]: its nearest ancestor with a click listener. */
    private fun tapText(root: View, text: String) =
        generateSequence(textView(root, text)!!) { v -> v.parent as? View }.first { v -> v.hasOnClickListeners() }.performClick()

    private fun rankLists(v: View): List<RecyclerView> = when {
        v.id == R.id.rankRv -> listOf(v as RecyclerView)
        v is ViewGroup -> (0 until v.childCount).flatMap { rankLists(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun clickable(view: View): List<View> = when {
        view is ViewGroup && !view.hasOnClickListeners() -> (0 until view.childCount).flatMap { clickable(view.getChildAt(it)) }
        view.hasOnClickListeners() -> listOf(view)
        else -> emptyList()
    }

    @Test
    fun assetDownloadFailsThenRetries() {
        val manager = app.live.callback.DownloadManager.getInstance()
        host.run(10_000) { manager.currentState() != 3 }
        // one pack is missing on the server: the download fails and the icon shows
        val missing = host.server.state.files.remove("asset/emoji.zip")!!
        val main = openHome()
        val icon = main.findViewById<View>(R.id.downloadIconView)
        assertTrue(host.run(10_000) { manager.currentState() == 2 && icon.visibility == View.VISIBLE })
        host.tap(icon)
        assertTrue(host.run(2_000) { host.visibleTexts().contains("Try again") })
        // back on the server, a retry finishes and the icon hides
        host.server.state.files["asset/emoji.zip"] = missing
        host.tap(host.dialogs().last().findViewById(R.id.download_tv))
        assertTrue(host.run(10_000) { host.visibleTexts().contains("Download complete") })
        assertEquals(3, manager.totalCount())
        assertEquals(View.GONE, icon.visibility)
    }

    @Test
    fun visitorTapOnSearchAsksToLogIn() {
        val main = openHome()
        host.run(500)
        // outside juvenile mode the home shows no juvenile title
        assertEquals(View.GONE, main.findViewById<View>(R.id.juvenileTv).visibility)
        main.findViewById<View>(R.id.searchImg).performClick()
        host.run(500)
        assertTrue(host.top is MainActivity)
    }
}
