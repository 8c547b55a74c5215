/*
 * Robolectric tests that sign Bob in, launch the home screen, open a room through
 * LiveStartHelperNew and check what the room's tab bar and overlays show. Other users act by
 * posting forms to the in-process backend over HTTP, so changes reach the app the way another
 * phone's would. Every test must call enterAsBob before using tab(), since tab() only finds the
 * bar once LiveNewActivity is on top. Room singletons outlive a test, so tearDown empties them and
 * closes the host before the next test's room opens.
 */
package com.live.voice_room.roominteraction

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.alibaba.fastjson.JSONObject
import com.fengyou.books.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.widget.tab.LiveTabMain
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import com.tencent.imsdk.v2.V2TIMManager
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Room
import server.User
import server.anchor
import server.dressCatalogue
import server.dressOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * The room's tab bar (LiveTabMain): the public screen's welcome and announcement, the rank
 * tabs of a guild room and the tab switch; the entrance of a user riding a mount; the gift
 * broadcast banner.
 */
@RunWith(RobolectricTestRunner::class)
class LiveTabTest {

    private val host = AppHost()
    /**
     * A getter, so each read goes to the server's current state rather than one captured when the
     * test object was built.
     */
    private val state get() = host.server.state

    @Before
    fun setUp() {
        // Granted before any activity starts, so entering the room finds both permissions already
        // held.
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        // These managers are process-wide singletons; without this the next test would enter a
        // room that still holds this one's room, seats and handover list.
        LiveRoomManager.getInstance().onDestroy()
        LiveVoiceLinkerManager.getInstance().release()
        com.live.voice_room.bussness.live.manager.LiveSwitchManager.getInstance().handoverList.clear()
        host.close()
        AppHost.resetClickGuard()
    }

    private fun user(name: String): User = state.users.values.first { it.nickname == name }

    /**
     * An owner with several rooms gets the one with the lowest id; an owner with none fails on the
     * non-null assertion.
     */
    private fun roomOf(owner: User): Room = state.rooms.values.filter { it.ownerId == owner.id }.minByOrNull { it.id }!!

