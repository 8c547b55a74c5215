/*
 * Drives the anchor center end to end through AppHost: each test signs a seeded user in, starts
 * the app up to the main screen, reaches the center through the settings list and taps through its
 * pages, checking both the views and the server state the host exposes. Helpers find views by id,
 * wait on host.run until a condition holds, and pause and resume a page that comes back on top.
 * JUnit builds a new test object per method, so each test gets its own host, and tearDown releases
 * what would otherwise outlive it.
 */
package com.live.voice_room.anchor

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.contrarywind.view.WheelView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.widget.BarView
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.common.widget.mypicker.LoopView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.user.anchorCenter.activity.AnchorCenterActivity
import com.live.voice_room.bussness.user.anchorCenter.activity.CenterRecordActivity
import com.live.voice_room.bussness.user.anchorCenter.activity.ChangeDiamondActivity
import com.live.voice_room.bussness.user.anchorCenter.activity.GuildAnchorListActivity
import com.live.voice_room.bussness.user.anchorCenter.activity.GuildDetailNewActivity
import com.live.voice_room.bussness.user.anchorCenter.activity.GuildListNewActivity
import com.live.voice_room.bussness.user.anchorCenter.activity.GuildRankNewActivity
import com.live.voice_room.bussness.user.anchorCenter.activity.MyGuardNewActivity
import com.live.voice_room.bussness.user.anchorCenter.activity.RecordFilterActivity
import com.live.voice_room.bussness.user.anchorCenter.dialog.PickDateSelectDialog
import com.live.voice_room.bussness.user.anchorCenter.dialog.PickSelectDialog
import com.live.voice_room.bussness.user.userInfo.activity.CertificationAuditingActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationEditorActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationFailActivity
import com.live.voice_room.bussness.user.userInfo.activity.CertificationSuccessActivity
import com.live.voice_room.bussness.user.openMeMenu
import com.live.voice_room.bussness.user.userInfo.activity.UserSetActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.LiveRoutes
import server.User
import server.anchor
import java.io.File
import java.io.FileOutputStream

