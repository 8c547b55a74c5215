package com.live.voice_room.noble

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import android.widget.LinearLayout
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.voice.LiveVoiceTabNoblerFragment
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView
import com.live.voice_room.bussness.pay.activity.RechargeChannelActivity
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleHelpNewActivity
import com.live.voice_room.bussness.user.nobleCenter.activity.NobleNewActivity
import com.live.voice_room.bussness.user.nobleCenter.dialog.MysteryMenDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleDynamicBgPreviewDialog
import com.live.voice_room.bussness.user.nobleCenter.dialog.NobleFeaturePreviewDialog
import com.live.voice_room.bussness.user.nobleCenter.fragment.NobleNewFragment
import com.live.voice_room.roominteraction.RoomHost
import com.live.voice_room.start.AppHost
import com.live.voice_room.start.AppHost.Companion.resetClickGuard
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.nobleOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * The noble center against the backend stand-in, reached as the app reaches it: from
 * the home list into a room, where a noble's entrance row on the public screen links to it (and the
 * room's noble tab, which nothing hosts yet).
 */
@RunWith(RobolectricTestRunner::class)
class NobleCenterTest {

    private val host = AppHost()
    private var bobId = 0L

    private val live = RoomHost(host)

    @After
    fun tearDown() = live.close()

    /** Bob taps Alice's room on the home list. */
    private fun enterRoomAsBob(): LiveNewActivity {
        val bob = live.user(13800000002)
        bobId = bob.id
        resetClickGuard()
        live.enterFromHome(bob, live.roomOf(live.user(13800000001)))
        assertTrue(host.run(10_000) { screen() != null })
        return host.top as LiveNewActivity
    }

    private fun screen(): LivePublicScreenView? = host.top?.findViewById<com.live.voice_room.bussness.live.view.widget.tab.LiveTabMain>(R.id.liveTabMain)?.getScreenView()

