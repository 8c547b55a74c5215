package com.live.voice_room.roominteraction

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.shape.widget.HEditText
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.gift.GiftItemView
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.CardState
import server.GiftState
import server.LiveRoutes
import server.ProfileState
import server.Room
import server.RoomManageState
import server.User

/**
 * The user card and user management of the room and its rank, run in the
 * room's screen entered from the home list.
 */
@RunWith(RobolectricTestRunner::class)
class UserCardTest {

    private val host = AppHost()
    private val live = RoomHost(host)

    @After
    fun tearDown() = live.close()

    /** Lets the next tap through the app's repeated-tap guards. */
    private fun unguard() {
        host.run(600)
        AppHost.resetClickGuard()
    }

    /** Signs in [user] on the main screen and enters [owner]'s room as a room tap of the home list does. */
    private fun enter(user: User, owner: User): Room {
        UserSession.saveUserInfo(host.server.state.login(user).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        val room = live.roomOf(owner)
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        host.run(500)
        LiveStartHelperNew.enterLiveActivity(main, LiveStartConfigBuilder().apply { roomId = room.id })
        assertTrue(host.run(15_000) { host.top is LiveNewActivity && LiveRoomManager.getInstance().roomInfo != null })
        host.run(1_000)
        unguard()
        return room
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOfNotNull(view.text?.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun toast(res: Int): Boolean = ShadowToast.getTextOfLatestToast() == host.app.getString(res)

    /** The newest dialog holding a view of [id]. */
    private fun dialogWith(id: Int): View? =
        host.dialogs().lastOrNull { it.findViewById<View>(id)?.isShown == true }?.window?.decorView

    /** Taps the row of the newest popup list whose text is [res]. */
    private fun tapOption(res: Int) {
        val text = host.app.getString(res)
        val popup = host.dialogs().last().window!!.decorView
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
        else if (v is android.view.ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) } else null
        find(popup)!!.performClick()
        host.run(300)
    }

    private fun memberList(): HRefreshRecyclerLayout {
        unguard()
        host.tap(host.top!!.findViewById(R.id.peopleTotalTv))
        assertTrue(host.run(10_000) { dialogWith(R.id.memberRefreshLayout) != null })
        val list = dialogWith(R.id.memberRefreshLayout)!!.findViewById<HRefreshRecyclerLayout>(R.id.memberRefreshLayout)
        assertTrue(host.run(10_000) { list.adapter.data.size >= 2 })
        return list
    }

    /** Taps [view] as a finger does, past the app's repeated-tap guards. */
    private fun tap(view: View) {
        unguard()
        host.tap(view)
    }

    @Test
    fun cardOfTheAnchorSeatFollowFriendReportAndABannedUser() {
        val alice = live.user(13800000001)
        val bob = live.user(13800000002)
        val carol = live.user(13800000003)
        val dave = host.server.state.users.values.first { it.nickname == "Dave" }
        // Dave sits on seat 1, so his card offers a gift
        LiveRoutes.of(host.server.state).live(live.roomOf(alice)).seats[1] = dave.id
        val room = enter(bob, alice)
        val follows = ProfileState.of(host.server.state).of(bob.id).follows
        // a tap on the anchor's seat opens Alice's card: head, name, ID, signature, then follow,
        // add friend, gift and the home page in a row, report at the top, all on the screen
        tap(host.top!!.findViewById(R.id.anchorItemView))
        assertTrue(host.run(10_000) { dialogWith(R.id.attentionTv) != null && host.visibleTexts().contains("Alice") })
        val card = dialogWith(R.id.attentionTv)!!
        assertTrue(host.run(5_000) { card.findViewById<View>(R.id.attentionTv).isSelected.not() })
        assertEquals(host.app.getString(R.string.report), card.findViewById<TextView>(R.id.tv_report2).text.toString())
        assertEquals(host.app.getString(R.string.live2_home_page), card.findViewById<TextView>(R.id.mainPagerTv).text.toString())
        assertEquals("ID:${alice.id}", card.findViewById<TextView>(R.id.id_tv).text.toString())
        for (id in listOf(R.id.iv_head, R.id.userNameTv, R.id.id_tv, R.id.tv_signature, R.id.attentionTv, R.id.friendTv, R.id.iv_gift, R.id.mainPagerTv, R.id.tv_report2))
            assertTrue(resName(id), host.onScreen(card.findViewById(id)))
        for (id in listOf(R.id.attentionTv, R.id.friendTv, R.id.iv_gift))
            assertTrue(resName(id), card.findViewById<android.widget.ImageView>(id).drawable != null)
        tap(card.findViewById(R.id.attentionTv))
        assertTrue(host.run(5_000) { alice.id !in follows && toast(R.string.attention_cancel_suc) })
        tap(card.findViewById(R.id.attentionTv))
        assertTrue(host.run(5_000) { alice.id in follows && toast(R.string.attention_success) })

        // add friend: the verify dialog sends its words with the request
        tap(card.findViewById(R.id.friendTv))
        assertTrue(host.run(5_000) { dialogWith(R.id.contentEt) != null })
        dialogWith(R.id.contentEt)!!.findViewById<HEditText>(R.id.contentEt).setText("Hi Alice")
        dialogWith(R.id.contentEt)!!.findViewById<View>(R.id.sendTv).performClick()
        assertTrue(host.run(5_000) { alice.friendRequests.any { it.fromId == bob.id } && toast(R.string.request_friend) })
        host.dialogs().filter { it.findViewById<View>(R.id.attentionTv) != null }.forEach { it.dismiss() }

        // Dave's card, from his row of the member list: his name, ID and the default signature;
        // report, reason 2 of the list, and the card closes
        room.members += listOf(dave.id, carol.id)
        var list = memberList()
        tap(memberRow(list, dave.id))
        assertTrue(host.run(10_000) { dialogWith(R.id.attentionTv)?.findViewById<TextView>(R.id.id_tv)?.text?.toString() == "ID:${dave.id}" })
        val daveCard = dialogWith(R.id.attentionTv)!!
        assertEquals("Dave", daveCard.findViewById<TextView>(R.id.userNameTv).text.toString())
        assertEquals(host.app.getString(R.string.default_sign), daveCard.findViewById<TextView>(R.id.tv_signature).text.toString())
        tap(daveCard.findViewById(R.id.tv_report2))
        host.run(300)
        tapOption(R.string.report_2)
        val reports = ProfileState.of(host.server.state).reports
        assertTrue(host.run(5_000) { reports.any { it.fromId == bob.id && it.userId == dave.id && it.type == 2 } && toast(R.string.think_feedback) })
        assertTrue(host.run(3_000) { dialogWith(R.id.attentionTv) == null })
        // the gift on Dave's card opens the gift panel for him: a rose sent from it reaches Dave
        tap(memberRow(list, dave.id))
        assertTrue(host.run(10_000) { dialogWith(R.id.attentionTv)?.findViewById<TextView>(R.id.id_tv)?.text?.toString() == "ID:${dave.id}" })
        tap(dialogWith(R.id.attentionTv)!!.findViewById(R.id.iv_gift))
        val decor = host.top!!.window.decorView
        assertTrue(host.run(10_000) { findOf(GiftItemView::class.java, decor)?.getGiftAdapter()?.data?.size == 4 })
        val panel = findOf(GiftNewDialog::class.java, decor)!!
        tap(panel.findViewById(R.id.tv_give))
        val sent = GiftState.of(host.server.state).sent
        assertTrue(host.run(10_000) { sent.size == 1 })
        assertEquals(dave.id, sent[0].toId)
        panel.dismiss()

        // the member list gives the audience a user's card, no manage sheet: a banned user's card
        // answers with the banned toast and closes
        host.dialogs().filter { it.findViewById<View>(R.id.memberRefreshLayout) != null }.forEach { it.dismiss() }
        list = memberList()
        tap(memberRow(list, carol.id))
        assertTrue(host.run(5_000) { toast(R.string.str_other_user_banned2) })
        assertTrue(live.textView(host.app.getString(R.string.please_leave)) == null)
        assertTrue(host.run(3_000) { dialogWith(R.id.attentionTv) == null })
        // the ban is Carol's: Bob stays logged in
        assertTrue(UserSession.isLogin() && host.server.state.sessions.containsKey(UserSession.getToken()))
    }

    private fun resName(id: Int): String = host.app.resources.getResourceEntryName(id)

    /** [userId]'s row of the member [list], laid out in its sheet. */
    private fun memberRow(list: HRefreshRecyclerLayout, userId: Long): View =
        row(list, list.adapter.data.indexOfFirst { (it as com.live.voice_room.bussness.live.data.bean.LivePersonList.LivePerson).userId == userId })

    /** Row [position] of [list], scrolled in and laid out in its sheet. */
    private fun row(list: HRefreshRecyclerLayout, position: Int): View {
        list.recyclerView.scrollToPosition(position)
        host.run(300)
        return list.recyclerView.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun adminMuteAndBlackListsWithRemoval() {
        val alice = live.user(13800000001)
        val bob = live.user(13800000002)
        val dave = host.server.state.users.values.first { it.nickname == "Dave" }
        val carol = live.user(13800000003)
        val room = enter(alice, alice)
        // the anchor's own title bar offers her no follow button
        assertTrue(host.run(3_000) { host.top!!.findViewById<View>(R.id.attentionView).visibility == View.GONE })
        val extra = RoomManageState.of(host.server.state).extra(room)
        extra.admins += bob.id
        extra.shutUps += listOf(bob.id, dave.id)
        extra.blacks += listOf(dave.id, carol.id)

        // the more menu's admin list: Bob, removed
        live.moreMenu(R.string.admin)
        assertTrue(host.run(5_000) { host.visibleTexts().contains(host.app.getString(R.string.admin) + "(1)") })
        val admins = dialogWith(R.id.closeBtn)!!.findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout)
        assertTrue(host.run(5_000) { admins.adapter.data.size == 1 })
        tap(row(admins, 0).findViewById(R.id.removeBtn))
        assertTrue(host.run(5_000) { bob.id !in extra.admins && host.visibleTexts().contains(host.app.getString(R.string.admin) + "(0)") })
        tap(dialogWith(R.id.closeBtn)!!.findViewById(R.id.closeBtn))
        assertTrue(host.run(3_000) { dialogWith(R.id.closeBtn) == null })

        // the mute and black lists count their rows in the tab titles, read on the sheet's dark
        // strip; removing lowers them
        live.moreMenu(R.string.str_shut_up_or_black)
        val mute = host.app.getString(R.string.str_shut_up)
        val black = host.app.getString(R.string.black_list)
        assertTrue(host.run(10_000) { host.visibleTexts().containsAll(listOf("$mute(2)", "$black(2)")) })
        val root = dialogWith(R.id.indicator)!!
        assertTrue(host.onScreen(live.textView("$mute(2)")!!) && host.onScreen(live.textView("$black(2)")!!))
        val strip = (root.findViewById<View>(R.id.indicator).parent as View).background as android.graphics.drawable.GradientDrawable
        assertTrue(androidx.core.graphics.ColorUtils.calculateLuminance(strip.color!!.defaultColor) < 0.2)
        val muted = root.findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout)
        assertTrue(host.run(5_000) { muted.adapter.data.size == 2 })
        // its one search box narrows it to Dave, who is removed
        root.findViewById<android.widget.EditText>(R.id.searchEt).apply { setText("dav") }
            .onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        assertTrue(host.run(5_000) { muted.adapter.data.size == 1 })
        tap(row(muted, 0).findViewById(R.id.removeBtn))
        assertTrue("${extra.shutUps} ${ShadowToast.getTextOfLatestToast()} ${muted.adapter.data.size}", host.run(5_000) { extra.shutUps.size == 1 })
        // the title counts the rows the search shows
        assertTrue("${host.visibleTexts()} ${ShadowToast.getTextOfLatestToast()}", host.run(5_000) { host.visibleTexts().contains("$mute(0)") })
        // the black list's title opens its page
        tap(live.textView("$black(2)")!!)
        assertTrue(host.run(3_000) { root.findViewById<ViewPager2>(R.id.viewPager).currentItem == 1 })
        // both pages share one layout: the black list is the page's list that holds rows
        fun lists(v: View): List<HRefreshRecyclerLayout> = if (v is HRefreshRecyclerLayout && v.id == R.id.refreshLayout) listOf(v)
            else if (v is android.view.ViewGroup) (0 until v.childCount).flatMap { lists(v.getChildAt(it)) } else emptyList()
        assertTrue(host.run(5_000) { lists(root).any { (it.adapter?.data?.size ?: 0) == 2 } })
        val blacks = lists(root).first { (it.adapter?.data?.size ?: 0) == 2 }
        // the search box narrows it to Dave, who is removed
        (blacks.parent.parent as View).findViewById<android.widget.EditText>(R.id.searchEt).apply { setText("dav") }
            .onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH)
        assertTrue(host.run(5_000) { blacks.adapter.data.map { (it as com.live.voice_room.bussness.live.data.bean.BlackListList.BlackList).userId } == listOf(dave.id) })
        tap(row(blacks, 0).findViewById(R.id.removeBtn))
        assertTrue(host.run(5_000) { dave.id !in extra.blacks && carol.id in extra.blacks })
        assertTrue("${host.visibleTexts()}", host.run(5_000) { host.visibleTexts().contains("$black(0)") })
    }