/** The anchor center run from the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AnchorCenterTest {

    /**
     * Its server state is both changed by the tests before they open a page and read back after
     * the app acts.
     */
    private val host = AppHost()

    @After
    fun tearDown() {
        // The live room manager is a singleton, so a room started in one test would still be held
        // in the next without this.
        LiveRoomManager.getInstance().onDestroy()
        host.close()
        // the tap guard's last tap outlives the test's clock
        AppHost.resetClickGuard()
    }

    /**
     * The !! throws a NullPointerException when no seeded user has this phone.
     */
    private fun user(phone: Long): User = host.server.state.userByPhone(phone)!!

    /** Logs the user of [phone] in and starts the app up to the main screen. */
    private fun mainAs(phone: Long): Activity {
        UserPrivatePermissionDialog.markFirstUseDone()
        // Logs in on the server and stores the returned user as the session, so the launched app
        // starts signed in without passing the login screen.
        val login = host.server.state.login(user(phone))
        UserSession.saveUserInfo(login.toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        host.launch(host.launcherIntent())
        // Up to a minute is allowed for the first launch to reach the main screen.
        assertTrue(host.run(60_000) { host.top is MainActivity })
        return host.top!!
    }

    /** Opens the anchor center from the "me" tab's settings list, as the user of [phone]. */
    private fun centerAs(phone: Long): AnchorCenterActivity {
        mainAs(phone)
        return centerFrom(host.openMeMenu())
    }

    /** The menu's anchor center entry. */
    private fun centerFrom(set: UserSetActivity): AnchorCenterActivity {
        // The settings page must be on top before its entry is clicked.
        assertTrue(host.run(5_000) { host.top === set })
        // The 600 ms pauses before taps throughout keep taps apart, so the tap guard does not drop
        // one that follows the last too soon.
        host.run(600)
        set.findViewById<View>(R.id.bv_1).performClick()
        assertTrue(host.run(5_000) { host.top is AnchorCenterActivity })
        val center = host.top as AnchorCenterActivity
        // An extra second lets the center load its figures before the caller reads them.
        host.run(1_000)
        return center
    }

    /**
     * Taps a view by id and returns the page that comes on top; reified lets the is-check use T at
     * run time, and the cast fails the test if another page opened.
     */
    private inline fun <reified T : Activity> tap(activity: Activity, id: Int): T {
        host.run(600)
        host.tap(activity.findViewById(id))
        assertTrue(host.run(5_000) { host.top is T })
        return host.top as T
    }

    /** Back on [activity]: the harness resumes nothing by itself, so it is paused and resumed here. */
    private fun backTo(activity: Activity) {
        assertTrue(host.run(5_000) { host.top === activity })
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        // Pause then resume run on the main thread, so resume code that reloads data runs as it
        // would on a device.
        instrumentation.runOnMainSync {
            instrumentation.callActivityOnPause(activity)
            instrumentation.callActivityOnResume(activity)
        }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Each attached row becomes one string of all its shown, non-empty TextView texts, depth first
     * and joined by spaces, so tests can match names and amounts with contains or startsWith.
     */
    private fun rows(list: RecyclerView): List<String> = (0 until list.childCount).map { i ->
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (v is TextView && v.isShown && v.text.isNotEmpty()) texts += v.text.toString()
            if (v is ViewGroup) for (c in 0 until v.childCount) walk(v.getChildAt(c))
        }
        walk(list.getChildAt(i))
        texts.joinToString(" ")
    }

    private fun layoutRows(activity: Activity, id: Int): List<String> {
        val list = activity.findViewById<HRefreshRecyclerLayout>(id).recyclerView
        // A hand-made measure and layout in a 1080 by 5000 box makes the list attach its rows;
        // without a layout childCount stays 0 and rows returns an empty list.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        return rows(list)
    }

    @Test
    fun anchorCenterGatesEntriesByCertification() {
        // This user starts uncertified and without income, so the total reads 0.
        val center = centerAs(13800000002)
        val bob = user(13800000002)
        val certify = center.findViewById<BarView>(R.id.bv_true_name_certification)
        // The certification text arrives after the center has loaded, hence the wait.
        assertTrue(host.run(5_000) { certify.rightText == center.getString(R.string.not_certification) })
        assertEquals("0", text(center, R.id.tv_diamond_total_amount))
        // one title row: the layout's own, HActivity's bar is off
        assertFalse(center.getTitleBar().isShown)
        assertTrue(host.visibleTexts().containsAll(listOf(R.string.user2_anchor_center, R.string.anchor_income_records,
            R.string.anchor_my_guild, R.string.anchor_real_name, R.string.anchor_start_live).map { center.getString(it) }))

        // uncertified: no guard list, the certification row opens the editor
        host.tap(center.findViewById(R.id.bv_my_guard))
        host.run(300)
        // Uncertified, the guard row only shows the guard_list_enter toast and the center stays on
        // top.
        assertEquals(center.getString(R.string.guard_list_enter), ShadowToast.getTextOfLatestToast())
        assertTrue(host.top is AnchorCenterActivity)
        // Only the route is checked here, so the editor is finished at once.
        tap<CertificationEditorActivity>(center, R.id.bv_true_name_certification).finish()
        assertTrue(host.run(5_000) { host.top is AnchorCenterActivity })

        // certified (the review passed): the row says so, the guard list and the success page open
        bob.auditStatus = 2; bob.certName = "Bob Brown"; bob.certIdcard = "110101199001011234"
        // The certification change is on the server's user object, so the center is finished and
        // opened anew from the settings page to load it.
        center.finish()
        // started keeps each launched page in order; the last settings page is the one the
        // finished center came from.
        val certified = centerFrom(host.started.filterIsInstance<UserSetActivity>().last())
        val row = certified.findViewById<BarView>(R.id.bv_true_name_certification)
        assertTrue(host.run(5_000) { row.rightText == certified.getString(R.string.already_certification) })
        tap<MyGuardNewActivity>(certified, R.id.bv_my_guard).finish()
        assertTrue(host.run(5_000) { host.top === certified })
        val success = tap<CertificationSuccessActivity>(certified, R.id.bv_true_name_certification)
        // The ID number is masked to its first and last characters: 18 characters give one,
        // sixteen stars and one.
        assertEquals("1****************4", text(success, R.id.tv_id_code))
        success.finish()
        assertTrue(host.run(5_000) { host.top === certified })
        // no guild yet: the guild row opens the guild list
        tap<GuildListNewActivity>(certified, R.id.bv_labour_union)
    }

    @Test
    fun incomeRecordsFilteredByTypeAndMonth() {
        val center = centerAs(13800000001)
        val records = tap<CenterRecordActivity>(center, R.id.bv_income_detail)
        // this month: 600 + 900 + 150
        assertTrue(host.run(5_000) { text(records, R.id.tv_total_number) == "1,650" })
        // Before filtering, the income list holds five items.
        assertEquals(5, records.findViewById<RecyclerView>(R.id.rv_career).adapter!!.itemCount)

        // Unlike the center, this page uses HActivity's own title bar.
        assertEquals(records.getString(R.string.anchor_records_title), records.getTitleBar().titleView.text.toString())
        host.tap(records.findViewById(R.id.iv_calendar_red))
        assertTrue(host.run(5_000) { host.top is RecordFilterActivity })
        val filter = host.top as RecordFilterActivity
        host.tap(filter.findViewById(R.id.incomeTypeBar))
        assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
        // The type wheel is set straight to index 1 rather than scrolled; the bar then shows the
        // gift type.
        host.dialogs().last().findViewById<WheelView>(R.id.wv).currentItem = 1
        host.tap(host.dialogs().last().findViewById(R.id.tv_submit))
        assertEquals(filter.getString(R.string.in_come_gift), filter.findViewById<BarView>(R.id.incomeTypeBar).rightText)

        // the month wheel opens at this month
        host.run(600)
        // The month tab must be chosen before its picker opens; finishing the picker keeps its
        // preset month.
        host.tap(filter.findViewById(R.id.tabMonth))
        host.tap(filter.findViewById(R.id.monthBar))
        assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
        host.tap(host.dialogs().last().findViewById(R.id.tx_finish))
        host.run(300)
        val titleBar = (filter as HActivity<*>).getTitleBar()
        // The confirm action has no id here: it is the first child of the title bar's last child,
        // reached by position.
        host.tap(((titleBar.getChildAt(titleBar.childCount - 1)) as ViewGroup).getChildAt(0))
        assertTrue(host.run(5_000) { host.top is CenterRecordActivity })
        // only the gift of this month
        assertTrue(host.run(5_000) { text(records, R.id.tv_total_number) == "600" })
        // Filtered to gifts of this month, five items drop to three.
        assertEquals(3, records.findViewById<RecyclerView>(R.id.rv_career).adapter!!.itemCount)

        // every type from a year ago to today: the earlier months too
        host.run(600)
        host.tap(records.findViewById(R.id.iv_calendar_red))
        // The identity check makes sure a new filter page, not the earlier one, is on top.
        assertTrue(host.run(5_000) { host.top is RecordFilterActivity && host.top !== filter })
        val range = host.top as RecordFilterActivity
        host.tap(range.findViewById(R.id.tabDateRange))
        for (bar in listOf(R.id.startDateBar, R.id.endDateBar)) {
            host.tap(range.findViewById(bar))
            assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
            val dialog = host.dialogs().last()
            // Only the start moves, its year wheel back by one, so the range runs a year up to
            // today; the end keeps its preset.
            if (bar == R.id.startDateBar) dialog.findViewById<LoopView>(R.id.loop_year).let { it.currentItem = it.currentItem - 1 }
            host.tap(dialog.findViewById(R.id.tx_finish))
            host.run(300)
        }
        val rangeBar = range.getTitleBar()
        host.tap(((rangeBar.getChildAt(rangeBar.childCount - 1)) as ViewGroup).getChildAt(0))
        // Confirming returns to the same records page, which then totals every type over the
        // range.
        assertTrue(host.run(5_000) { host.top === records })
        assertTrue(host.run(5_000) { text(records, R.id.tv_total_number) == "3,700" })
    }

    @Test
    fun exchangeOverTheIncomeIsRefusedThenAValidOneMovesTheBalances() {
        val center = centerAs(13800000001)
        val alice = user(13800000001)
        // The server's exchangeable income matches the center's figure, which adds a thousands
        // separator.
        assertEquals(3700, host.server.state.anchor.withdrawable(alice.id))
        assertTrue(host.run(5_000) { text(center, R.id.tv_diamond_total_amount) == "3,700" })
        val change = tap<ChangeDiamondActivity>(center, R.id.tv_change_diamond)
        assertEquals("3,700", text(change, R.id.tv_diamond_balance))
        val amount = change.findViewById<EditText>(R.id.et_diamond_num)
        val sure = change.findViewById<View>(R.id.tv_sure)
        // the layout's own title row; the amount box says what to type
        assertFalse(change.getTitleBar().isShown)
        assertEquals(change.getString(R.string.anchor_exchange_hint), amount.hint.toString())

        // the code's check: more than the income turns the tip red and keeps submit off
        amount.setText("5000")
        assertEquals(change.getString(R.string.str_change_diamond_tips2), text(change, R.id.tv_change_tips))
        // The tap must not submit: the page stays open and the diamond balance keeps its seeded
        // 1000.
        host.tap(sure)
        host.run(1_000)
        assertFalse(change.isFinishing)
        assertEquals(1000, alice.diamondBalance)

        host.run(600)
        amount.setText("1000")
        // A valid 1000 moves from income to diamonds: balance 1000 to 2000, withdrawable 3700 to
        // 2700.
        host.tap(sure)
        assertTrue(host.run(5_000) { change.isFinishing })
        assertEquals(change.getString(R.string.str_change_suc_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(2000, alice.diamondBalance)
        assertEquals(2700, host.server.state.anchor.withdrawable(alice.id))

        // back on the center: the income left; the exchange record of today
        backTo(center)
        // Resumed, the center reloads and shows 3,700 − 1,000 = 2,700.
        assertTrue(host.run(5_000) { text(center, R.id.tv_diamond_total_amount) == "2,700" })
        val records = tap<CenterRecordActivity>(center, R.id.bv_exchange_record)
        // The exchange record page totals the single exchange of 1,000.
        assertTrue(host.run(5_000) { text(records, R.id.tv_total_number) == "1,000" })
    }

    @Test
    fun guildListDetailAndApplyToJoin() {
        val center = centerAs(13800000001)
        val alice = user(13800000001)
        val list = tap<GuildListNewActivity>(center, R.id.bv_labour_union)
        // Rows exist only after layoutRows lays the list out, so the wait polls through it until
        // three guilds are attached.
        assertTrue(host.run(5_000) { layoutRows(list, R.id.guild_refresh_layout).size == 3 })
        val rows = layoutRows(list, R.id.guild_refresh_layout)
        // Passing the row text as the message shows what the row held when the check fails.
        assertTrue(rows[0], rows[0].contains("Starlight") && rows[0].contains("Carol"))
        assertTrue(rows[1].contains("Moonlight"))

        val recycler = list.findViewById<HRefreshRecyclerLayout>(R.id.guild_refresh_layout).recyclerView
        // A fresh layout pass, after the hand-made one in layoutRows, before a view inside the
        // first row is tapped.
        recycler.requestLayout()
        host.run(100)
        host.tap(recycler.getChildAt(0).findViewById(R.id.tv_apply))
        assertTrue(host.run(5_000) { host.top is GuildDetailNewActivity })
        val detail = host.top!!
        // one title row: HActivity's bar with the page's name
        assertEquals(detail.getString(R.string.guild_title), (detail as HActivity<*>).getTitleBar().titleView.text.toString())
        assertTrue(host.run(5_000) { text(detail, R.id.tv_group_name) == "Starlight" })
        assertEquals("Carol", text(detail, R.id.tv_name))
        // The member list of this guild fills with two users.
        assertTrue(host.run(5_000) { detail.findViewById<RecyclerView>(R.id.rv_user).adapter!!.itemCount == 2 })
        // today's top anchor
        assertTrue(host.run(5_000) { text(detail, R.id.tv_name_one) == "Carol" })

        host.tap(detail.findViewById(R.id.tv_apply))
        assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
        // The dialog's ok sends the application; the button then shows the review text and the
        // server lists the user among the first guild's applicants.
        host.tap(host.dialogs().last().findViewById(R.id.tv_ok))
        assertTrue(host.run(5_000) { text(detail, R.id.tv_apply) == detail.getString(R.string.guild_review) })
        assertTrue(alice.id in host.server.state.anchor.guilds[0].applicants)

        // the code's check: a pending application opens no second dialog
        host.run(600)
        host.tap(detail.findViewById(R.id.tv_apply))
        host.run(500)
        // No dialog at all after the second tap, as the pending application holds it back.
        assertTrue(host.dialogs().isEmpty())
    }

    @Test
    fun guildAnchorsLiveOnesFirst() {
        // The user with this nickname is put in his own room, on both sides: the room lists him as
        // member and he points at the room.
        val dave = host.server.state.users.values.first { it.nickname == "Dave" }
        val room = host.server.state.rooms.values.first { it.ownerId == dave.id }
        room.members += dave.id
        dave.roomId = room.id
        // Carol (her ban lifted) is in a guild: her center's guild row opens its detail
        user(13800000003).banned = false
        val detail = tap<GuildDetailNewActivity>(centerAs(13800000003), R.id.bv_labour_union)
        assertTrue(host.run(5_000) { text(detail, R.id.tv_group_name) == "Starlight" })
        // fl_get_more opens the guild's full anchor list.
        host.tap(detail.findViewById(R.id.fl_get_more))
        assertTrue(host.run(5_000) { host.top is GuildAnchorListActivity })
        val anchors = host.top!!
        assertTrue(host.run(5_000) { layoutRows(anchors, R.id.anchor_refresh_layout).size == 2 })
        val rows = layoutRows(anchors, R.id.anchor_refresh_layout)
        // The anchor sitting in a room is listed first and only his row shows the live badge.
        assertTrue(rows[0], rows[0].startsWith("Dave"))
        assertTrue(rows[1], rows[1].startsWith("Carol"))
        val recycler = anchors.findViewById<HRefreshRecyclerLayout>(R.id.anchor_refresh_layout).recyclerView
        assertEquals(View.VISIBLE, recycler.getChildAt(0).findViewById<View>(R.id.fl_in_living).visibility)
        assertEquals(View.GONE, recycler.getChildAt(1).findViewById<View>(R.id.fl_in_living).visibility)
        // a refresh that fails (the server is down for maintenance) ends and keeps the anchors shown
        host.server.state.maintenance = true
        val layout = anchors.findViewById<HRefreshRecyclerLayout>(R.id.anchor_refresh_layout)
        // The refresh must be taken and then end on its own within five seconds despite the failed
        // request.
        assertTrue(layout.autoRefreshLayout())
        assertTrue(host.run(5_000) { !layout.isRefreshing })
        // The two anchors loaded before stay listed after the failed reload.
        assertEquals(2, layoutRows(anchors, R.id.anchor_refresh_layout).size)
    }

    @Test
    fun guildRankByDayAndByMonthAndAFutureDayIsRefused() {
        // Same setup as the anchor-list test: with the ban lifted, the guild row opens the detail.
        user(13800000003).banned = false
        val detail = tap<GuildDetailNewActivity>(centerAs(13800000003), R.id.bv_labour_union)
        assertTrue(host.run(5_000) { text(detail, R.id.tv_group_name) == "Starlight" })
        // fl_get_more3 opens the rank of anchors by day; fl_get_more4 below opens the rank of
        // users by month.
        host.tap(detail.findViewById(R.id.fl_get_more3))
        assertTrue(host.run(5_000) { host.top is GuildRankNewActivity })
        var rank = host.top!!
        // anchors by today's income: Carol 700, Dave 300
        assertTrue(host.run(5_000) { layoutRows(rank, R.id.refreshLayout).size == 2 })
        var rows = layoutRows(rank, R.id.refreshLayout)
        // Rows sort by amount, highest first.
        assertTrue(rows[0], rows[0].contains("Carol") && rows[0].contains("700"))
        assertTrue(rows[1], rows[1].contains("Dave") && rows[1].contains("300"))

        // the code's check: a day after today is not taken
        host.tap(rank.findViewById(R.id.dayText))
        val picker = rank.findViewById<com.live.voice_room.util.DataPickView>(R.id.dataPickView)
        // The picker's listener is called directly with a day three days ahead, 3 × 24 × 3,600,000
        // ms, skipping the wheels.
        picker.onDateChangeListener.onDateChanged(java.util.Date(System.currentTimeMillis() + 3 * 24 * 3600_000L))
        // Confirm checks the picked day and refuses it with the time_invalid toast.
        host.tap(rank.findViewById(R.id.confirmButton))
        assertEquals(rank.getString(R.string.time_invalid), ShadowToast.getTextOfLatestToast())
        // Finished so the detail page is on top again for the second rank.
        rank.finish()
        host.run(300)

        // users by what they gave this month: Bob 700, Alice 300
        host.run(600)
        host.tap(detail.findViewById(R.id.fl_get_more4))
        // The identity check makes sure a new rank page opened, not the finished one.
        assertTrue(host.run(5_000) { host.top is GuildRankNewActivity && host.top !== rank })
        rank = host.top!!
        assertTrue(host.run(5_000) { layoutRows(rank, R.id.refreshLayout).size == 2 })
        rows = layoutRows(rank, R.id.refreshLayout)
        assertTrue(rows[0], rows[0].contains("Bob") && rows[0].contains("700"))
        assertTrue(rows[1], rows[1].contains("Alice") && rows[1].contains("300"))
    }

    @Test
    fun myGuardsListsTheCurrentOnesAndTheCenterStartsALive() {
        // Status 2 counts as certified, which the guard list needs, as the first test shows.
        user(13800000001).auditStatus = 2
        val center = centerAs(13800000001)
        val guards = tap<MyGuardNewActivity>(center, R.id.bv_my_guard)
        assertTrue(host.run(5_000) { layoutRows(guards, R.id.refreshLayout).size == 2 })
        val rows = layoutRows(guards, R.id.refreshLayout)
        assertTrue(rows[0], rows[0].startsWith("Bob"))
        assertTrue(rows[1], rows[1].startsWith("Dave"))
        // With two guards listed the empty text stays hidden; the title is the owner's nickname
        // followed by the guards string.
        assertFalse(guards.findViewById<View>(R.id.emptyText).isShown)
        assertEquals("Alice" + guards.getString(R.string.guards), text(guards, R.id.titleText))
        guards.finish()

        // none of her rooms is live, so the center's start button opens the prepare page with
        // its first-live guides; a title, a tag and the start button make her room live
        val routes = LiveRoutes.of(host.server.state)
        // LiveRoutes keeps its own live flag per room, set here through routes.live for every room
        // this user owns.
        host.server.state.rooms.values.filter { it.ownerId == user(13800000001).id }.forEach { routes.live(it).live = false }
        // Audio, camera and storage are granted up front, so no permission prompt stands before
        // the prepare page.
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        backTo(center)
        host.run(600)
        host.tap(center.findViewById(R.id.start_live))
        // Up to ten seconds for the live page with its start button shown.
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && host.top!!.findViewById<View>(R.id.liveStartTv)?.isShown == true })
        val live = host.top!!
        // the cover's "add cover" strip keeps its half-transparent black ground under the white words
        val strip = live.findViewById<View>(R.id.coverImgTipsTv).background as android.graphics.drawable.GradientDrawable
        assertEquals(0x80000000.toInt(), strip.color!!.defaultColor)
        // the four guides (voice room, cover, room type, start), each its words and its close on the
        // screen: a touch on the dimmed page shows the next, the last closes by its close
        val decor = live.window.decorView as ViewGroup
        // The guide overlay is the decor view's last child when its class comes from the guideview
        // library; otherwise null, read as no guide shown.
        val guide = { decor.getChildAt(decor.childCount - 1).takeIf { it.javaClass.name.startsWith("com.binioter.guideview") } as ViewGroup? }
        val steps = listOf(R.string.live4_guide_voice_room, R.string.live4_guide_cover, R.string.live4_guide_room_type, R.string.live4_guide_start)
        for ((i, step) in steps.withIndex()) {
            assertTrue(live.getString(step), host.run(3_000) { guide() != null && host.visibleTexts().contains(live.getString(step)) })
            // Inside the overlay, child 0 is the card: its child 0 is the close and its child 1
            // wraps the words, both checked to be on screen.
            val card = guide()!!.getChildAt(0) as ViewGroup
            val words = (card.getChildAt(1) as ViewGroup).getChildAt(0)
            assertTrue(host.onScreen(card.getChildAt(0)) && host.onScreen(words))
            host.tap(if (i < steps.size - 1) guide()!! else card.getChildAt(0))
        }
        assertTrue(host.run(2_000) { guide() == null })
        // shown again (the voice-room tab asks for it once more), the first guide's close ends the guides
        UserSession.setNeedShowVoiceGuide(true)
        host.run(600)
        host.tap(live.findViewById(R.id.voiceLiveTab))
        assertTrue(host.run(3_000) { host.visibleTexts().contains(live.getString(steps[0])) })
        // Closing the first guide ends the whole sequence, unlike a tap on the dimmed page.
        host.tap((guide()!!.getChildAt(0) as ViewGroup).getChildAt(0))
        host.run(1_000)
        assertTrue(guide() == null)
        val title = live.findViewById<EditText>(R.id.et_name_square)
        host.tap(title)
        title.setText("Songs at night")
        val tags = live.findViewById<RecyclerView>(R.id.recyclerView)
        // Tags load from the server, so the wait needs more than one tag row before the Music tag
        // is picked by its text.
        assertTrue(host.run(5_000) { tags.childCount > 1 })
        host.tap((0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.tv) }.first { it.text == "Music" })
        // The agreement toggles on each tap, so it is tapped only when not already selected.
        if (!live.findViewById<View>(R.id.tv_agreement).isSelected) host.tap(live.findViewById(R.id.tv_agreement))
        assertTrue(live.findViewById<View>(R.id.tv_agreement).isSelected && host.top === live)
        host.run(600)
        host.tap(live.findViewById(R.id.liveStartTv))
        // The server must see a live room with the typed title and tag id 2, the id the tapped
        // Music tag carries.
        assertTrue(host.run(15_000) { routes.liveRooms.values.any { it.live && it.title == "Songs at night" && it.tagId == 2 } })
        // Once live, the manager reports the user as anchor and the start button is gone.
        assertTrue(host.run(15_000) { LiveRoomManager.getInstance().isAnchor && live.findViewById<View>(R.id.liveStartTv)?.isShown != true })
    }

    /** Fills the editor with [code] and two ID photos picked from the album, and submits it. */
    private fun submitCertification(editor: CertificationEditorActivity, code: String) {
        val submit = editor.findViewById<View>(R.id.fl_audit)
        editor.findViewById<EditText>(R.id.et_name).setText("Bob Brown")
        editor.findViewById<EditText>(R.id.et_code).setText(code)
        // Name and code filled in enable submit; without the code it stays off, as the next test
        // shows.
        assertTrue(submit.isEnabled)
        for (side in listOf(R.id.fl_live_front, R.id.fl_live_back)) {
            host.run(600)
            host.tap(editor.findViewById(side))
            assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
            host.run(600)
            val album = host.dialogs().last().findViewById<TextView>(R.id.albumTv)
            // The photo dialog's album entry must carry the album_upload label before it is
            // clicked.
            assertEquals(editor.getString(R.string.album_upload), album.text.toString())
            album.performClick()
            // The album click starts an activity for a result; the test answers it itself with an
            // 8 by 8 PNG.
            val pick = shadowOf(editor).peekNextStartedActivityForResult()
            val file = File(host.app.cacheDir, "id$side.png")
            val bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // A camera capture gets the bitmap back in the data extra; any other pick gets the
            // file's URI, as from a gallery.
            val data = if (pick.intent.action == MediaStore.ACTION_IMAGE_CAPTURE) Intent().putExtra("data", bitmap)
            else Intent().setData(Uri.fromFile(file))
            // The result goes to the editor with the intent it started, so its request matches.
            shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, data)
            host.run(300)
        }
        host.run(600)
        host.tap(submit)
        assertTrue(host.run(10_000) { host.top is CertificationAuditingActivity })
        // By the time auditing shows, the server holds the submitted ID number.
        assertEquals(code, user(13800000002).certIdcard)
        // the auditing page's button goes back to the center
        host.run(600)
        // The auditing page's button returns to the center before the caller resumes it.
        host.tap(host.top!!.findViewById(R.id.tv_determine))
    }

    @Test
    fun certificationNeedsTheIdNumberThenFailsAndPassesOnResubmit() {
        val center = centerAs(13800000002)
        val bob = user(13800000002)
        val editor = tap<CertificationEditorActivity>(center, R.id.bv_true_name_certification)
        val submit = editor.findViewById<View>(R.id.fl_audit)
        editor.findViewById<EditText>(R.id.et_name).setText("Bob Brown")
        // With the name but no ID number submit is off; performClick still runs the click handler,
        // which shows the input_sdcard toast.
        assertFalse(submit.isEnabled)
        // the code's check: no ID number
        submit.performClick()
        host.run(300)
        assertEquals(editor.getString(R.string.input_sdcard), ShadowToast.getTextOfLatestToast())

        // a malformed number goes to auditing; the review refuses it
        submitCertification(editor, "1234567")
        // Right after submitting, the status is 1, awaiting review.
        assertEquals(1, bob.auditStatus)
        backTo(center)
        val row = center.findViewById<BarView>(R.id.bv_true_name_certification)
        assertTrue(host.run(5_000) { row.rightText == center.getString(R.string.certification_failure) })
        // Once the center has reloaded the review has run: the malformed number is refused and the
        // status is 3.
        assertEquals(3, bob.auditStatus)

        // the failure page offers a new try: a well-formed number passes
        val fail = tap<CertificationFailActivity>(center, R.id.bv_true_name_certification)
        // The failure page's re-commit opens a fresh editor, where an 18-character number passes.
        submitCertification(tap<CertificationEditorActivity>(fail, R.id.tv_re_commit), "11010119900101123X")
        backTo(center)
        assertTrue(host.run(5_000) { row.rightText == center.getString(R.string.already_certification) })
        val success = tap<CertificationSuccessActivity>(center, R.id.bv_true_name_certification)
        // The mask keeps the last character even when it is a letter.
        assertEquals("1****************X", text(success, R.id.tv_id_code))
    }

    @Test
    fun wheelPickersAnswerThePickedOptionAndDate() {
        // The pickers are dialog fragments, so the center is cast to FragmentActivity for its
        // fragment manager.
        val center = centerAs(13800000001) as androidx.fragment.app.FragmentActivity
        var picked = -1
        // onResult receives the chosen index; -1 stands for no answer so far.
        val options = PickSelectDialog().apply { items = listOf("Day", "Week", "Month"); onResult = { picked = it } }
        options.show(center.supportFragmentManager, "options")
        host.run(500)
        // The wheel is set straight to the third option, index 2.
        options.requireView().findViewById<WheelView>(R.id.wv_wheel).currentItem = 2
        host.tap(options.requireView().findViewById(R.id.tv_save))
        host.run(300)
        assertEquals(2, picked)

        // the code's check: with no options nothing is answered
        picked = -1
        val empty = PickSelectDialog().apply { onResult = { picked = it } }
        empty.show(center.supportFragmentManager, "empty")
        host.run(500)
        // With no items, save must not call onResult, so picked stays -1.
        empty.requireView().findViewById<View>(R.id.tv_save).performClick()
        host.run(300)
        assertEquals(-1, picked)

        var date: java.util.Date? = null
        // initialDate is given as yyyy-MM-dd; saving without moving the wheels answers that same
        // day.
        val dates = PickDateSelectDialog().apply { initialDate = "2020-05-07"; onResult = { date = it } }
        dates.show(center.supportFragmentManager, "dates")
        host.run(500)
        host.tap(dates.requireView().findViewById(R.id.tv_save))
        host.run(300)
        // Formatting the answer with the same pattern checks that the date came back unchanged.
        assertEquals("2020-05-07", java.text.SimpleDateFormat("yyyy-MM-dd").format(date!!))
    }
}
