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
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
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

/** The live room run through the app against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LiveRoomTest {

    private val host = AppHost()
    private val live = com.live.voice_room.roominteraction.RoomHost(host)

    @Before
    fun setUp() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        org.robolectric.shadows.ShadowLog.stream = System.out
    }

    @After
    fun tearDown() {
        LiveRoomManager.getInstance().onDestroy()
        LiveVoiceLinkerManager.getInstance().release()
        com.live.voice_room.bussness.live.manager.LiveSwitchManager.getInstance().handoverList.clear()
        host.close()
        AppHost.resetClickGuard()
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
        host.tap(rv.findViewHolderForAdapterPosition(index)!!.itemView.findViewById(R.id.rootView))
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
    fun enterRoomFromHomeShowsNineSeats() {
        val state = host.server.state
        val room = live.roomOf(live.user(13800000001))
        // Alice's room, with Dave and two new users on seats 1, 2 and 6
        val erin = state.newUser().apply { nickname = "Erin" }
        val frank = state.newUser().apply { nickname = "Frank" }
        room.members += listOf(userId("Dave"), erin.id, frank.id)
        LiveRoutes.of(state).live(room).seats.putAll(mapOf(1 to userId("Dave"), 2 to erin.id, 6 to frank.id))
        // Carol is banned: her rooms ("Room 34" among them) are not live, on no page of the home list
        login("Bob")
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        val rv = main.findViewById<RecyclerView>(R.id.mRoomRv)
        val carols = state.rooms.values.filter { it.ownerId == userId("Carol") }.map { it.id }
        assertTrue(host.run(10_000) { (rv.adapter?.itemCount ?: 0) > 0 })
        rv.scrollBy(0, 100_000)
        assertTrue(host.run(10_000) { rv.adapter!!.itemCount == state.rooms.size - carols.size })
        assertTrue(live.homeRoomIds(rv).none { it in carols })
        live.enterFromHome(live.user(13800000002), room)
        assertTrue(host.run(10_000) { seats().size == 9 })
        // the server has Bob in the room's members, and the room's title shows
        assertTrue(userId("Bob") in room.members)
        assertTrue(host.run(5_000) { host.visibleTexts().contains(LiveRoutes.of(state).live(room).title) })
        // the first entry's guide lets the room show through and goes with a tap
        assertTrue(host.run(5_000) { host.dialogs().any { it.findViewById<View>(R.id.guideView) != null } })
        val guide = host.dialogs().first { it.findViewById<View>(R.id.guideView) != null }
        val ground = (guide.findViewById<View>(R.id.guideView).parent as View).background as android.graphics.drawable.ColorDrawable
        assertTrue(android.graphics.Color.alpha(ground.color) < 255)
        host.tap(guide.findViewById(R.id.guideView))
        assertTrue(host.run(2_000) { !guide.isShowing })
        // one screen: title row, the anchor and eight seats, the public screen and the bottom bar
        val screen = host.top!!
        listOf(R.id.backBtn, R.id.tvTitle, R.id.peopleTotalTv, R.id.closeBtn, R.id.rankTv, R.id.liveTabMain, R.id.iv_say, R.id.giftBtn)
            .forEach { assertTrue(screen.resources.getResourceEntryName(it), host.onScreen(screen.findViewById(it))) }
        assertTrue(seats().all { host.onScreen(it) && host.onScreen(it.findViewById(R.id.nicknameTv)) })
        assertEquals(listOf("Alice", "Dave", "Erin"), seats().take(3).map { it.findViewById<android.widget.TextView>(R.id.nicknameTv).text.toString() })
        // a touch on Dave's seat opens his card
        host.tap(seats()[1].getUserHeaderImg())
        assertTrue(host.run(10_000) { host.dialogs().any { d -> d.findViewById<View>(R.id.attentionTv) != null && live.textView("Dave") != null } })
        // the bottom bar's "say something" opens the message box
        host.dialogs().forEach { it.dismiss() }
        live.unguard()
        host.tap(screen.findViewById(R.id.iv_say))
        assertTrue(host.run(5_000) { host.dialogs().any { it.findViewById<View>(R.id.et_send_message)?.isShown == true } })
        // the room runs in a foreground service, whose ongoing notice leads back to the room
        val started = generateSequence { shadowOf(host.app).nextStartedService }.toList()
            .first { it.component?.className == com.live.voice_room.bussness.live.LiveFrontService::class.java.name }
        val service = org.robolectric.Robolectric.buildService(com.live.voice_room.bussness.live.LiveFrontService::class.java, started).create().get()
        val notice = shadowOf(service).lastForegroundNotification!!
        assertEquals(host.app.getString(R.string.audience_liveing), shadowOf(notice).contentText?.toString())
        assertEquals(LiveNewActivity::class.java.name, shadowOf(notice.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun minimisedRoomShowsTheBarWhoseCloseLeaves() {
        login("Bob")
        val room = enterFromHome()
        assertTrue(host.run(10_000) { seats().size == 9 })
        // the title's back minimises: main shows the room's bar, and the user stays in the room
        host.tap(host.top!!.findViewById(R.id.backBtn))
        assertTrue(host.run(10_000) { host.top is MainActivity })
        // main comes back to the front (the host does not resume it by itself)
        org.robolectric.util.ReflectionHelpers.callInstanceMethod<Unit>(host.top!!, "onResume")
        val bar = host.top!!.findViewById<View>(R.id.liveCenterView)
        assertTrue(host.run(5_000) { bar.isShown })
        assertTrue(userId("Bob") in room.members)
        host.tap(bar.findViewById(R.id.liveCloseImg))
        assertTrue(host.run(10_000) { userId("Bob") !in room.members && !bar.isShown })
        assertTrue(!LiveRoomManager.getInstance().isLiveRoom)
    }

    private fun psdDialog(): android.app.Dialog? =
        host.dialogs().firstOrNull { it.findViewById<View>(R.id.edit_psd) != null }

    @Test
    fun passwordRoomWrongThenRightPassword() {
        login("Bob")
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        val rv = main.findViewById<RecyclerView>(R.id.mRoomRv)
        assertTrue(host.run(10_000) { (rv.adapter?.itemCount ?: 0) > 0 })
        host.run(200)
        // the first room of the list gets a password
        val first = host.server.state.rooms[texts(rv.getChildAt(0)).first { it.startsWith("ID:") }.removePrefix("ID:").toLong()]!!
        LiveRoutes.of(host.server.state).live(first).password = "1234"
        host.tap(rv.getChildAt(0).findViewById(R.id.rootView))
        assertTrue(host.run(10_000) { psdDialog() != null })
        // the prompt: its field with a hint, Enter and close on the screen
        val field = psdDialog()!!.findViewById<android.widget.EditText>(R.id.edit_psd)
        assertEquals(host.app.getString(R.string.str_please_edit_pwd), field.hint.toString())
        assertEquals(host.app.getString(R.string.enter), psdDialog()!!.findViewById<android.widget.TextView>(R.id.tv_sure).text.toString())
        assertTrue(psdDialog()!!.findViewById<android.widget.ImageView>(R.id.iv_close).drawable != null && host.onScreen(psdDialog()!!.findViewById(R.id.iv_close)))
        field.setText("9999")
        live.unguard()
        host.tap(psdDialog()!!.findViewById(R.id.tv_sure))
        assertTrue(host.run(10_000) { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "Wrong password" })
        assertTrue(host.top !is LiveNewActivity && userId("Bob") !in first.members)

        AppHost.resetClickGuard()
        host.tap(rv.getChildAt(0).findViewById(R.id.rootView))
        assertTrue(host.run(10_000) { psdDialog() != null })
        psdDialog()!!.findViewById<android.widget.EditText>(R.id.edit_psd).setText("1234")
        live.unguard()
        host.tap(psdDialog()!!.findViewById(R.id.tv_sure))
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && seats().size == 9 })
        assertEquals(first.id, LiveRoomManager.getInstance().roomId)
        assertTrue(userId("Bob") in first.members)
    }

    private fun texts(view: View): List<String> = when (view) {
        is android.widget.TextView -> listOfNotNull(view.text?.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun audienceLeavesTheRoom() {
        login("Bob")
        val room = enterFromHome()
        assertTrue(host.run(10_000) { seats().size == 9 })
        host.tap(host.top!!.findViewById(R.id.closeBtn))
        host.run(200)
        val popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow
        host.tap(popup.contentView.findViewById(R.id.exitTv))
        assertTrue(host.run(10_000) { host.top !is LiveNewActivity && userId("Bob") !in room.members })
        assertTrue(!LiveRoomManager.getInstance().isLiveRoom)
    }

    @Test
    fun ticketRoomTooFewDiamondsTopUpThenPaidAndEntered() {
        login("Bob")
        val routes = LiveRoutes.of(host.server.state)
        host.server.state.rooms.values.forEach { routes.live(it).apply { paymentMode = 1; ticketPrice = 800 } }
        val bob = host.server.state.users[userId("Bob")]!!
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        val rv = main.findViewById<RecyclerView>(R.id.mRoomRv)
        assertTrue(host.run(10_000) { (rv.adapter?.itemCount ?: 0) > 0 })
        fun payTheFirstRoom() {
            host.tap(rv.getChildAt(0).findViewById(R.id.rootView))
            assertTrue(host.run(10_000) { host.dialogs().any { it.findViewById<View>(R.id.tv_charge) != null } })
            val sheet = host.dialogs().first { it.findViewById<View>(R.id.tv_charge) != null }
            // the price, Buy a ticket and the close show
            assertEquals("800", sheet.findViewById<android.widget.TextView>(R.id.tv_diamond_ticket).text.toString())
            assertTrue(sheet.findViewById<android.widget.ImageView>(R.id.iv_close).drawable != null && host.onScreen(sheet.findViewById(R.id.iv_close)))
            live.unguard()
            host.tap(sheet.findViewById(R.id.tv_charge))
        }
        // Bob has 500 diamonds: the ticket of 800 is too dear, the recharge prompt shows
        payTheFirstRoom()
        assertTrue(host.run(10_000) { host.visibleTexts().contains(host.app.getString(R.string.money_enough_not_watch)) })
        assertEquals(500, bob.diamondBalance)
        // its "top up" opens the recharge screen
        val found = ArrayList<View>()
        host.dialogs().forEach { it.window!!.decorView.findViewsWithText(found, host.app.getString(R.string.top_up), View.FIND_VIEWS_WITH_TEXT) }
        found.first().performClick()
        assertTrue(host.run(10_000) { host.top is RechargeMasonryNewActivity })
        // back on main with 1000 diamonds (as a top-up gives): the ticket is paid and the room entered
        host.top!!.finish()
        bob.diamondBalance = 1000
        AppHost.resetClickGuard()
        payTheFirstRoom()
        assertTrue(host.run(10_000) { seats().size == 9 })
        assertEquals(200, bob.diamondBalance)
        assertTrue(bob.id in host.server.state.rooms[LiveRoomManager.getInstance().roomId]!!.members)
    }

    @Test
    fun takeAnEmptySeatAndMuteTheMic() {
        login("Bob")
        val room = enterFromHome()
        assertTrue(host.run(10_000) { seats().size == 9 })
        // a tap on an empty seat (the first seat view is the anchor's); taps close together are one
        host.run(1_500)
        host.tap(seats()[3].getNoneImg())
        val lr = LiveRoutes.of(host.server.state).live(room)
        assertTrue(host.run(10_000) { lr.seats.containsValue(userId("Bob")) && LiveVoiceLinkerManager.getInstance().isLinker })
        assertTrue(host.run(10_000) { host.visibleTexts().contains("Bob") })
        // on the seat, the mic button mutes the user's mic
        val mic = host.top!!.findViewById<View>(R.id.microBtn)
        assertTrue(host.run(5_000) { mic.isShown })
        host.tap(mic)
        assertTrue(!com.live.voice_room.bussness.live.manager.LiveSettingManager.getInstance().isMicroOpen)
        assertTrue(com.live.voice_room.bussness.live.LiveEngine.getInstance().rtcEngine!!.isLocalAudioMuted)
        // the more menu's grid spans the bar; its emoji item opens the seat emojis
        live.unguard()
        host.tap(host.top!!.findViewById(R.id.moreBtn))
        val menu = host.top!!.findViewById<View>(R.id.bottomMenuView)
        assertTrue(host.run(2_000) { host.onScreen(menu) && menu.width > 300 })
        live.unguard()
        host.tap(live.textView(host.app.getString(R.string.emoji))!!.parent as View)
        assertTrue(host.run(5_000) { host.dialogs().any { it.findViewById<View>(R.id.lv)?.isShown == true } })
    }

    @Test
    fun swipeToTheNextRoom() {
        // Alice is in Bob's room; the next room is not hers (her own she would start as its anchor)
        val alice = live.user(13800000001)
        val first = live.roomOf(live.user(13800000002))
        live.enterFromHome(alice, first)
        assertTrue(host.run(10_000) { seats().size == 9 })
        val pager = host.top!!.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.pager)
        assertTrue(host.run(10_000) { (pager.adapter?.itemCount ?: 0) > 1 })
        // the user drags the page up
        host.run(1_000)
        swipeUp(pager)
        assertTrue(host.run(10_000) { LiveRoomManager.getInstance().roomId != first.id && LiveRoomManager.getInstance().isLiveRoom })
        val second = host.server.state.rooms[LiveRoomManager.getInstance().roomId]!!
        // one room at a time: Bob's room no longer counts her
        assertTrue(host.run(10_000) { alice.id in second.members })
        assertTrue(alice.id !in first.members)
    }

    @Test
    fun everyRoomEndsAndASwipeShowsTheEmptyListPrompt() {
        // two of Alice's rooms and Bob's are the only live rooms; Dave swipes from the first to the middle one
        val routes = LiveRoutes.of(host.server.state)
        val dave = host.server.state.users[userId("Dave")]!!
        val rooms = host.server.state.rooms.values.filter { it.ownerId == userId("Alice") }.sortedBy { it.id }.take(2) + live.roomOf(live.user(13800000002))
        host.server.state.rooms.values.filter { it !in rooms }.forEach { routes.live(it).live = false }
        live.enterFromHome(dave, rooms[0])
        val pager = host.top!!.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.pager)
        assertTrue(host.run(10_000) { seats().size == 9 && pager.adapter?.itemCount == 3 })
        swipeUp(pager)
        assertTrue(host.run(10_000) { pager.currentItem == 1 && seats().size == 9 && dave.id in host.server.state.rooms[LiveRoomManager.getInstance().roomId]!!.members })
        val middle = host.server.state.rooms[LiveRoomManager.getInstance().roomId]!!
        // all three end, and Dave drags the page up before his room tells him so
        rooms.forEach { routes.live(it).live = false }
        swipeUp(pager)
        // no room lets him in and the list is empty: the prompt shows
        assertTrue(host.run(15_000) { host.dialogs().any { it.findViewById<View>(R.id.startLiveBtn)?.isShown == true } })
        assertTrue(host.top is LiveNewActivity && dave.id !in middle.members)
        // its button starts his own room: the prepare page
        host.tap(host.dialogs().first { it.findViewById<View>(R.id.startLiveBtn) != null }.findViewById(R.id.startLiveBtn))
        assertTrue(host.run(10_000) { host.top!!.findViewById<View>(R.id.liveStartTv)?.isShown == true })
    }

    @Test
    fun startVoiceRoomNeedsATitle() {
        login("Alice")
        host.server.state.users[userId("Alice")]!!.auditStatus = 2
        // none of Alice's rooms is live now
        val routes = LiveRoutes.of(host.server.state)
        host.server.state.rooms.values.filter { it.ownerId == userId("Alice") }.forEach { routes.live(it).live = false }
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        // the anchor center and the profile start it this way
        com.live.voice_room.bussness.live.LiveStartHelperNew.startAsAnchor(main, com.live.voice_room.bussness.live.LiveStartConfigBuilder())
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && host.top!!.findViewById<View>(R.id.liveStartTv)?.isShown == true })
        // the server made Alice a room to prepare
        assertTrue(host.server.state.rooms.values.any { it.ownerId == userId("Alice") })
        val live = host.top!!
        live.findViewById<View>(R.id.tv_agreement).performClick()
        live.findViewById<android.widget.EditText>(R.id.et_name_square).setText("")
        live.findViewById<android.widget.EditText>(R.id.et_name_portrait).setText("")
        live.findViewById<View>(R.id.liveStartTv).performClick()
        host.run(200)
        assertEquals(host.app.getString(R.string.input_live_name), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertTrue(!LiveRoutes.of(host.server.state).liveRooms.values.any { it.live && host.server.state.rooms[it.id]?.ownerId == userId("Alice") })
    }

    @Test
    fun audienceSeesTheLiveEnded() {
        login("Bob")
        val room = enterFromHome()
        assertTrue(host.run(10_000) { seats().size == 9 })
        // the anchor ends the live
        LiveRoutes.of(host.server.state).live(room).live = false
        assertTrue(host.run(30_000) { !LiveRoomManager.getInstance().isLiveRoom })
        assertTrue(host.run(5_000) { host.dialogs().any { it.findViewById<View>(R.id.exitBtn)?.isShown == true } })
        // the page says so, and its Exit leaves the room
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.live4_live_ended)))
        host.tap(host.dialogs().first { it.findViewById<View>(R.id.exitBtn) != null }.findViewById(R.id.exitBtn))
        assertTrue(host.run(10_000) { host.top !is LiveNewActivity })
    }

    @Test
    fun blackListedUserSeesTheBlockedPageAndGoesBack() {
        val room = live.roomOf(live.user(13800000001))
        val dave = host.server.state.users[userId("Dave")]!!
        // Alice has black-listed Dave (RoomManageTest does it from her member list)
        server.RoomManageState.of(host.server.state).extra(room).blacks += dave.id
        live.enterFromHome(dave, room)
        assertTrue(host.run(5_000) { host.visibleTexts().contains(host.app.getString(R.string.black_room_tip)) })
        assertTrue(dave.id !in room.members && seats().isEmpty())
        host.tap(live.textView(host.app.getString(R.string.layout_backindextv))!!)
        assertTrue(host.run(10_000) { host.top is MainActivity && !LiveRoomManager.getInstance().isLiveRoom })
    }

    @Test
    fun anchorEndsTheLiveAndSeesTheFigures() {
        login("Alice")
        val routes = LiveRoutes.of(host.server.state)
        val own = host.server.state.rooms.values.filter { it.ownerId == userId("Alice") }.sortedBy { it.id }
        own.drop(1).forEach { routes.live(it).live = false }
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        // Alice is live already: starting goes back into her room as its anchor
        com.live.voice_room.bussness.live.LiveStartHelperNew.startAsAnchor(main, com.live.voice_room.bussness.live.LiveStartConfigBuilder())
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && seats().size == 9 })
        assertTrue(LiveRoomManager.getInstance().isAnchor)
        host.tap(host.top!!.findViewById(R.id.closeBtn))
        host.run(200)
        host.tap(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(R.id.exitTv))
        assertTrue(host.run(10_000) { !routes.live(own.first()).live })
        assertTrue(host.run(10_000) { host.dialogs().any { it.findViewById<View>(R.id.liveDurationTv)?.isShown == true } })
        // her four figures, each over its label
        val page = host.dialogs().first { it.findViewById<View>(R.id.liveDurationTv) != null }.window!!.decorView
        val figures = listOf(R.id.liveDurationTv to R.string.live4_duration, R.id.popularityTv to R.string.live4_popularity,
            R.id.diamondIncomeTv to R.string.live4_diamond_income, R.id.attentionCountTv to R.string.live4_new_followers)
        for ((id, label) in figures) {
            val value = page.findViewById<android.widget.TextView>(id)
            val cell = value.parent as android.view.ViewGroup
            assertTrue(host.onScreen(value) && value.text.isNotBlank())
            assertEquals(host.app.getString(label), (cell.getChildAt(cell.indexOfChild(value) + 1) as android.widget.TextView).text.toString())
        }
        host.tap(page.findViewById(R.id.exitBtn))
        assertTrue(host.run(10_000) { host.top !is LiveNewActivity })
    }

    /** The user drags the room pager's page up, to the next room. */
    private fun swipeUp(pager: androidx.viewpager2.widget.ViewPager2) =
        pager.run { beginFakeDrag(); fakeDragBy(-height * 0.7f); endFakeDrag() }

}