    @Test
    fun audienceFollowsTheAnchorFromTheTitleBar() {
        val alice = live.user(13800000001)
        val dave = host.server.state.users.values.first { it.nickname == "Dave" }
        enter(dave, alice)
        val follow = host.top!!.findViewById<TextView>(R.id.attentionTv)
        assertTrue(host.run(10_000) { follow.isShown && follow.text.toString() == host.app.getString(R.string.attention) })
        follow.performClick()
        assertTrue(host.run(5_000) { alice.id in ProfileState.of(host.server.state).of(dave.id).follows })
        // the button gives way to the guard badge
        assertTrue(host.run(3_000) { host.top!!.findViewById<View>(R.id.guardTv).visibility == View.VISIBLE && follow.visibility != View.VISIBLE })
    }

    @Test
    fun roomRankTabsAndATapOpensTheCard() {
        val alice = live.user(13800000001)
        val dave = host.server.state.users.values.first { it.nickname == "Dave" }
        val bob = live.user(13800000002)
        enter(dave, alice)
        tap(host.top!!.findViewById(R.id.rankTv))
        val popularity = host.app.getString(R.string.popularity_rank)
        val roller = host.app.getString(R.string.roller_rank)
        assertTrue(host.run(10_000) { host.visibleTexts().containsAll(listOf(popularity, roller)) })
        // popularity of today: Alice got 420, Bob 40, each in the board's top three with a head
        assertTrue(host.run(10_000) { host.visibleTexts().containsAll(listOf("Alice", "Bob")) })
        assertTrue(host.visibleTexts().contains("460"))
        val rank = dialogWith(R.id.viewPagerRank)!!
        // the view [id] of the board on the screen (the pager keeps the others beside it)
        fun shown(v: View, id: Int): View? = if (v.id == id && host.onScreen(v)) v
            else if (v is android.view.ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { shown(v.getChildAt(it), id) } else null
        // each head shows its picture, or the round ground under it while it has none
        for (id in listOf(R.id.oneImg, R.id.secondImg, R.id.threeImg))
            assertTrue(resName(id), (shown(rank, id) as android.widget.ImageView?)?.let { it.drawable != null || it.background != null } == true)
        // the roller tab, touched, ranks the givers: Bob gave 300, Dave 160
        tap(live.textView(roller)!!)
        assertTrue(host.run(10_000) { host.visibleTexts().containsAll(listOf("300", "160")) })
        // a tap on a ranked user (the first of a board) opens the card
        tap(shown(host.dialogs().last().window!!.decorView, R.id.oneImg)!!)
        assertTrue(host.run(10_000) { dialogWith(R.id.attentionTv) != null })
        val name = dialogWith(R.id.attentionTv)!!.findViewById<TextView>(R.id.userNameTv)
        assertTrue(host.run(5_000) { name.text.toString() in setOf(alice.nickname, bob.nickname) })
    }
}