    /** Bob signs in (app and IM), opens the home screen and enters [owner]'s room as a room tap does. */
    private fun enterAsBob(owner: User): Room {
        val bob = user("Bob")
        // The login response is converted into the session's UserInfo, so the app's requests carry
        // Bob's identity from this point on.
        UserSession.saveUserInfo(state.login(bob).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        // IM login under Bob's id as a string, so room group messages reach this client.
        V2TIMManager.getInstance().login(bob.id.toString(), "", null)
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        host.run(500)
        val room = roomOf(owner)
        // Enters the room directly by id rather than by tapping a home row, so the chosen owner's
        // room opens whatever order the home list has.
        LiveStartHelperNew.enterLiveActivity(main, LiveStartConfigBuilder().apply { roomId = room.id })
        // Waits up to 15 s for the room and its public screen, then runs one more second so rows
        // such as the welcome and announcement are in the adapter before tests read them.
        assertTrue(host.run(15_000) { host.top is LiveNewActivity && tab()?.getScreenView() != null })
        host.run(1_000)
        return room
    }

    private fun tab(): LiveTabMain? = host.top?.findViewById(R.id.liveTabMain)

    /**
     * Depth-first, so texts come out in layout order; a TextView with null text adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** A call to the backend as [user] (another phone). */
    private fun post(user: User, path: String, form: String): JSONObject {
        // Logs the user in on the server state only to get a token; the app's own session stays
        // Bob's.
        val token = state.login(user).getString("token")
        val conn = URL(host.server.baseUrl + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("token", token)
        // The form is written raw as the body, for example "roomId=7&announcement=Be+kind", with
        // '+' standing for a space as in a URL-encoded form.
        conn.outputStream.use { it.write(form.toByteArray()) }
        return JSONObject.parseObject(conn.inputStream.bufferedReader().readText())
    }

    @Test
    fun welcomeAndAnnouncementAreOnThePublicScreen() {
        val alice = user("Alice")
        // Posted before Bob enters, so the announcement comes with the room's data and follows the
        // welcome row.
        post(alice, "room/updateAnnouncement", "roomId=${roomOf(alice).id}&announcement=Be+kind")
        enterAsBob(alice)
        val rows = tab()!!.getScreenView()!!.adapter.data
        val welcome = rows.indexOf(host.app.getString(R.string.welcome_live_voice_room))
        assertTrue(welcome >= 0 && rows.indexOf(host.app.getString(R.string.live_announcement, "Be kind")) > welcome)
        // a personal room: the public screen is the only tab
        assertEquals(View.GONE, tab()!!.findViewById<View>(R.id.nonGuildTabs).visibility)
        assertEquals(1, tab()!!.findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)
    }

    @Test
    fun guildRoomShowsTheRankTabsAndATabSwitchHidesTheBanner() {
        // Dave's guild room (Carol's, banned, is not live)
        val dave = user("Dave")
        // The tab bar shows the rank tabs only in a guild room, so the test first checks that Dave
        // has a guild.
        assertTrue(state.anchor.guildOf(dave.id) != null)
        enterAsBob(dave)
        val tab = tab()!!
        val pager = tab.findViewById<ViewPager2>(R.id.viewPager)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.consumptionTab).visibility)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.popularityTab).visibility)
        assertEquals(3, pager.adapter!!.itemCount)
        val banner = host.top!!.findViewById<View>(R.id.liveVoiceBanner)

        host.tap(tab.findViewById(R.id.consumptionTab))
        // The tab sets both the pager and the manager's tab position, so both must reach 1.
        assertTrue(host.run(3_000) { pager.currentItem == 1 && LiveRoomManager.getInstance().currTabPosition == 1 })
        // Any rank tab hides the banner; only the public screen tab shows it again.
        assertEquals(View.GONE, banner.visibility)
        host.tap(tab.findViewById(R.id.popularityTab))
        assertTrue(host.run(3_000) { pager.currentItem == 2 })
        assertEquals(View.GONE, banner.visibility)
        host.tap(tab.findViewById(R.id.screenChatTab))
        assertTrue(host.run(3_000) { pager.currentItem == 0 })
        assertEquals(View.VISIBLE, banner.visibility)
    }

    @Test
    fun anEnteringUserRidingAMountShowsItsEntrance() {
        val alice = user("Alice")
        val room = enterAsBob(alice)
        val dave = user("Dave")
        // Type 2 is the type saved as worn below; the first catalogue item of that type that Dave
        // owns is picked.
        val car = state.dressCatalogue.first { it.type == 2 && it.id in state.dressOf(dave.id).owned }
        post(dave, "dress/save", "type=2&status=1&ids=${car.id}")
        assertEquals(listOf(car.id), state.dressOf(dave.id).worn[2])
        // Dave entering the room after saving the mount is what makes the room show his entrance.
        post(dave, "live/userEnter", "roomId=${room.id}")
        host.run(1000)
        val layer = host.top!!.findViewById<ViewGroup>(R.id.enterView)
        assertTrue(host.run(5_000) { layer.childCount > 0 })
        val entrance = layer.getChildAt(0)
        assertTrue(texts(entrance).any { it.endsWith("Dave") })
        // the mount's animation plays once the entrance is in place
        assertTrue(host.run(3_000) { entrance.findViewById<View>(R.id.ID_SMALL_FLASH_PLAY_VIEW).visibility == View.VISIBLE })
        // the entrance leaves after a while
        assertTrue(host.run(6_000) { layer.childCount == 0 })
    }

    @Test
    fun aBigGiftRunsTheBroadcastBanner() {
        val alice = user("Alice")
        val room = enterAsBob(alice)
        val dave = user("Dave")
        // 20,000 covers two gifts at 1,000 each, leaving 18,000 as checked after the post.
        dave.diamondBalance = 20_000
        // Robolectric's frames move the clock on by themselves (15 ms each), so the 8 s slide runs
        // out within one looper idle: catch the banner as it is added
        val shown = mutableListOf<View>()
        val notify = host.top!!.findViewById<ViewGroup>(R.id.ll_notification)
        (0 until notify.childCount).map { notify.getChildAt(it) }.filterIsInstance<ViewGroup>().forEach {
            it.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                override fun onChildViewAdded(parent: View?, child: View) { shown += child }
                override fun onChildViewRemoved(parent: View?, child: View?) {}
            })
        }
        // two sports cars (1000 diamonds each) from Dave's phone to Alice
        post(dave, "gift/handsel", "giftId=3&giftNum=2&userIds=${alice.id}&roomId=${room.id}")
        assertEquals(20_000L - 2_000, dave.diamondBalance)
        assertTrue(host.run(5_000) { shown.isNotEmpty() })
        val slide = shown[0].findViewById<View>(R.id.fl_main)
        assertEquals(host.app.getString(R.string.notify_gift_format, "Dave", "Alice"), slide.findViewById<TextView>(R.id.tv_broadcast1).text.toString())
        assertEquals("x2", slide.findViewById<TextView>(R.id.tv_broadcast2).text.toString())
        // at the slide's end the banner leaves
        assertTrue(host.run(1_000) { shown[0].parent == null })
    }
}
