/*
 * Drives the square tab of the app under Robolectric from end to end: each test signs a user into
 * UserSession, launches MainActivity through host, taps the app's views and then checks both what
 * the screens show and what the server state, read through SquareState, recorded. The helpers run
 * in a fixed order: login before openSquare, openSquare before feed, and row to bring a post's
 * view holder on screen before any of its child views are clicked. Waiting is done with host.run,
 * either for a fixed time or until a condition the assertion needs comes true. The click guard is
 * reset by tap and after each test, and menuSize must be set before pickMenu reads it.
 */
package com.live.voice_room.square

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.live.voice_room.bussness.square.data.bean.Tags
import com.live.voice_room.bussness.square.ui.activity.SquareCommentDetailActivity
import com.live.voice_room.bussness.square.ui.activity.SquarePublishActivity
import com.live.voice_room.bussness.square.ui.activity.SquareTopicDetailNewActivity
import helper.VoicePlayManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.FileOutputStream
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
import com.live.voice_room.start.AppHost.Companion.resetClickGuard
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.SquareState
import square.ui.SquareAdapter

/** The square tab run through the app against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SquareTest {

    /**
     * A fresh AppHost per test, since JUnit builds a new instance of the class for each test
     * method; tearDown closes it.
     */
    private val host = AppHost()
    /**
     * A getter, so each read wraps the current host.server.state again rather than keeping an
     * earlier wrapper.
     */
    private val square get() = SquareState.of(host.server.state)

    @After
    fun tearDown() {
        // Closes the host first, then clears the click guard, which lives in AppHost's companion
        // and would otherwise carry over into the next test.
        host.close()
        resetClickGuard()
    }

    /** Taps [view] as a finger does (past the app's fast-click guard). */
    private fun tap(view: View) {
        // Clearing the guard right before each tap lets taps in quick succession all land; the
        // plain performClick calls in this class skip this reset.
        resetClickGuard()
        host.tap(view)
    }

    private fun login(name: String = "Alice") {
        // Picks the server user by nickname; first throws NoSuchElementException when no user has
        // that name, so the test fails at once.
        val user = host.server.state.users.values.first { it.nickname == name }
        // The server's login result is converted into the app's UserInfo and stored, so the app
        // starts as that user without passing through its login screens.
        UserSession.saveUserInfo(host.server.state.login(user).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    private fun openSquare(): MainActivity {
        // Runs the looper 300 ms after launch so the tabs exist before the square tab is clicked,
        // and 300 ms after the click so the square fragment and its child pages are created.
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        host.run(300)
        main.findViewById<RadioButton>(R.id.mainTabSquare).performClick()
        host.run(300)
        return main
    }

    /** The list of feed [type] (1 hot, 2 followed, 3 latest). */
    private fun feed(main: MainActivity, type: Int = 3): RecyclerView {
        // Finds the square fragment, then the child page whose type matches; both first calls
        // throw while the fragments are not attached yet, which is why callers wrap feed in
        // runCatching while they wait.
        val fragment = main.supportFragmentManager.fragments.first { it is SquareNewFragment } as SquareNewFragment
        val page = fragment.childFragmentManager.fragments.filterIsInstance<SquareChildFragment>().first { it.type == type }
        // requireView also throws until the page's view exists.
        return page.requireView().findViewById(R.id.recyclerView)
    }

    /**
     * The adapter's data mixes other rows (Tags, Text, Number) with posts, so only Square items
     * count as posts here.
     */
    private fun posts(rv: RecyclerView): List<Square> = (rv.adapter as SquareAdapter).data.filterIsInstance<Square>()

    @Test
    fun aVisitorSeesTheLatestFeedAndPagesOn() {
        val main = openSquare()
        // host.run with a condition is a bounded wait whose result tells whether the condition
        // held; runCatching turns the early exceptions from feed into false so the wait goes on.
        // The first page holds 10 posts.
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).size == 10 }.getOrDefault(false) })
        val rv = feed(main)
        // Server ids are numbers while Square.id is a String, so the newest live post's id is
        // compared as text.
        assertEquals(square.livePosts().maxByOrNull { it.time }!!.id.toString(), posts(rv)[0].id)
        // Scrolling far past the end makes the list load further pages until every live post is
        // shown.
        rv.scrollBy(0, 100_000)
        assertTrue(host.run(10_000) { posts(rv).size == square.livePosts().size })
        // the voice row's progress bar has both sides above zero (it scales its bitmaps to them)
        val bar = row(rv, posts(rv).first { it.type == "2" }).findViewById<View>(R.id.audioPlayProgressView)
        assertTrue(bar.width > 0 && bar.height > 0)
    }

    /** The shown view with text [text] under [v]. */
    private fun titled(v: View, text: String): View? = when (v) {
        is android.widget.TextView -> v.takeIf { it.isShown && it.text.toString() == text }
        is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { titled(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /**
     * Alice, logged in, is made to follow Bob through the profile state, so the followed feed can
     * be checked as holding Bob's posts only.
     */
    @Test
    fun titlesSwitchToTheHotAndFollowingFeedsAndAVisitorsPostTapDoesNothing() {
        login()
        val bob = user("Bob")
        // Written to the server state before the screen opens, so the followed feed loads with
        // this follow already in place.
        server.ProfileState.of(host.server.state).of(user("Alice").id).follows += bob.id
        val main = openSquare()
        val pager = main.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.viewpager)
        // Pager pages 0, 1, 2 are followed, hot and latest, while their feed types are 2, 1 and 3,
        // so page index and feed type differ; the latest page is the one shown first.
        assertEquals(2, pager.currentItem)
        // titled finds the tab by its shown title; the !! fails the test when no visible text
        // matches.
        titled(main.window.decorView, host.app.getString(R.string.square_hot))!!.performClick()
        assertEquals(1, pager.currentItem)
        assertTrue(host.run(10_000) { runCatching { posts(feed(main, 1)).size == 10 }.getOrDefault(false) })
        // the followed feed has Bob's posts only
        titled(main.window.decorView, host.app.getString(R.string.square_attention))!!.performClick()
        assertEquals(0, pager.currentItem)
        val bobs = square.livePosts().count { it.userId == bob.id }
        // bobs is the count of Bob's live posts on the server; the followed feed must show exactly
        // that many.
        assertTrue(host.run(10_000) { runCatching { posts(feed(main, 2)).size == bobs }.getOrDefault(false) })
        assertTrue(posts(feed(main, 2)).all { it.userId == bob.id })

        // logged out, the post button opens nothing
        UserSession.setLoggedIn(false)
        host.run(600)
        main.findViewById<View>(R.id.iv_post).performClick()
        host.run(500)
        // The publish screen did not open, so the main activity is still on top.
        assertTrue(host.top === main)
    }

    /**
     * Same lookup as in login, returning the server's user object, whose fields (such as the
     * diamond balance) tests read and change directly.
     */
    private fun user(name: String) = host.server.state.users.values.first { it.nickname == name }

    /** The row of [post] in [rv], scrolled into view. */
    private fun row(rv: RecyclerView, post: Square): View {
        // indexOf finds the post by equality in the adapter data, so the index also counts the
        // non-post rows before it.
        val i = (rv.adapter as SquareAdapter).data.indexOf(post)
        // Scrolling and then running the looper lets the list lay out and bind that position; the
        // !! fails if the holder is still not attached.
        rv.scrollToPosition(i)
        host.run(300)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The reward card is a PopupWindow held in SquareAdapter's private popupWindow field, read
     * here by reflection; renaming that field breaks every reward step with NoSuchFieldException.
     */
    private fun popup(rv: RecyclerView): PopupWindow =
        SquareAdapter::class.java.getDeclaredField("popupWindow").apply { isAccessible = true }.get(rv.adapter) as PopupWindow

    /** Taps row [index] of the shown ItemDialog. */
    private fun pickMenu(index: Int) {
        // Waits for a dialog to show, then reads the option rows of the newest one.
        assertTrue(host.run(3000) { host.dialogs().isNotEmpty() })
        val options = host.dialogs().last().findViewById<LinearLayout>(R.id.optionLayout)
        // Counts from the end, since only the last menuSize children are options: with 5 children
        // and menuSize 4, index 1 clicks child 5 - 4 + 1 = 2.
        options.getChildAt(options.childCount - menuSize + index).performClick()
        host.run(500)
    }

    /**
     * Number of options the next menu is expected to hold; each test sets it before pickMenu, and
     * it keeps its last value otherwise.
     */
    private var menuSize = 1

    /**
     * Depth-first search returning the first RecyclerView at or under view, or null.
     */
    private fun recycler(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { recycler(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun rewardAPostWithEnoughAndTooFewDiamondsAndSeeTheRewardList() {
        login()
        val alice = user("Alice")
        val bob = user("Bob")
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        val rv = feed(main)
        val post = posts(rv).first { it.userId == bob.id }
        // The diamond button on Bob's row opens the reward card read through popup.
        tap(row(rv, post).findViewById(R.id.tv_diamond))
        host.run(300)
        // the card's three amounts and its give button show their words and take a touch
        val card = popup(rv).contentView
        val amounts = listOf(R.id.tv_money_100, R.id.tv_money_1000, R.id.tv_money_10000).map { card.findViewById<android.widget.TextView>(it) }
        assertTrue((amounts + card.findViewById<android.widget.TextView>(R.id.tv_give)).all { it.text.isNotBlank() })
        tap(amounts[2])
        // Selecting an amount marks only that one, so picking the third leaves the first two
        // unselected.
        assertEquals(listOf(false, false, true), amounts.map { it.isSelected })
        // amounts[0] is the 100 choice; the balances of 900 and 600 and the income of 100 checked
        // below are the values expected once that 100 is given.
        tap(amounts[0])
        tap(card.findViewById(R.id.tv_give))
        assertTrue(host.run(5_000) { ShadowToast.showedToast(host.app.getString(R.string.reward_success)) })
        assertEquals(900L, alice.diamondBalance)
        assertEquals(600L, bob.diamondBalance)
        // The Square read from the list is expected to show the new income, so the app must update
        // that object in place.
        assertEquals("100", post.incomeNum)

        // too few diamonds: the server refuses and the app shows why
        alice.diamondBalance = 50
        host.run(1000)
        tap(row(rv, post).findViewById(R.id.tv_diamond))
        host.run(300)
        tap(popup(rv).contentView.findViewById(R.id.tv_give))
        assertTrue(host.run(5_000) { ShadowToast.showedToast("Not enough diamonds") })
        assertEquals(50L, alice.diamondBalance)
        // Dismissed so the card does not cover the row tapped next.
        popup(rv).dismiss()

        // the reward list ranks the givers
        host.run(1000)
        // The rewards link opens the reward list screen, where Alice, the giver above, must
        // appear.
        tap(row(rv, post).findViewById(R.id.tv_rewards))
        assertTrue(host.run(5_000) { host.top is SquareCouponsNewActivity })
        assertTrue(host.run(5_000) { host.visibleTexts().contains("Alice") })
    }

    @Test
    fun goddessBadgeOpensTheCertificationHint() {
        // Logged in as Bob; the latest feed is expected to hold both goddess posts and other
        // posts.
        login("Bob")
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        val rv = feed(main)
        // only a goddess's post carries the badge
        assertEquals(View.GONE, row(rv, posts(rv).first { !it.isGoddess }).findViewById<View>(R.id.iv_woman).visibility)
        val badge = row(rv, posts(rv).first { it.isGoddess }).findViewById<View>(R.id.iv_woman)
        assertEquals(View.VISIBLE, badge.visibility)
        tap(badge)
        // The hint dialog is recognised by its close image; closing it must leave no dialog with
        // one.
        assertTrue(host.run(3_000) { host.dialogs().any { it.findViewById<View>(R.id.closeImg) != null } })
        tap(host.dialogs().last().findViewById(R.id.closeImg))
        assertTrue(host.run(3_000) { host.dialogs().none { it.findViewById<View>(R.id.closeImg) != null } })
    }

    @Test
    fun filterPaidPostsAndUnlockOne() {
        login()
        val alice = user("Alice")
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        // The filter icon opens the filter dialog, which is read as the newest dialog.
        tap(main.findViewById(R.id.filterIv))
        assertTrue(host.run(3000) { host.dialogs().isNotEmpty() })
        val filter = host.dialogs().last()
        // Choosing the reward filter and confirming reloads the latest feed with paid posts only;
        // exactly one such post, priced 50, is expected.
        tap(filter.findViewById(R.id.squareFilterRewardTv))
        tap(filter.findViewById(R.id.squareFilterConfirmTv))
        val rv = feed(main)
        assertTrue(host.run(10_000) { posts(rv).size == 1 })
        val paid = posts(rv)[0]
        assertEquals("50", paid.money)
        host.run(1000)
        val reward = row(rv, paid).findViewById<View>(R.id.square_reward_view)
        assertEquals(View.VISIBLE, reward.visibility)
        // Unlocking pays the price: the Square bound to the row must turn isGived to 1, and
        // Alice's balance must end at 950, the 50 price below the 1000 it is expected to start at.
        tap(reward.findViewById(R.id.tv_reward_h))
        assertTrue(host.run(5_000) { paid.isGived == 1 })
        assertEquals(950L, alice.diamondBalance)

        // gender: only men's posts
        host.run(1000)
        tap(main.findViewById(R.id.filterIv))
        assertTrue(host.run(3000) { host.dialogs().isNotEmpty() })
        val again = host.dialogs().last()
        // squareFilterAllTv clears the reward filter before the men's filter is picked.
        tap(again.findViewById(R.id.squareFilterAllTv))
        tap(again.findViewById(R.id.filterGenderManTv))
        tap(again.findViewById(R.id.squareFilterConfirmTv))
        // Ids of users whose sex is 1, the only authors the filtered feed may show.
        val men = host.server.state.users.values.filter { it.sex == 1 }.map { it.id }.toSet()
        // size > 1 makes sure the list has reloaded and no longer shows just the single paid post.
        assertTrue(host.run(10_000) { posts(rv).size > 1 && posts(rv).all { it.userId in men } })
    }

    @Test
    fun openAPostCommentAndReportIt() {
        login()
        val alice = user("Alice")
        val bob = user("Bob")
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        val rv = feed(main)
        // A post by another user, so that the post's menu later offers a report.
        val post = posts(rv).first { it.userId == bob.id }
        // The server's record of that post; its comments and reports are read from it below.
        val server = square.posts[post.id.toLong()]!!
        // rl_main opens the post's detail page.
        row(rv, post).findViewById<View>(R.id.rl_main).performClick()
        assertTrue(host.run(5_000) { host.top is SquareDynamicNewActivity })
        val detail = host.top as SquareDynamicNewActivity
        val list = detail.findViewById<FrameLayout>(R.id.square_list).findViewById<RecyclerView>(R.id.recyclerView)
        val items = { (list.adapter as SquareAdapter).data }
        // The Number row shows up once the detail page has loaded; after one comment its number
        // must read 1.
        assertTrue(host.run(5_000) { items().any { it is com.live.voice_room.bussness.square.data.bean.Number } })

        tap(detail.findViewById(R.id.comment_layout))
        assertTrue(host.run(3000) { host.dialogs().isNotEmpty() })
        val box = host.dialogs().last()
        assertTrue(box.findViewById<EditText>(R.id.et).hint.isNotBlank() && box.findViewById<android.widget.TextView>(R.id.publishTv).text.isNotBlank())
        // An empty comment is refused with a toast shown on the click, so no wait comes before the
        // check.
        tap(box.findViewById(R.id.publishTv))
        assertTrue(ShadowToast.showedToast(host.app.getString(R.string.cannot_send_empty_message)))
        box.findViewById<EditText>(R.id.et).setText("Nice one")
        host.run(1000)
        tap(box.findViewById(R.id.publishTv))
        // The comment must reach the server as a top comment and appear in the list as a Text row.
        assertTrue(host.run(5_000) { square.topComments(server).size == 1 })
        assertTrue(host.run(5_000) { items().any { it is Text && it.content == "Nice one" } })
        assertEquals(1, items().filterIsInstance<com.live.voice_room.bussness.square.data.bean.Number>().single().number)

        // a private comment costs the diamonds its writer sets
        host.run(1000)
        // commen_report opens the private comment box, recognised by its shown payEt field.
        tap(detail.findViewById(R.id.commen_report))
        assertTrue(host.run(3000) { host.dialogs().any { it.findViewById<View>(R.id.payEt)?.isShown == true } })
        val secret = host.dialogs().last()
        assertTrue(secret.findViewById<EditText>(R.id.payEt).hint.isNotBlank() && secret.findViewById<EditText>(R.id.et).hint.isNotBlank())
        secret.findViewById<EditText>(R.id.et).setText("Just for you")
        // an amount past the Int range is refused like any amount out of range
        secret.findViewById<EditText>(R.id.payEt).setText("99999999999")
        tap(secret.findViewById(R.id.publishTv))
        host.run(500)
        // After the out-of-range amount, the latest toast must be the money error and nothing is
        // sent.
        assertEquals(host.app.getString(R.string.private_comment_money_error), ShadowToast.getTextOfLatestToast())
        secret.findViewById<EditText>(R.id.payEt).setText("20")
        tap(secret.findViewById(R.id.publishTv))
        // The private comment is stored with privacy 1 and the amount set; Alice's balance must
        // then read 980, 20 below its expected start of 1000.
        assertTrue(host.run(5_000) { square.topComments(server).any { it.privacy == 1 && it.money == 20L } })
        assertEquals(980L, alice.diamondBalance)

        // report the post from its menu
        host.run(1000)
        // The row at position 0 of the detail list carries the post's more button.
        list.scrollToPosition(0)
        host.run(300)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_more).performClick()
        // The menu on another user's post is expected to hold four options, with report at index
        // 1.
        menuSize = 4
        pickMenu(1)
        // The server must record exactly one report and the app must show the success toast.
        assertTrue(host.run(5_000) { server.reports.size == 1 && ShadowToast.showedToast(host.app.getString(R.string.square_report_success)) })
        assertEquals("2", server.reports[0].second)
    }

    /** Bob, signed in, on the square's feed: the feed and his first post in it. */
    private fun bobsPostInFeed(): Pair<RecyclerView, Square> {
        login("Bob")
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        val rv = feed(main)
        val post = posts(rv).first { it.userId == user("Bob").id }
        return rv to post
    }

    @Test
    fun deleteOwnPost() {
        val (rv, post) = bobsPostInFeed()
        // The menu on Bob's own post is expected to hold one option, delete, at index 0.
        row(rv, post).findViewById<View>(R.id.iv_more).performClick()
        menuSize = 1
        pickMenu(0)
        // The server marks the post deleted instead of removing it from posts, so the lookup still
        // finds it.
        assertTrue(host.run(5_000) { square.posts[post.id.toLong()]!!.deleted })
        // The row must leave the feed as well; the check relies on Square equality.
        assertTrue(host.run(5_000) { post !in posts(rv) })
    }

    @Test
    fun deleteOwnPostFromItsPageTitleBar() {
        val (rv, post) = bobsPostInFeed()
        row(rv, post).findViewById<View>(R.id.rl_main).performClick()
        assertTrue(host.run(5_000) { host.top is SquareDynamicNewActivity })
        val detail = host.top as SquareDynamicNewActivity
        // Child 2 of the title bar is read as the group of menu icons; its first child opens the
        // post menu.
        val menu = detail.getTitleBar().getChildAt(2) as android.view.ViewGroup
        val list = detail.findViewById<FrameLayout>(R.id.square_list).findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until the post has loaded in the detail list, so the menu acts on a shown post.
        assertTrue(host.run(5_000) { (list.adapter as SquareAdapter).data.any { it is Square } })
        host.run(1000)
        menu.getChildAt(0).performClick()
        menuSize = 1
        pickMenu(0)
        assertTrue(host.run(5_000) { square.posts[post.id.toLong()]!!.deleted })
        // the page drops the post and its menu icon
        assertEquals(0, menu.childCount)
    }

    @Test
    fun replyToACommentLikeItAndDeleteTheReply() {
        login()
        val bob = user("Bob")
        val dave = user("Dave")
        // Bob's newest live post, so it is on the first feed page that openThread searches; Dave's
        // comment is written straight into the server's comments.
        val target = square.livePosts().filter { it.userId == bob.id }.maxByOrNull { it.time }!!
        val comment = comment(target, dave, "First!")
        val thread = openThread(target, "First!")

        // reply
        thread.findViewById<View>(R.id.commentInputView).performClick()
        // commentInputView opens the reply box; the reply is stored under the comment on the
        // server.
        assertTrue(host.run(3000) { host.dialogs().isNotEmpty() })
        val box = host.dialogs().last()
        box.findViewById<EditText>(R.id.et).setText("Welcome")
        box.findViewById<View>(R.id.publishTv).performClick()
        assertTrue(host.run(5_000) { square.replies(comment).size == 1 })
        val reply = square.replies(comment).single()
        // The stored reply must carry type 2.
        assertEquals(2, reply.type)
        assertTrue(host.run(5_000) { host.visibleTexts().contains("Welcome") })

        // like the comment once; a second like is refused
        host.run(1000)
        thread.findViewById<View>(R.id.ll_like).performClick()
        assertTrue(host.run(5_000) { comment.likes.size == 1 })
        // A second like must be refused with the server's message and leave exactly one like.
        thread.findViewById<View>(R.id.ll_like).performClick()
        assertTrue(host.run(5_000) { ShadowToast.showedToast("You already like this comment") })
        assertEquals(1, comment.likes.size)

        // delete the own reply from its long-press menu
        val replies = recycler(thread.findViewById(R.id.refreshLayout))!!
        // The replies list is the first RecyclerView under refreshLayout; only its attached
        // children are searched, so first throws if the reply row is not laid out.
        val rowOf = (0 until replies.childCount).map { replies.getChildAt(it) }.first { v -> v.findViewById<android.widget.TextView>(R.id.tv_text)?.text == "Welcome" }
        // A long press on the row opens its menu, whose single option, delete, is at index 0.
        rowOf.findViewById<View>(R.id.rootView).performLongClick()
        menuSize = 1
        pickMenu(0)
        // The reply must be marked deleted on the server and its text must leave the screen.
        assertTrue(host.run(5_000) { reply.deleted && "Welcome" !in host.visibleTexts() })
        // the thread stays open, without the reply's row
        assertTrue(host.top === thread)
    }

    @Test
    fun deleteOwnCommentFromTheTitleBarClosesTheThread() {
        login()
        val target = square.livePosts().filter { it.userId == user("Bob").id }.maxByOrNull { it.time }!!
        val comment = comment(target, user("Alice"), "Mine")
        val thread = openThread(target, "Mine")
        (thread.getTitleBar().getChildAt(2) as android.view.ViewGroup).getChildAt(0).performClick()
        // Deleting the comment the thread is about, from the title bar menu, must mark it deleted
        // and finish the thread screen.
        menuSize = 1
        pickMenu(0)
        assertTrue(host.run(5_000) { comment.deleted && thread.isFinishing })
    }

    /** A comment by [author] on [post], as the server stores it. */
    private fun comment(post: server.SquarePost, author: server.User, text: String) =
        server.SquareComment(square.ids.incrementAndGet(), post.id, author.id, 1, text, 0, 0, 2, 0, System.currentTimeMillis())
            .also { square.comments[it.id] = it }

    /** Opens the thread of [post]'s first comment (whose text is [text]) from the feed through the post's page. */
    private fun openThread(post: server.SquarePost, text: String): SquareCommentDetailActivity {
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        val rv = feed(main)
        // The post is looked up in the loaded feed by id; first throws when it is not among the
        // posts loaded so far.
        row(rv, posts(rv).first { it.id == post.id.toString() }).findViewById<View>(R.id.rl_main).performClick()
        assertTrue(host.run(5_000) { host.top is SquareDynamicNewActivity })
        val list = host.top!!.findViewById<FrameLayout>(R.id.square_list).findViewById<RecyclerView>(R.id.recyclerView)
        val items = { (list.adapter as SquareAdapter).data }
        assertTrue(host.run(5_000) { items().any { it is Text } })
        // The first Text row is taken as the comment; its reply area opens the thread.
        val i = items().indexOfFirst { it is Text }
        list.scrollToPosition(i)
        host.run(300)
        tap(list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.replyLayout))
        assertTrue(host.run(5_000) { host.top is SquareCommentDetailActivity })
        // Seeing the comment's text confirms the thread belongs to that comment.
        assertTrue(host.run(5_000) { host.visibleTexts().contains(text) })
        return host.top as SquareCommentDetailActivity
    }

    @Test
    fun topicPageListsItsPosts() {
        login()
        val main = openSquare()
        tap(titled(main.window.decorView, host.app.getString(R.string.square_hot))!!)
        // The hot feed's first data item must be a Tags row, which holds the topic chips.
        assertTrue(host.run(10_000) { runCatching { (feed(main, 1).adapter as SquareAdapter).data.firstOrNull() is Tags }.getOrDefault(false) })
        val hot = feed(main, 1)
        // Scrolling to 0 and running the looper lays out the Tags row so its inner tag list can be
        // read.
        hot.scrollToPosition(0)
        host.run(300)
        val tags = hot.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.squareTagRecycleView)
        host.run(300)
        // The first tag's data, matched with child 0 of the inner list, which is expected to be
        // that tag's chip.
        val first = ((hot.adapter as SquareAdapter).data[0] as Tags).tags[0]
        tap(tags.getChildAt(0).findViewById(R.id.tagBGCl))
        assertTrue(host.run(5_000) { host.top is SquareTopicDetailNewActivity })
        val topic = host.top as SquareTopicDetailNewActivity
        // the page's own header has the back button and the topic; the app's title bar is off
        assertEquals(View.GONE, topic.getTitleBar().visibility)
        assertTrue(host.onScreen(topic.findViewById(R.id.img_back)))
        // Count of live posts under that topic; both the header number and the list length must
        // match it.
        val count = square.livePosts().count { it.labelId == first.id }
        // The header text must equal the square_num string formatted with that count.
        assertTrue(host.run(10_000) { topic.findViewById<android.widget.TextView>(R.id.tvSquareNum).text == host.app.getString(R.string.square_num, count) })
        // The topic page holds exactly one SquareChildFragment; single throws otherwise.
        val list = topic.supportFragmentManager.fragments.filterIsInstance<SquareChildFragment>().single().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(host.run(5_000) { posts(list).size == count && posts(list).all { it.labelName == first.labelName } })
    }

    @Test
    fun publishEmptyThenTextWithTopicAndThreeImages() {
        login("Bob")
        val bob = user("Bob")
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        tap(main.findViewById(R.id.iv_post))
        assertTrue(host.run(5_000) { host.top is SquarePublishActivity })
        val publish = host.top as SquarePublishActivity
        host.run(1000)
        // Clears earlier toasts so the check below sees only the one raised by the empty submit.
        ShadowToast.reset()
        tap(publish.findViewById(R.id.ivSubmit))
        // Checked without waiting, since the empty-content check runs on the click.
        assertTrue(ShadowToast.showedToast(host.app.getString(R.string.input_publish_value)))

        publish.findViewById<EditText>(R.id.contentEt).setText("Hello square")
        val topics = publish.findViewById<RecyclerView>(R.id.rvTopicList)
        // Waits for the topic list to load, then picks its first topic; labelId > 0 below checks
        // that a topic went with the post.
        assertTrue(host.run(5_000) { (topics.adapter?.itemCount ?: 0) > 0 })
        host.run(300)
        tap(topics.getChildAt(0).findViewById(R.id.topicTv))
        tap(publish.findViewById(R.id.ivImge))
        // The image button starts a picker for a result; its intent is kept so that a result can
        // be delivered to it.
        val pick = shadowOf(publish).peekNextStartedActivityForResult()
        // Three 8×8 PNG files are written to the cache dir and returned as the picked images.
        val files = listOf("a.png", "b.png", "c.png").map { name ->
            File(host.app.cacheDir, name).also { f -> FileOutputStream(f).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        }
        // One ClipData item per file, so the screen receives all three uris in one result.
        val clip = ClipData.newRawUri("", Uri.fromFile(files[0])).apply { files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) } }
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK, Intent().apply { clipData = clip })
        host.run(1000)
        // the three images show on the screen, each with its delete mark, then the "+" tile
        while (shadowOf(publish).nextStartedActivityForResult != null) { }
        // The loop above drains every queued started activity, so the later check only sees the
        // one started by the "+" tile.
        val imgs = publish.findViewById<RecyclerView>(R.id.imgRecyclerView)
        // Three image tiles plus the "+" tile.
        assertEquals(4, imgs.childCount)
        (0 until 3).map { imgs.getChildAt(it) }.forEach { tile ->
            val at = IntArray(2).also { tile.getLocationInWindow(it) }
            assertTrue(tile.findViewById<View>(R.id.delImg).isShown && tile.width > 0 && at[1] >= 0 && at[1] + tile.height <= 780)
        }
        // each tile shows its picked file (loaded from the file, not from the server)
        assertTrue(host.run(5_000) { (0 until 3).all { imgs.getChildAt(it).findViewById<android.widget.ImageView>(R.id.img).drawable != null } })
        // the "+" tile opens the picker again
        tap(imgs.getChildAt(3))
        assertEquals("image/*", shadowOf(publish).nextStartedActivityForResult?.intent?.type)
        tap(publish.findViewById(R.id.ivSubmit))
        assertTrue(host.run(10_000) { square.livePosts().any { it.userId == bob.id && it.content.contains("Hello square") } })
        val post = square.livePosts().first { it.userId == bob.id && it.content.contains("Hello square") }
        assertEquals(1, post.type)
        // The stored url lists the three uploads separated by commas.
        assertEquals(3, post.url.split(",").size)
        assertTrue(post.labelId > 0)
        // The publish screen closes, and the new post must then lead the latest feed.
        assertTrue(host.run(5_000) { publish.isFinishing })
        assertTrue(host.run(10_000) { posts(feed(main)).firstOrNull()?.id == post.id.toString() })
    }

    @Test
    fun aTypeTwoUserPublishesAPaidVoicePostOfFiveSecondsAndTheScreenCloses() {
        login("Bob")
        val bob = user("Bob")
        // Granting RECORD_AUDIO ahead of time lets the recorder start without a permission
        // request.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        val main = openSquare()
        tap(main.findViewById(R.id.iv_post))
        assertTrue(host.run(5_000) { host.top is SquarePublishActivity })
        val publish = host.top as SquarePublishActivity
        host.run(1000)
        tap(publish.findViewById(R.id.ivVoice))
        assertTrue(host.run(3000) { host.dialogs().isNotEmpty() })
        val recorder = host.dialogs().last()
        // a sheet at the bottom: its ring stays around the record button, the time shows on the screen
        assertTrue(recorder.findViewById<View>(R.id.record_progress).height < host.app.resources.displayMetrics.heightPixels / 3)
        tap(recorder.findViewById(R.id.recordImg))
        // Recording runs until the timer reads 00:05 within the 8 s wait; the stored videoTime is
        // then expected to be 5000 ms.
        assertTrue(host.run(8_000) { recorder.findViewById<android.widget.TextView>(R.id.tv_time).text == "00:05" })
        assertTrue(host.onScreen(recorder.findViewById(R.id.tv_time)))
        // okView keeps the recording and closes the recorder sheet.
        tap(recorder.findViewById(R.id.okView))
        assertTrue(host.run(3000) { !recorder.isShowing })

        // the price: out of the range it is refused, 25 is taken
        // the voice shows in the publisher, on the screen
        assertTrue(publish.findViewById<View>(R.id.mediaVoiceView).isShown)
        tap(publish.findViewById(R.id.lytPay))
        assertTrue(host.run(3000) { host.dialogs().isNotEmpty() })
        val price = host.dialogs().last()
        // 5 is refused with the pay_range toast; 25 is accepted and closes the price dialog.
        price.findViewById<EditText>(R.id.edt_num).setText("5")
        price.findViewById<View>(R.id.okView).performClick()
        assertTrue(ShadowToast.showedToast(host.app.getString(R.string.pay_range)))
        price.findViewById<EditText>(R.id.edt_num).setText("25")
        price.findViewById<View>(R.id.okView).performClick()
        assertTrue(host.run(3000) { !price.isShowing })
        tap(publish.findViewById(R.id.ivSubmit))
        // Type 2 is the voice post type, the same value the first test uses to find the voice row.
        assertTrue(host.run(10_000) { square.livePosts().any { it.userId == bob.id && it.type == 2 } })
        val post = square.livePosts().first { it.userId == bob.id && it.type == 2 }
        assertEquals(5_000L, post.videoTime)
        // The price set above is stored as the post's money.
        assertEquals(25L, post.money)
        // closing the screen pauses the dismissed recorder without a fault
        assertTrue(host.run(5_000) { publish.isDestroyed })
    }

    @Test
    fun playAVoicePostAndAVideoPost() {
        login("Bob")
        val alice = user("Alice")
        // The first live voice post; its url is expected to be voice1.mp3 under the server's base
        // url.
        val voice = square.livePosts().first { it.type == 2 }
        val voiceUrl = host.server.baseUrl + "files/square/voice1.mp3"
        // Robolectric's media player shadow needs media info registered for a data source; this
        // gives that url a 12 000 ms duration so it can be played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voiceUrl), ShadowMediaPlayer.MediaInfo(12_000, 0))
        val main = openSquare()
        assertTrue(host.run(10_000) { runCatching { posts(feed(main)).isNotEmpty() }.getOrDefault(false) })
        val rv = feed(main)
        val voicePost = posts(rv).first { it.id == voice.id.toString() }
        assertEquals(voiceUrl, voicePost.url)
        // rl_voice starts playback; the server must count one play and VoicePlayManager must
        // report playing.
        row(rv, voicePost).findViewById<View>(R.id.rl_voice).performClick()
        assertTrue(host.run(5_000) { voice.plays == 1L })
        assertTrue(VoicePlayManager.getInstance().isPlaying())

        // a video post: its player starts and the view is counted
        login("Alice")
        val video = square.livePosts().first { it.type == 3 }
        val videoPost = posts(rv).first { it.id == video.id.toString() }
        host.run(1000)
        // The video row's start button; the server's play count for the video must reach 1.
        row(rv, videoPost).findViewById<View>(R.id.start).performClick()
        assertTrue(host.run(5_000) { video.plays == 1L })
        assertTrue(alice.id != video.userId)
    }
}