    /** Dave, a Duke, comes into Bob's room (from his phone): his entrance row shows the noble link. */
    private fun daveComesIn(): TextView {
        val dave = host.server.state.users.values.first { it.nickname == "Dave" }
        host.server.state.nobleOf(dave.id).apply { level = 4; status = 1; expireTime = System.currentTimeMillis() + 86_400_000L }
        val conn = URL(host.server.baseUrl + "live/userEnter").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("token", host.server.state.login(dave).getString("token"))
        conn.outputStream.use { it.write("roomId=${LiveRoomManager.getInstance().roomId}".toByteArray()) }
        conn.inputStream.use { it.readBytes() }
        val link = host.app.getString(R.string.noble_open)
        lateinit var row: TextView
        assertTrue(host.run(5_000) {
            val rv = screen()!!.findViewById<RecyclerView>(R.id.rv)
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1080, 1920)
            val found = (0 until rv.childCount).mapNotNull { rv.getChildAt(it).findViewById<TextView>(R.id.commentTv) }
                .firstOrNull { it.text.toString().contains("Dave") && it.text.toString().contains(link) }
            if (found != null) row = found
            found != null
        })
        return row
    }

    /** Taps the noble link of entrance [row]. */
    private fun tapNobleLink(row: TextView) {
        resetClickGuard()
        val text = row.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString().trim() == host.app.getString(R.string.noble_open) }
            .onClick(row)
        host.run(600)
    }

    /** The noble center as the app reaches it: the noble link of an entrance row in the room. */
    private fun openNobleCenter(): NobleNewActivity {
        enterRoomAsBob()
        tapNobleLink(daveComesIn())
        assertTrue(host.run(5_000) { host.top is NobleNewActivity })
        return host.top as NobleNewActivity
    }

    /** The page of [level], shown and loaded. */
    private fun level(activity: NobleNewActivity, level: Int): NobleNewFragment {
        lateinit var page: NobleNewFragment
        assertTrue(host.run(10_000) { activity.findViewById<ViewPager2>(R.id.viewpager).adapter != null })
        activity.findViewById<ViewPager2>(R.id.viewpager).setCurrentItem(level - 1, false)
        assertTrue(host.run(10_000) {
            val f = activity.supportFragmentManager.fragments.filterIsInstance<NobleNewFragment>()
                .firstOrNull { it.arguments?.getInt("key_type") == level && it.view != null }
            if (f != null) page = f
            f != null && f.requireView().findViewById<View>(R.id.cl_bottom).visibility == View.VISIBLE &&
                text(f, R.id.tv_content_title).contains("/17")
        })
        return page
    }

    private fun text(page: NobleNewFragment, id: Int): String = page.requireView().findViewById<TextView>(id).text.toString()

    /** Taps benefit row [row] of [page]. */
    private fun tapBenefit(page: NobleNewFragment, row: Int) {
        val rv = page.requireView().findViewById<RecyclerView>(R.id.rv_content)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        // BRVAH 3.0.14's own item click needs RecyclerView 1.2 (getBindingAdapterPosition), which the
        // build does not have: the tap goes to the adapter's item click listener as BRVAH would.
        val adapter = rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        adapter.getOnItemClickListener()!!.onItemClick(adapter, rv.findViewHolderForAdapterPosition(row)!!.itemView, row)
        host.run(600)
    }

    private inline fun <reified D : DialogFragment> shown(page: NobleNewFragment): D? =
        (page.childFragmentManager.fragments + page.requireActivity().supportFragmentManager.fragments)
            .filterIsInstance<D>().firstOrNull { it.dialog?.isShowing == true }

    @Test
    fun browseLevelsPreviewFeaturesAndHelp() {
        val room = enterRoomAsBob()
        val row = daveComesIn()
        assertTrue(row.text.toString(), row.text.toString().contains("Dave " + host.app.getString(R.string.come2)))
        // the noble center's gate: in juvenile mode the link opens nothing
        UserSession.saveUserInfo(UserSession.getUserInfo().apply { juvenileStatus = 1 })
        tapNobleLink(row)
        assertTrue(host.top === room)
        UserSession.saveUserInfo(UserSession.getUserInfo().apply { juvenileStatus = 0 })
        tapNobleLink(row)
        assertTrue(host.run(5_000) { host.top is NobleNewActivity })
        val activity = host.top as NobleNewActivity
        // five levels; each has more privileges than the one below, Bob holds none of them
        val knight = level(activity, 1)
        assertEquals("Privileges (8/17)", text(knight, R.id.tv_content_title))
        assertEquals(activity.getString(R.string.noble_open2) + "Knight", text(knight, R.id.tv_open))
        val king = level(activity, 5)
        assertEquals("Privileges (17/17)", text(king, R.id.tv_content_title))
        assertEquals(View.VISIBLE, king.requireView().findViewById<View>(R.id.cl_animation).visibility)

        // the bubble row opens the feature preview with the bubbles of the levels
        tapBenefit(knight, 4)
        val preview = shown<NobleFeaturePreviewDialog>(knight)!!
        assertEquals(activity.getString(R.string.noble_bubble), preview.requireView().findViewById<TextView>(R.id.title).text.toString())
        preview.dismiss()
        host.run(600)

        // the dynamic background preview is for a Baron and up; at Knight its row does nothing
        tapBenefit(knight, 8)
        assertNull(shown<NobleDynamicBgPreviewDialog>(knight))
        val baron = level(activity, 2)
        tapBenefit(baron, 8)
        val backgrounds = shown<NobleDynamicBgPreviewDialog>(baron)!!
        assertEquals(4, backgrounds.requireView().findViewById<ViewPager2>(R.id.viewPager).adapter!!.itemCount)
        backgrounds.dismiss()
        host.run(600)

        // the mystery man row of a Duke explains it
        val duke = level(activity, 4)
        tapBenefit(duke, 14)
        assertTrue(host.run(2_000) { host.visibleTexts().contains(activity.getString(R.string.noble_mystery_title)) })
        shown<MysteryMenDialog>(duke)!!.dismiss()
        host.run(600)

        // the title bar's help button
        val help = (activity.getTitleBar().getChildAt(2) as android.view.ViewGroup).getChildAt(0)
        resetClickGuard()
        host.tap(help)
        assertTrue(host.run(5_000) { host.top is NobleHelpNewActivity })
        assertTrue(host.visibleTexts().any { it.startsWith("Nobles are opened for a month") })
    }

    @Test
    fun openingANobleGoesToThePayScreenWhichAnswersUnpaid() {
        val activity = openNobleCenter()
        val earl = level(activity, 3)
        host.tap(earl.requireView().findViewById(R.id.tv_open))
        assertTrue(host.run(5_000) { host.visibleTexts().contains("Open for 298.00") })
        // pick a Duke instead, then open it for oneself
        host.tap(host.dialogs().last().window!!.decorView.findViewById(R.id.zsView))
        assertTrue(host.run(2_000) { host.visibleTexts().contains("Open for 2998.00") })
        // the link names Bob himself as the one the noble is for
        assertTrue(host.visibleTexts().contains("($bobId)"))
        host.tap(host.dialogs().last().window!!.decorView.findViewById(R.id.tv_pay))
        assertTrue(host.run(5_000) { host.top is RechargeChannelActivity })
        val pay = host.top as RechargeChannelActivity
        assertEquals("¥2998", pay.findViewById<TextView>(R.id.payMoneyText).text.toString().replace(" ", ""))
        assertEquals(activity.getString(R.string.noble_tab_open) + "Duke", pay.findViewById<TextView>(R.id.payDescText).text.toString())
        assertEquals(bobId, pay.intent.getLongExtra("receiveUserId", 0))

        // the pay channels load; WeChat Pay answers unpaid and no noble is granted
        val channels = pay.findViewById<RecyclerView>(R.id.channelRecyclerView)
        assertTrue(host.run(5_000) { (channels.adapter?.itemCount ?: 0) == 3 })
        channels.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        channels.layout(0, 0, 1080, channels.measuredHeight)
        channels.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        host.tap(pay.findViewById(R.id.confirmPayButton))
        assertTrue(host.run(3_000) { ShadowToast.getTextOfLatestToast() == "WeChat Pay is not available: not paid" })
        assertEquals(0, host.server.state.nobleOf(bobId).level)
        assertEquals(500L, host.server.state.users[bobId]!!.diamondBalance)
    }

    @Test
    fun inARoomANobleCanBeOpenedForTheAnchorOrAnotherUser() {
        // Bob is in Alice's room, where Carol is too
        val roomScreen = enterRoomAsBob()
        val room = host.server.state.rooms[LiveRoomManager.getInstance().roomId]!!
        val carol = live.user(13800000003)
        room.members += carol.id
        // the room's noble tab (nothing in the code hosts it: shown over the room) opens the center
        val tab = LiveVoiceTabNoblerFragment()
        roomScreen.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        host.run(300)
        resetClickGuard()
        tab.requireView().findViewById<View>(R.id.nobleHandleBtn).performClick()
        assertTrue(host.run(5_000) { host.top is NobleNewActivity })
        val activity = host.top as NobleNewActivity

        host.tap(level(activity, 2).requireView().findViewById(R.id.tv_open))
        // the room's users are offered, the anchor first
        assertTrue(host.run(5_000) { host.visibleTexts().contains("Alice(${room.ownerId})") })
        val dialog = host.dialogs().last().window!!.decorView
        host.tap(dialog.findViewById(R.id.tv_beneficiary))
        host.run(600)
        val rows = dialog.findViewById<LinearLayout>(R.id.ll_beneficiary)
        assertEquals(2, rows.childCount)
        host.tap(rows.getChildAt(1))
        assertTrue(host.run(2_000) { host.visibleTexts().contains("Carol(${carol.id})") })
        host.run(600)
        host.tap(dialog.findViewById(R.id.tv_pay))
        assertTrue(host.run(5_000) { host.top is RechargeChannelActivity })
        val pay = host.top as RechargeChannelActivity
        assertEquals(carol.id, pay.intent.getLongExtra("receiveUserId", 0))
        assertEquals(2, pay.intent.getIntExtra("type", 0))
    }
}
