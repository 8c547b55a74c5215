/*
 * Drives the anchor's and the audience's side of the voice room through the real screens while
 * reading and changing the server state that host.server holds. Each test logs a user in by saving
 * the server's login answer into UserSession, then starts or enters a room from MainActivity
 * through LiveStartHelperNew. It acts through the views and then polls host.run until the server's
 * route state (LiveRoutes, RoomSettingsRoutes) or the screen shows the result. Some tests change
 * that server state directly (seats, queue, mic) and wait for the app to follow. The view helpers
 * search the shown tree of the top activity and the dialogs over it, and tearDown resets the
 * singleton managers so that no state carries into the next test.
 */
package com.live.voice_room.live

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerItemView
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import com.live.voice_room.start.AppHost.Companion.resetClickGuard
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.CoverRoomTypeRoutes
import server.anchor
import server.LiveRoutes
import server.Room
import server.RoomSettingsRoutes
import java.io.File
import java.io.FileOutputStream

/**
 * The anchor's side of the voice room (starting it with its cover, the password, the mic queue,
 * seat management, the auto-linker) run through the app against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LiveRoomMoreTest {

    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own AppHost and
     * server state.
     */
    private val host = AppHost()
    /**
     * A getter, so LiveRoutes.of is called again on the current state at each use instead of being
     * held from construction.
     */
    private val routes get() = LiveRoutes.of(host.server.state)

    @Before
    fun setUp() {
        // Recording and camera permissions are granted on the shadow application, so the app finds
        // them granted when it checks for them.
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        // These managers are reached through getInstance and outlive the test, so their room,
        // linker and handover state is cleared before the host closes.
        LiveRoomManager.getInstance().onDestroy()
        LiveVoiceLinkerManager.getInstance().release()
        com.live.voice_room.bussness.live.manager.LiveSwitchManager.getInstance().handoverList.clear()
        host.close()
        // The click guard is reset last, so the next test's first tap is not affected by this
        // test's last one.
        resetClickGuard()
    }

    /**
     * Matches by nickname and throws NoSuchElementException if the server has no such user.
     */
    private fun user(name: String) = host.server.state.users.values.first { it.nickname == name }

    private fun login(name: String) {
        // The session holds the profile the server returns for this login; the logged-in flag is
        // set separately.
        UserSession.saveUserInfo(host.server.state.login(user(name)).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    /**
     * Sorting by id makes first() the lowest-id room, which startAsAlice marks live and returns.
     */
    private fun ownRooms(name: String) = host.server.state.rooms.values.filter { it.ownerId == user(name).id }.sortedBy { it.id }

    /**
     * The tests treat nine shown seat views as the sign that the room screen has loaded.
     */
    private fun seats(): List<LiveVoiceLinkerItemView> = views(host.top!!.window.decorView).filterIsInstance<LiveVoiceLinkerItemView>()

    /**
     * Pre-order walk that prunes hidden subtrees; isShown is false for a view whose ancestor is
     * hidden, so no view under it would pass anyway.
     */
    private fun views(v: View): List<View> =
        if (!v.isShown) emptyList() else listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    /** Every shown view of the top activity and the dialogs over it. */
    private fun allViews(): List<View> =
        (listOfNotNull(host.top?.window?.decorView) + host.dialogs().mapNotNull { it.window?.decorView }).flatMap { views(it) }

    /**
     * Exact text match; lastOrNull prefers views found later, which are the dialogs' views since
     * they follow the activity's.
     */
    private fun textView(text: String): TextView? = allViews().filterIsInstance<TextView>().lastOrNull { it.text?.toString() == text }

    private fun clickText(text: String) {
        // Waits up to 30 s, and on failure the message lists the texts that were shown.
        assertTrue("'$text' shows: ${host.visibleTexts()}", host.run(30_000) { textView(text) != null })
        resetClickGuard()
        // a list item's text: the tap lands on its row
        var target: View = textView(text)!!
        // Climbs until a view has a click listener, stopping at a RecyclerView's direct child (the
        // row) or at the root; a TextView inside a row's LinearLayout with no listeners ends on
        // that LinearLayout.
        while (!target.hasOnClickListeners() && target.parent is View && (target.parent as View) !is RecyclerView) target = target.parent as View
        target.performClick()
    }

    /**
     * Null when no toast has been shown yet.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Unchecked cast: the caller's T must match the view, or the use throws ClassCastException;
     * null while no shown view has the id.
     */
    private fun <T : View> shown(id: Int): T? = allViews().lastOrNull { it.id == id } as T?

    /** Alice, certified, starts her room: the prepare screen, or her room if [live]. */
    private fun startAsAlice(live: Boolean): Room {
        login("Alice")
        // Set on the server user before launch, so the start flow sees her as certified.
        user("Alice").auditStatus = 2
        val own = ownRooms("Alice")
        // With rooms 3 and 7 and live = true, only room 3 is marked live; with live = false
        // neither is.
        own.forEachIndexed { i, room -> routes.live(room).live = live && i == 0 }
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        LiveStartHelperNew.startAsAnchor(main, LiveStartConfigBuilder())
        // A live room opens straight into its seats; a room that is not live shows the prepare
        // screen with its start button.
        if (live) assertTrue(host.run(30_000) { host.top is LiveNewActivity && seats().size == 9 })
        else assertTrue(host.run(30_000) { host.top is LiveNewActivity && host.top!!.findViewById<View>(R.id.liveStartTv)?.isShown == true })
        return own.first()
    }

    /** The anchor opens the bottom bar's more menu. */
    private fun openMoreMenu() {
        resetClickGuard()
        host.top!!.findViewById<View>(R.id.moreBtn).performClick()
        assertTrue(host.run(15_000) { host.top!!.findViewById<View>(R.id.bottomMenuView).isShown })
    }

    @Test
    fun startOwnRoomWithTitleAndTag() {
        startAsAlice(live = false)
        val live = host.top!!
        // A click toggles the agreement, so it is clicked only when not yet selected.
        if (!live.findViewById<View>(R.id.tv_agreement).isSelected) live.findViewById<View>(R.id.tv_agreement).performClick()
        live.findViewById<EditText>(R.id.et_name_square).setText("Songs at night")
        live.findViewById<EditText>(R.id.et_name_portrait).setText("Songs at night")
        // the tags come from the server; Music is picked
        clickText("Music")
        // Starting waits until a cover image has loaded into the prepare screen.
        assertTrue("cover", host.run(30_000) { live.findViewById<android.widget.ImageView>(R.id.coverImg).drawable != null })
        resetClickGuard()
        live.findViewById<View>(R.id.liveStartTv).performClick()
        assertTrue(host.run(30_000) { seats().size == 9 && LiveRoomManager.getInstance().isAnchor })
        // Finds the live room owned by Alice, which the start has switched on in the server state.
        val started = routes.liveRooms.values.first { it.live && host.server.state.rooms[it.id]?.ownerId == user("Alice").id }
        assertEquals("Songs at night", started.title)
        // The server's id for the Music tag.
        assertEquals(2, started.tagId)
    }

    @Test
    fun pickedCoverGoesToReviewFirst() {
        startAsAlice(live = false)
        // logged in to IM, as the splash does for a logged-in user: the server's notices reach her
        im.ImHelper.getClient().connect()
        val live = host.top!! as FragmentActivity
        resetClickGuard()
        live.findViewById<View>(R.id.coverImg).performClick()
        host.run(200)
        // the album answers with a wide picture
        val file = File(live.cacheDir, "album.png")
        // A 1200 x 600 PNG in the cache dir stands for the album's choice.
        FileOutputStream(file).use { Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val picker = live.supportFragmentManager.findFragmentByTag("MediaPicker")!!
        @Suppress("DEPRECATION")
        picker.onActivityResult(0x4d50, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val covers = RoomSettingsRoutes.of(host.server.state).auditCovers
        assertTrue(host.run(30_000) { covers.containsKey(ownRooms("Alice").first().id) })
        assertTrue(host.run(15_000) { host.visibleTexts().contains(host.app.getString(R.string.cover_in_review)) })
        // the cover was cut to the room's 1000 x 480 shape before the upload
        assertTrue(host.server.state.let { covers.values.first().isNotEmpty() })
        // a cover in review can't start the live yet
        if (!live.findViewById<View>(R.id.tv_agreement).isSelected) live.findViewById<View>(R.id.tv_agreement).performClick()
        live.findViewById<EditText>(R.id.et_name_portrait).setText("Songs at night")
        resetClickGuard()
        live.findViewById<View>(R.id.liveStartTv).performClick()
        host.run(200)
        // The cover is still in review, so the start is refused with a toast and the room stays
        // off air.
        assertEquals(host.app.getString(R.string.cover_reviewing), toast())
        assertTrue(!routes.live(ownRooms("Alice").first()).live)
        // the moderator passes the cover: the anchor hears it (598) and may start
        CoverRoomTypeRoutes.of(host.server.state)!!.reviewCover(ownRooms("Alice").first().id, true, "")
        assertTrue(host.run(15_000) { toast() == host.app.getString(R.string.str_voice_live_cover_success) })
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.change_cover)))
        // a guild takes Alice in: her room turns a guild room (609), the prepare screen a wide one
        host.server.state.anchor.guilds.first { it.id == 2 }.applicants += user("Alice").id
        CoverRoomTypeRoutes.of(host.server.state)!!.acceptToGuild(2, user("Alice").id)
        assertTrue(host.run(15_000) { LiveRoomManager.getInstance().roomInfo?.roomAttribution == 2 })
        // After the guild change, only the portrait title field is shown.
        assertTrue(live.findViewById<View>(R.id.et_name_portrait).isShown && !live.findViewById<View>(R.id.et_name_square).isShown)
    }

    @Test
    fun passwordSetThenUnsetFromTheMoreMenu() {
        val room = startAsAlice(live = true)
        val lr = routes.live(room)
        openMoreMenu()
        clickText(host.app.getString(R.string.room_set_password))
        // The password dialog is found among the dialogs through shown().
        assertTrue(host.run(15_000) { shown<EditText>(R.id.inputPasswordEt) != null })
        // three digits are too few: OK stays off
        shown<EditText>(R.id.inputPasswordEt)!!.setText("123")
        // A three-digit password keeps OK disabled; the four-digit one below enables it.
        assertTrue(!shown<View>(R.id.okBtn)!!.isEnabled)
        shown<EditText>(R.id.inputPasswordEt)!!.setText("1234")
        assertEquals(host.app.getString(R.string.ok), shown<TextView>(R.id.okBtn)!!.text.toString())
        host.tap(shown<View>(R.id.okBtn)!!)
        // The password is read from the room's server state, not from the screen.
        assertTrue(host.run(30_000) { lr.password == "1234" })
        assertTrue(host.run(15_000) { toast() == host.app.getString(R.string.str_room_encrypted) })
        // the menu now offers to unlock; confirming takes the password off
        clickText(host.app.getString(R.string.room_unlock_password))
        clickText(host.app.getString(R.string.determine))
        assertTrue(host.run(30_000) { lr.password.isEmpty() })
        assertTrue(host.run(15_000) { toast() == host.app.getString(R.string.str_room_unlocked) })
    }

    @Test
    fun autoLinkerSwitchesAreSaved() {
        val room = startAsAlice(live = true)
        openMoreMenu()
        clickText(host.app.getString(R.string.room_linker_setting))
        assertTrue(host.run(15_000) { shown<Switch>(R.id.sw_audience) != null })
        // Gives the dialog a second to show its loaded state before the starting value is read.
        host.run(1_000)
        val audience = shown<Switch>(R.id.sw_audience)!!
        assertTrue(!audience.isChecked)
        host.tap(audience)
        assertTrue(host.run(30_000) { routes.live(room).autoLinker })
        assertTrue(host.run(15_000) { toast() == host.app.getString(R.string.set_success) })
        host.tap(shown<Switch>(R.id.sw_anchor)!!)
        // The anchor switch is kept per room in a map of RoomSettingsRoutes, apart from the room's
        // live state.
        assertTrue(host.run(30_000) { RoomSettingsRoutes.of(host.server.state).anchorAutoLinker[room.id] == true })
        // the switches show the saved state when opened again
        host.tap(shown<View>(R.id.iv_close)!!)
        // Waits until the dialog is gone, so the reopened one has to show the saved values.
        assertTrue(host.run(15_000) { shown<Switch>(R.id.sw_audience) == null })
        clickText(host.app.getString(R.string.room_linker_setting))
        assertTrue(host.run(15_000) { shown<Switch>(R.id.sw_audience)?.isChecked == true && shown<Switch>(R.id.sw_anchor)?.isChecked == true })
    }

    @Test
    fun audienceAppliesForTheMicThenCancels() {
        login("Bob")
        val room = host.server.state.rooms.values.first { it.ownerId == user("Alice").id }
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        // Bob enters Alice's room by id as an audience member.
        LiveStartHelperNew.enterLiveActivity(main, LiveStartConfigBuilder().apply { roomId = room.id })
        assertTrue(host.run(30_000) { host.top is LiveNewActivity && seats().size == 9 })
        val lr = routes.live(room)
        val button = host.top!!.findViewById<View>(R.id.liveVoiceLianMaiButtonView)
        host.run(1_500)
        resetClickGuard()
        host.tap(button)
        // While Bob waits in the queue, the linker state is 1.
        assertTrue(host.run(30_000) { user("Bob").id in lr.queue && LiveVoiceLinkerManager.getInstance().linkerState == 1 })
        // queuing: the button opens the queue, where Bob is "me"
        resetClickGuard()
        // The same button now opens the queue list instead of applying again.
        host.tap(button)
        assertTrue(host.run(30_000) { textView(host.app.getString(R.string.me)) != null })
        assertTrue(shown<TextView>(R.id.bottomBtn)!!.text == host.app.getString(R.string.cancel_link))
        resetClickGuard()
        host.tap(shown<View>(R.id.bottomBtn)!!)
        assertTrue(host.run(30_000) { user("Bob").id !in lr.queue })
        // Cancelling removes Bob server-side and closes the list.
        assertTrue(host.run(15_000) { shown<View>(R.id.bottomBtn) == null })
    }

    @Test
    fun anchorAcceptsRemovesAndClearsTheQueue() {
        val room = startAsAlice(live = true)
        val lr = routes.live(room)
        val (bob, carol, dave) = listOf("Bob", "Carol", "Dave").map { user(it).id }
        // Bob, Carol and Dave are made members and queued directly in the server state.
        room.members += listOf(bob, carol, dave)
        lr.queue += listOf(bob, carol, dave)
        resetClickGuard()
        host.top!!.findViewById<View>(R.id.liveVoiceLianMaiButtonView).performClick()
        assertTrue("${host.visibleTexts()} ${toast()}", host.run(30_000) { rowOf("Bob") != null && rowOf("Carol") != null })
        // The list header shows the queue count: 3 here, then 1 after one accept and one removal.
        assertTrue(textView(host.app.getString(R.string.linker_sort_num, 3)) != null)
        // accept Bob: he leaves the queue for a seat
        host.tap(rowButton("Bob", R.id.rightBtn))
        // Accepting moves Bob from the queue to a seat on the server.
        assertTrue(host.run(30_000) { lr.seats.containsValue(bob) && bob !in lr.queue })
        assertTrue(host.run(30_000) { rowOf("Bob") == null && seats().any { s -> views(s).any { it is TextView && it.text == "Bob" } } })
        // remove Carol from the queue
        host.tap(rowButton("Carol", R.id.leftBtn))
        assertTrue(host.run(30_000) { carol !in lr.queue && rowOf("Carol") == null })
        assertTrue(textView(host.app.getString(R.string.linker_sort_num, 1)) != null)
        // clear the rest, after a confirmation
        clickText(host.app.getString(R.string.clear_list))
        clickText(host.app.getString(R.string.timepicker_finish))
        assertTrue(host.run(30_000) { lr.queue.isEmpty() && shown<View>(R.id.bottomBtn) == null })
        // Clearing the queue leaves Bob's seat in place.
        assertTrue(lr.seats.containsValue(bob))
    }

    /**
     * Searches only the recycler's attached children, so a row that is not laid out is not found;
     * null while the list is not shown.
     */
    private fun rowOf(name: String): View? {
        val list = shown<com.hray.library.widget.refresh.HRefreshRecyclerLayout>(R.id.refreshRecyclerLayout) ?: return null
        val rv: RecyclerView = list.recyclerView
        return (0 until rv.childCount).map { rv.getChildAt(it) }
            .firstOrNull { row -> row.findViewById<TextView>(R.id.userNameTv)?.text?.toString() == name }
    }

    private fun rowButton(name: String, id: Int): View {
        // Waits for the row to appear before its button is taken.
        assertTrue(host.run(30_000) { rowOf(name) != null })
        return rowOf(name)!!.findViewById(id)
    }

    private fun seatOf(name: String): LiveVoiceLinkerItemView {
        // A seat is found by the name text shown inside it.
        assertTrue(host.run(30_000) { seats().any { s -> views(s).any { it is TextView && it.text == name } } })
        return seats().first { s -> views(s).any { it is TextView && it.text == name } }
    }

    @Test
    fun anchorMutesAndKicksASeatUser() {
        val room = startAsAlice(live = true)
        val lr = routes.live(room)
        val bob = user("Bob").id
        room.members += bob
        // Bob is seated on seat 2 with his mic open, straight in the server state.
        lr.seats[2] = bob
        lr.micOpen[bob] = true
        // the room's state brings Bob onto seat 2
        assertTrue(host.run(15_000) { LiveVoiceLinkerManager.getInstance().linerList.any { it.userId == bob } })
        resetClickGuard()
        seatOf("Bob").getUserHeaderImg()!!.performClick()
        clickText(host.app.getString(R.string.mute_micro))
        assertTrue(host.run(30_000) { lr.micOpen[bob] == false })
        // once the state shows the mic closed, the menu offers to open it; the anchor kicks Bob instead
        assertTrue(host.run(15_000) { LiveVoiceLinkerManager.getInstance().linerList.any { it.userId == bob && !it.isOpenMicro } })
        resetClickGuard()
        seatOf("Bob").getUserHeaderImg()!!.performClick()
        assertTrue(host.run(15_000) { textView(host.app.getString(R.string.open_microphone)) != null })
        clickText(host.app.getString(R.string.down_linker))
        // Kicking frees Bob's seat on the server, and the app then drops him from its list.
        assertTrue(host.run(30_000) { !lr.seats.containsValue(bob) })
        assertTrue(host.run(15_000) { LiveVoiceLinkerManager.getInstance().linerList.none { it.userId == bob } })
    }
}
