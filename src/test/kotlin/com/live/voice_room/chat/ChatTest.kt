/*
 * Drives the app's chat screens end to end under Robolectric. Each test seeds users, friendships,
 * requests or notices through the backend state held by AppHost and through the IM manager. It
 * then opens activities or sheets, taps views and waits with host.run until the expected rows,
 * texts, toasts or screens appear. setUp logs Alice in, connects the IM client and registers every
 * user's IM profile, so each test starts signed in as Alice with an empty IM store. The helpers
 * message, befriend and history talk to V2TIMManager directly, while row and rows read what the
 * lists have laid out. ImState reaches into the IM manager's static fields by reflection and is
 * emptied both before and after every test, because that state outlives a single test.
 */
package com.live.voice_room.chat

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.fengyou.books.R
import android.view.inputmethod.EditorInfo
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.chat.view.activity.FriendApplyListActivity
import com.live.voice_room.bussness.chat.view.activity.SearchUserListActivity
import com.hray.library.widget.viewstate.ViewState
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import com.live.voice_room.start.AppHost.Companion.resetClickGuard
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import im.ImHelper
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.FriendRequest
import server.sendGameReward
import server.sendNotice
import server.User

/** The chat run through the app against the backend and IM stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {

    /**
     * The app host is built afresh in setUp and closed in tearDown; its server state holds the
     * users, and the assertions on friends, requests and balances read it.
     */
    private lateinit var host: AppHost
    /**
     * Alice is the signed-in user in every test; she and the other users are looked up by nickname
     * among the server's users, so first throws if a nickname is absent.
     */
    private lateinit var alice: User
    private lateinit var bob: User
    private lateinit var dave: User

    /**
     * Order matters here: the IM store is emptied before the host is built, and the session is
     * saved and marked logged in before the IM client connects. Profiles are written last, into
     * the emptied store.
     */
    @Before
    fun setUp() {
        ImState.clear()
        host = AppHost()
        val users = host.server.state.users.values
        alice = users.first { it.nickname == "Alice" }
        bob = users.first { it.nickname == "Bob" }
        dave = users.first { it.nickname == "Dave" }
        // The server's login answer is serialized to a JSON string and parsed into the app's
        // UserInfo bean, which is then saved as the current session.
        UserSession.saveUserInfo(JSON.parseObject(host.server.state.login(alice).toJSONString(), UserInfo::class.java))
        UserSession.setLoggedIn(true)
        ImHelper.getClient().connect()
        // Every server user, Alice included, gets an IM profile under its numeric id as a string,
        // carrying its nickname.
        users.forEach { ImState.profile(it.id.toString(), it.nickname) }
    }

    @After
    fun tearDown() {
        // The host is closed before the IM store is cleared, and the click guard is reset so a
        // throttled click can't carry over into the next test.
        host.close()
        ImState.clear()
        resetClickGuard()
    }

    /** Taps [view] as a finger does (past the app's fast-click guard). */
    private fun tap(view: View) {
        // Without the reset, a second tap soon after the first could be swallowed by the guard;
        // performClick is used elsewhere for a single first click.
        resetClickGuard()
        host.tap(view)
    }

    /** [from] sends [text] to Alice, as the IM service would deliver it. */
    private fun message(from: User, text: String) {
        // The message is built with createTextMessage and delivered one-to-one from the sender's
        // id to Alice's id, so it lands in Alice's conversation with that sender.
        V2TIMManager.getMessageManager().sendC2CMessageFrom(from.id.toString(), V2TIMManager.getMessageManager().createTextMessage(text), alice.id.toString())
    }

    /**
     * Makes the two users friends in both of the backend's friend sets and in the IM friendship
     * manager; the tests that skip this call show that sending to a non-friend is refused.
     */
    private fun befriend(user: User) {
        alice.friends += user.id
        user.friends += alice.id
        V2TIMManager.getFriendshipManager().importFriends(alice.id.toString(), user.id.toString())
    }

    /**
     * Reads up to 100 messages of Alice's conversation with [with]. The result is captured in the
     * callback, so the list is only filled if onSuccess runs before the call returns; on error, or
     * on a later callback, the empty list comes back. The tests read it newest first, e.g. [ee_2],
     * See you, Hello Bob, Hi Alice.
     */
    private fun history(with: User): List<V2TIMMessage> {
        var list: List<V2TIMMessage> = emptyList()
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(with.id.toString(), 100, null, object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(t: List<V2TIMMessage>) {
                list = t
            }

            override fun onError(code: Int, desc: String?) {}
        })
        return list
    }

    /**
     * Launches MainActivity, switches to the chat tab and runs the host for 1 000 ms so the tab's
     * list can load before callers search it.
     */
    private fun openChatTab(): MainActivity {
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        main.findViewById<View>(R.id.mainTabChat).performClick()
        host.run(1_000)
        return main
    }

    /**
     * A RecyclerView's children are only the rows currently laid out, so a row that is scrolled
     * out of view is not found.
     */
    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Matches a row by the exact text of its nameTv; rows with no nameTv or no text are passed
     * over, and null means no laid-out row has that name.
     */
    private fun row(list: RecyclerView, text: String): View? =
        rows(list).firstOrNull { row -> row.findViewById<TextView>(R.id.nameTv)?.text?.toString() == text }

    /**
     * Two messages from Bob and one from Dave: Bob's badge reads 2 and shows his later text,
     * Dave's reads 1, and the two pinned items lead the list ahead of any user row.
     */
    @Test
    fun conversationsWithUnreadCounts() {
        message(bob, "Hi Alice")
        message(bob, "Are you there?")
        message(dave, "Hello")
        val main = openChatTab()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits up to 5 000 ms of host time until both rows exist before reading them, because the
        // list fills only after the conversations load.
        assertTrue(host.run(5_000) { row(list, "Bob") != null && row(list, "Dave") != null })
        assertEquals("2", row(list, "Bob")!!.findViewById<TextView>(R.id.markTv).text.toString())
        assertEquals("Are you there?", row(list, "Bob")!!.findViewById<TextView>(R.id.messageTv).text.toString())
        assertEquals("1", row(list, "Dave")!!.findViewById<TextView>(R.id.markTv).text.toString())
        // the helper and official items come first
        assertEquals(listOf(host.app.getString(R.string.you_helper), host.app.getString(R.string.v_show_office)),
            rows(list).take(2).map { it.findViewById<TextView>(R.id.nameTv).text.toString() })
    }

    /** Opens the chat with [user] from the messages tab. */
    private fun openChatWith(user: User): ChatNewActivity {
        val main = openChatTab()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(host.run(5_000) { row(list, user.nickname) != null })
        row(list, user.nickname)!!.findViewById<View>(R.id.rootView).performClick()
        assertTrue(host.run(5_000) { host.top is ChatNewActivity })
        return host.top as ChatNewActivity
    }

    /**
     * Bob is a friend here, so the texts and the emoticon go through; the history check near the
     * end confirms that each one was really sent.
     */
    @Test
    fun sendTextsAndAnEmoticon() {
        befriend(bob)
        message(bob, "Hi Alice")
        val main = openChatTab()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(host.run(5_000) { row(list, "Bob") != null })
        row(list, "Bob")!!.findViewById<View>(R.id.rootView).performClick()
        assertTrue(host.run(5_000) { host.top is ChatNewActivity })
        val chat = host.top as ChatNewActivity
        assertTrue(host.run(5_000) { host.visibleTexts().contains("Hi Alice") })
        // opening the chat read Bob's message
        host.run(500)
        // Zeros are stripped, so the check passes whether the read badge is left empty or shows 0.
        assertEquals("", row(list, "Bob")!!.findViewById<TextView>(R.id.markTv).text.toString().replace("0", ""))
        val input = chat.findViewById<EditText>(R.id.mEtInput)
        val send = chat.findViewById<View>(R.id.sendBtn)
        // an empty text is not sent
        input.setText("   ")
        // A text of only spaces counts as empty: it raises the send_empty toast and sends nothing,
        // as the later history check shows.
        send.performClick()
        host.run(500)
        assertEquals(host.app.getString(R.string.send_empty), ShadowToast.getTextOfLatestToast())
        // Each later send goes through tap, so the next click soon after still reaches the button.
        input.setText("Hello Bob")
        tap(send)
        host.run(500)
        input.setText("See you")
        tap(send)
        assertTrue(host.run(5_000) { host.visibleTexts().containsAll(listOf("Hello Bob", "See you")) })
        // chat with a friend is allowed: the input keeps its hint
        assertEquals(host.app.getString(R.string.chat_input_hint), input.hint.toString())
        // an emoticon from the panel
        tap(chat.findViewById(R.id.faceImg))
        host.run(1_000)
        val grid = chat.findViewById<RecyclerView>(R.id.emoticonsRecycler)
        assertTrue(host.run(2_000) { grid.childCount > 0 })
        // The grid's second cell (index 1) puts the code [ee_2] into the input as plain text.
        tap(grid.getChildAt(1).findViewById(R.id.img))
        assertEquals("[ee_2]", input.text.toString())
        // the backspace under the grid takes it off again
        tap(chat.findViewById(R.id.backImage))
        // One backspace tap removes the whole emoticon code, not a single character, which leaves
        // the input empty.
        assertEquals("", input.text.toString())
        tap(grid.getChildAt(1).findViewById(R.id.img))
        tap(send)
        host.run(1_000)
        // Newest first: the emoticon, then the two texts Alice typed, then Bob's first message;
        // the whitespace-only attempt is absent.
        assertEquals(listOf("[ee_2]", "See you", "Hello Bob", "Hi Alice"), history(bob).map { it.textElem.text })
        // a text with a link part after a closing bracket shows, its link part as a face image
        message(bob, "ok] see [http://x/a.png]")
        assertTrue(host.run(5_000) { host.visibleTexts().contains("ok] see  & ") })
    }

    @Test
    fun noFriendNoMessage() {
        // Dave is no friend: what Alice types is not sent, and the reason shows
        message(dave, "Hello")
        val chat = openChatWith(dave)
        host.run(1_000)
        chat.findViewById<EditText>(R.id.mEtInput).setText("Hi Dave")
        chat.findViewById<View>(R.id.sendBtn).performClick()
        host.run(500)
        assertEquals(host.app.getString(R.string.chat_enable_add_friend), ShadowToast.getTextOfLatestToast())
        // The history still holds only Dave's own message, which proves that nothing was sent
        // rather than only that a toast was shown.
        assertEquals(listOf("Hello"), history(dave).map { it.textElem.text })
    }

    @Test
    fun voiceMessage() {
        befriend(bob)
        message(bob, "Hi Alice")
        // The shadow player reports 3 000 ms for any source, and the final assertion expects this
        // as a duration of 3, so the result does not hang on how long the button is held.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3_000, 0) }
        // Both permissions are granted on the shadow application before the chat opens, so no
        // permission prompt stands between the press and the recording.
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        val chat = openChatWith(bob)
        host.run(1_000)
        chat.findViewById<View>(R.id.voiceImg).performClick()
        host.run(500)
        val press = chat.findViewById<TextView>(R.id.mBtnPress)
        assertTrue(press.isShown)
        // A press is a touch down, one second of host time, then a touch up at the same point.
        press.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        host.run(1_000)
        press.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10f, 10f, 0))
        // Waits until the newest message in Bob's history is a sound message.
        assertTrue(host.run(3_000) { history(bob).first().elemType == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND })
        assertEquals(3, history(bob).first().soundElem.duration)
    }

    @Test
    fun giftButtonOpensTheGiftPanel() {
        befriend(bob)
        message(bob, "Hi Alice")
        val chat = openChatWith(bob)
        host.run(1_000)
        chat.findViewById<View>(R.id.giftImg).performClick()
        // Searches the view tree depth first and returns the first GiftNewDialog found, or null; a
        // view that is not a group ends the search on its branch.
        fun panel(view: View): View? = when (view) {
            is com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog -> view
            is android.view.ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { panel(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        // The panel is looked for under the chat window's decor view.
        assertTrue(host.run(3_000) { panel(chat.window.decorView) != null })
        // the panel lists the server's gifts
        assertTrue(host.run(5_000) { host.visibleTexts().containsAll(listOf("Rose", "Heart")) })
    }

    /** Taps the title bar's right icon of [bar] and picks row [index] of the friend menu. */
    private fun friendMenu(bar: com.hray.library.widget.titlebar.TitleBar, index: Int) {
        (bar.getChildAt(2) as android.view.ViewGroup).getChildAt(0).performClick()
        // Waits for a dialog, then takes the last one shown, which is the menu that was just
        // opened.
        assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
        val options = host.dialogs().last().findViewById<android.widget.LinearLayout>(R.id.optionLayout)
        // The friend options are the last two rows of optionLayout: index 0 picks the
        // second-to-last row and index 1 the last, so with four rows that is child 2 or child 3.
        // The tests use 0 for the profile and 1 for deleting the friend.
        options.getChildAt(options.childCount - 2 + index).performClick()
    }

    @Test
    fun menuOpensTheProfileAndDeletesTheFriend() {
        befriend(bob)
        message(bob, "Hi Alice")
        val chat = openChatWith(bob)
        friendMenu(chat.getTitleBar(), 0)
        assertTrue(host.run(3_000) { host.top is com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity })
        // The profile screen must receive Bob's id in its id extra; 0 is the default read back if
        // the extra is missing.
        assertEquals(bob.id, host.top!!.intent.getLongExtra("id", 0))
        // Finishing the profile returns to the chat, whose title bar is then used again for the
        // delete.
        host.top!!.finish()
        host.run(500)
        friendMenu(chat.getTitleBar(), 1)
        // the server drops the friend before the app hears its answer: wait for both
        assertTrue(host.run(5_000) { bob.id !in alice.friends && ShadowToast.showedToast(host.app.getString(R.string.delete_friend_success)) })
    }

    @Test
    fun copyAMessage() {
        befriend(bob)
        message(bob, "Copy me")
        val chat = openChatWith(bob)
        val messages = chat.findViewById<RecyclerView>(R.id.chatMessageView)
        assertTrue(host.run(5_000) { messages.childCount > 0 })
        // A long press on the first message's content opens the dialog that holds the copy button.
        messages.getChildAt(0).findViewById<TextView>(R.id.contentTv).performLongClick()
        assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
        tap(host.dialogs().last().findViewById(R.id.copyBtn))
        host.run(500)
        val clipboard = host.app.getSystemService(android.content.ClipboardManager::class.java)
        // The first item of the primary clip must hold the message text exactly.
        assertEquals("Copy me", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(host.app.getString(R.string.copied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteAConversation() {
        message(bob, "Hi Alice")
        message(dave, "Hello")
        val main = openChatTab()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(host.run(5_000) { row(list, "Bob") != null })
        // the pinned helper item can't be deleted
        rows(list)[0].findViewById<View>(R.id.delBtn).performClick()
        host.run(500)
        assertEquals(host.app.getString(R.string.you_helper), rows(list)[0].findViewById<TextView>(R.id.nameTv).text.toString())
        row(list, "Bob")!!.findViewById<View>(R.id.delBtn).performClick()
        assertTrue(host.run(2_000) { row(list, "Bob") == null })
        // Deleting the row also empties Bob's IM history, while Dave's conversation stays
        // untouched.
        assertTrue(history(bob).isEmpty())
        assertTrue(row(list, "Dave") != null)
    }

    /**
     * Searches depth first for a TextView whose text equals [text] exactly and returns the first
     * one in child order, or null.
     */
    private fun textView(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is android.view.ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { textView(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun friendsAndUserSearch() {
        befriend(bob)
        befriend(dave)
        val main = openChatTab()
        // The friend tab is found by its label text, by searching the whole window for the friend
        // string.
        tap(textView(main.window.decorView, host.app.getString(R.string.friend))!!)
        assertTrue(host.run(5_000) { host.visibleTexts().containsAll(listOf("Bob", "Dave")) })
        // Carol is not Alice's friend, so she must not be listed.
        assertTrue("Carol" !in host.visibleTexts())
        // the friends page's search box opens the friend search
        tap(main.findViewById(R.id.searchLayout))
        assertTrue(host.run(2_000) { host.top is com.live.voice_room.bussness.chat.view.activity.SearchUserActivity })
        host.top!!.finish()
        host.run(500)
        // a friend opens the chat
        // (BRVAH 3.0.14's own row click needs RecyclerView 1.2, newer than the build's 1.1.0, so the
        // row's click is handed to the page's item listener as BRVAH would)
        val friends = textView(main.window.decorView, "Bob")!!.let { var v = it; while (v.parent !is RecyclerView) v = v.parent as View; v }
        val friendList = friends.parent as RecyclerView
        val friendAdapter = friendList.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        // The page's item listener is called directly with the adapter, the row and the row's
        // adapter position, in place of the row's own click.
        friendAdapter.getOnItemClickListener()!!.onItemClick(friendAdapter, friends, friendList.getChildAdapterPosition(friends))
        assertTrue(host.run(5_000) { host.top is ChatNewActivity })
        host.top!!.finish()
        host.run(500)

        // the search of the tab's title bar finds users by name
        tap(main.findViewById(R.id.searchIv))
        assertTrue(host.run(2_000) { host.top is SearchUserListActivity })
        val search = host.top as SearchUserListActivity
        val edit = search.findViewById<EditText>(R.id.editText)
        // Searching while the box is empty only raises the input_empty_tip toast.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        host.run(200)
        assertEquals(host.app.getString(R.string.input_empty_tip), ShadowToast.getTextOfLatestToast())
        // With o, the test expects Bob and Carol, whose names contain it, and not Dave, whose name
        // does not.
        edit.setText("o")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(host.run(5_000) { host.visibleTexts().containsAll(listOf("Bob", "Carol")) })
        assertTrue("Dave" !in host.visibleTexts())
    }

    @Test
    fun agreeOneRequestAndRefuseAnother() {
        // Bob's request is 600 000 ms (ten minutes) older than Dave's, so Dave's is the newest and
        // the helper row names him.
        val now = System.currentTimeMillis()
        alice.friendRequests += FriendRequest(bob.id, "I am Bob", now - 600_000)
        alice.friendRequests += FriendRequest(dave.id, "I am Dave", now)
        val main = openChatTab()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        // the helper item tells of the newest request
        val helperText = "Dave" + host.app.getString(R.string.add_you_friend)
        assertTrue(host.run(5_000) { rows(list).firstOrNull()?.findViewById<TextView>(R.id.messageTv)?.text?.toString() == helperText })
        rows(list)[0].findViewById<View>(R.id.rootView).performClick()
        assertTrue(host.run(2_000) { host.top is FriendApplyListActivity })
        val requests = host.top!!.findViewById<com.hray.library.widget.refresh.HRefreshRecyclerLayout>(R.id.refreshLayout).recyclerView
        val shown = host.run(5_000) { host.visibleTexts().containsAll(listOf("I am Bob", "I am Dave")) }
        assertTrue(shown)
        fun requestRow(words: String) = rows(requests).first { it.findViewById<TextView>(R.id.msgTv).text.toString() == words }
        // Agreeing shows up first in the server's friend set, and only later on the row, once the
        // app hears the answer.
        tap(requestRow("I am Bob").findViewById(R.id.agreeTv))
        assertTrue(host.run(5_000) { bob.id in alice.friends })
        // the app marks the row once its answer is in (the server changes before the app hears it)
        assertTrue(host.run(5_000) { requestRow("I am Bob").findViewById<TextView>(R.id.alreadyTv).text.toString() == host.app.getString(R.string.already_add) })
        tap(requestRow("I am Dave").findViewById(R.id.refuseTv))
        // Refusing Dave sets his request's state to 1 on the server and adds no friendship.
        assertTrue(host.run(5_000) { alice.friendRequests.first { it.fromId == dave.id }.state == 1 })
        assertTrue(dave.id !in alice.friends)
        // the new friend got the greeting, and may be chatted with
        assertTrue(host.run(5_000) { history(bob).firstOrNull()?.textElem?.text == host.app.getString(R.string.friend_greet) + "[ee_2]" })
    }

    @Test
    fun noRequestsShowsTheEmptyPage() {
        host.launch(Intent(host.app, FriendApplyListActivity::class.java))
        // With no requests seeded, the page's ViewState must reach the empty state.
        assertTrue(host.run(5_000) { host.top!!.findViewById<ViewState>(R.id.viewState).state == ViewState.STATE_EMPTY })
    }

    /** A noble notice from the noble account, as the backend sends it through IM. */
    private fun nobleNotice(type: Int, text: String) {
        // The inner data object is serialized and stored as a string under data in the outer
        // object, so the payload nests JSON text rather than an object.
        val data = com.alibaba.fastjson.JSONObject().fluentPut("type", type).fluentPut("mess", text).fluentPut("nobleType", 3)
        val json = com.alibaba.fastjson.JSONObject().fluentPut("type", 600).fluentPut("data", data.toJSONString())
        // Sent as a custom message whose bytes are the outer JSON text, from the noble_admin
        // account to Alice.
        V2TIMManager.getMessageManager().sendC2CMessageFrom("noble_admin",
            V2TIMManager.getMessageManager().createCustomMessage(json.toJSONString().toByteArray()), alice.id.toString())
    }

    @Test
    fun nobleNotices() {
        nobleNotice(1, "Your Duke noble is open")
        nobleNotice(3, "Your Duke noble ends in 3 days")
        val main = openChatTab()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        val noble = host.app.getString(R.string.noble_notice)
        assertTrue(host.run(5_000) { row(list, noble) != null })
        // Two notices give the noble row a badge of 2, with the later notice as its last message.
        assertEquals("2", row(list, noble)!!.findViewById<TextView>(R.id.markTv).text.toString())
        assertEquals("Your Duke noble ends in 3 days", row(list, noble)!!.findViewById<TextView>(R.id.messageTv).text.toString())
        row(list, noble)!!.findViewById<View>(R.id.rootView).performClick()
        assertTrue(host.run(2_000) { host.top is com.live.voice_room.bussness.chat.view.activity.NobleMessageActivity })
        assertTrue(host.run(5_000) { host.visibleTexts().any { it.contains("Your Duke noble is open") } && host.visibleTexts().any { it.contains("Your Duke noble ends in 3 days") } })
        // the recharge notice's link opens the recharge screen
        val recharge = rows(host.top!!.findViewById(R.id.recyclerView)).map { it.findViewById<TextView>(R.id.contentTv) }.first { it.text.contains("ends in 3 days") }
        (recharge.text as android.text.Spanned).let { it.getSpans(0, it.length, android.text.style.ClickableSpan::class.java).single().onClick(recharge) }
        // single() above requires exactly one clickable span in that text, and clicking it must
        // open the recharge screen.
        assertTrue(host.run(2_000) { host.top is com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity })
        host.top!!.finish()
        host.run(300)
        // the notices were read
        host.top!!.finish()
        // The first finish closed the recharge screen and the second the notice list; after both,
        // the conversation's unread count must be 0.
        host.run(500)
        // The value stays -1 if the callback never runs, so the assertion also fails when the
        // lookup does not report back before the call returns.
        var unread = -1
        // The conversation id is c2c_ followed by the sender's id.
        V2TIMManager.getConversationManager().getConversation("c2c_noble_admin", object : V2TIMValueCallback<com.tencent.imsdk.v2.V2TIMConversation> {
            override fun onSuccess(t: com.tencent.imsdk.v2.V2TIMConversation) { unread = t.unreadCount }
            override fun onError(code: Int, desc: String?) {}
        })
        assertEquals(0, unread)
    }

    /** Taps the link span of [view]'s text that starts with [label]. */
    private fun tapSpan(view: TextView, label: String) {
        // [label] must be present in the text; the spans covering its first character are fetched
        // and the first of them is clicked.
        val text = view.text as android.text.Spanned
        val start = text.indexOf(label)
        text.getSpans(start, start + 1, android.text.style.ClickableSpan::class.java).first().onClick(view)
    }

    @Test
    fun officialNoticesAndARewardClaim() {
        val main = openChatTab()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        val official = host.app.getString(R.string.v_show_office)
        val card = com.alibaba.fastjson.JSONObject().fluentPut("title", "Weekend party").fluentPut("content", "Join the party on Saturday. ")
            .fluentPut("buttonText", "Details").fluentPut("linkUrl", "https://example.com/party")
        // Alice gets a notice carrying a card and a game reward of 50 dated today; the card's
        // content and button text are shown joined later on.
        host.server.state.sendNotice(alice, 600, com.alibaba.fastjson.JSONObject().fluentPut("mess", "Weekend party").fluentPut("officialNotive", card))
        val today = java.time.LocalDate.now().toString()
        host.server.state.sendGameReward(alice, 50, today)
        // the official item tells of the card
        assertTrue(host.run(5_000) { row(list, official)?.findViewById<TextView>(R.id.messageTv)?.text?.toString() == "Weekend party" })
        assertEquals("1", row(list, official)!!.findViewById<TextView>(R.id.markTv).text.toString())
        row(list, official)!!.findViewById<View>(R.id.rootView).performClick()
        assertTrue(host.run(2_000) { host.top is com.live.voice_room.bussness.chat.view.activity.VShowMessageActivity })
        val draw = host.app.getString(R.string.str_click_draw)
        // The content and buttonText appear as one text, and the reward notice ends with the
        // str_click_draw label.
        assertTrue(host.run(5_000) { host.visibleTexts().containsAll(listOf("Weekend party", "Join the party on Saturday. Details")) && host.visibleTexts().any { it.endsWith(draw) } })
        val notices = host.top!!.findViewById<RecyclerView>(R.id.recyclerView)
        val reward = rows(notices).map { it.findViewById<TextView>(R.id.contentTv) }.first { it.text.endsWith(draw) }
        val balance = bob.diamondBalance * 0 + alice.diamondBalance
        // claim: the balance grows; a second claim of the same day is told it was claimed
        for (expected in listOf(R.string.str_receive_success, R.string.str_received)) {
            // Each pass taps the draw link, confirms the dialog and waits for the toast. The first
            // pass must succeed and the second must report the reward as already received.
            tapSpan(reward, draw)
            assertTrue(host.run(2_000) { host.dialogs().isNotEmpty() })
            host.dialogs().last().findViewById<View>(R.id.tvConfirm).performClick()
            assertTrue(host.run(5_000) { ShadowToast.getTextOfLatestToast() == host.app.getString(expected) })
            host.run(500)
        }
        // Only the first claim pays, so over two claims the balance rises by exactly 50.
        assertEquals(balance + 50, alice.diamondBalance)
    }

    @Test
    fun chatSheetOverTheRoomAndDeleteThere() {
        befriend(bob)
        message(bob, "Hi Alice")
        message(dave, "Hello")
        // Carol's request is seeded so that the sheet's helper header can name her.
        alice.friendRequests += FriendRequest(carol().id, "I am Carol", System.currentTimeMillis())
        // Alice enters Bob's room from home; the bottom bar's message button shows the sheet
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        // RoomHost wraps the app host to enter Bob's room from home; the try/finally closes the
        // room even when an assertion fails.
        val live = com.live.voice_room.roominteraction.RoomHost(host)
        live.enterFromHome(alice, live.roomOf(bob))
        val room = host.top as androidx.fragment.app.FragmentActivity
        try {
            room.findViewById<View>(R.id.msgImg).performClick()
            // The message button must add the ChatTabDialog fragment under its tag before its view
            // is read.
            assertTrue(host.run(3_000) { room.supportFragmentManager.findFragmentByTag(com.live.voice_room.bussness.chat.view.dialog.ChatTabDialog.TAG) != null })
            host.run(1_000)
            val sheet = room.supportFragmentManager.findFragmentByTag(com.live.voice_room.bussness.chat.view.dialog.ChatTabDialog.TAG)!!.requireView()
            val list = sheet.findViewById<RecyclerView>(R.id.recyclerView)
            assertTrue(host.run(5_000) { row(list, "Bob") != null && row(list, "Dave") != null })
            // the helper header tells of Carol's request and opens the requests
            assertTrue(host.run(5_000) { list.findViewById<TextView>(R.id.userNameTv)?.text?.toString() == "Carol" })
            // a long list item's delete removes the conversation
            row(list, "Dave")!!.findViewById<View>(R.id.delBtn).performClick()
            // Deleting Dave in the sheet removes both his row and his IM history.
            assertTrue(host.run(2_000) { row(list, "Dave") == null })
            assertTrue(history(dave).isEmpty())
            // a tap opens the chat sheet, where a text goes to Bob
            row(list, "Bob")!!.findViewById<View>(R.id.rootView).performClick()
            assertTrue(host.run(3_000) { room.supportFragmentManager.findFragmentByTag(com.live.voice_room.bussness.chat.view.dialog.ChatDialog.TAG) != null })
            val chat = room.supportFragmentManager.findFragmentByTag(com.live.voice_room.bussness.chat.view.dialog.ChatDialog.TAG)!!.requireView()
            assertTrue(host.run(5_000) { host.visibleTexts().contains("Hi Alice") })
            // Bob may be written to once the server said so
            val dialog = room.supportFragmentManager.findFragmentByTag(com.live.voice_room.bussness.chat.view.dialog.ChatDialog.TAG) as com.live.voice_room.bussness.chat.view.dialog.ChatDialog
            // Waits until the chat fragment's presenter reports the enable state as true, so the
            // send below comes after the server's answer.
            assertTrue(host.run(5_000) { dialog.chatFragment?.getPresenter()?.getEnableState()?.state == true })
            chat.findViewById<EditText>(R.id.mEtInput).setText("Hi from the room")
            live.unguard()
            chat.findViewById<View>(R.id.sendBtn).performClick()
            assertTrue(host.run(3_000) { history(bob).firstOrNull()?.textElem?.text == "Hi from the room" })
            // the sheet's menu deletes the friend
            friendMenu(chat.findViewById(R.id.titleBar), 1)
            // Index 1 of the sheet's friend menu deletes Bob, which shows in the server's friend
            // set.
            assertTrue(host.run(5_000) { bob.id !in alice.friends })
        } finally {
            live.closeRoom()
        }
    }

    /**
     * Finds Carol among the server users by nickname; first throws if there is none.
     */
    private fun carol(): User = host.server.state.users.values.first { it.nickname == "Carol" }

    /** Calls the backend's [path] as [user] (another user's action in the square). */
    private fun callAs(user: User, path: String, vararg params: Pair<String, Any>): com.alibaba.fastjson.JSONObject {
        // The request goes to the server's base URL plus [path] as a POST, with the user's login
        // token in the token header; the body is written before the response is read.
        val conn = java.net.URL(host.server.baseUrl + path).openConnection() as java.net.HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("token", host.server.state.login(user).getString("token"))
        // Params are form-encoded as key=value pairs joined by &, with values URL-encoded in
        // UTF-8; e.g. id to 7 and action to 1 give id=7&action=1.
        conn.outputStream.use { out -> out.write(params.joinToString("&") { (k, v) -> k + "=" + java.net.URLEncoder.encode(v.toString(), "UTF-8") }.toByteArray()) }
        // The whole response body is read and parsed as JSON; an error HTTP status makes
        // getInputStream throw, which fails the test.
        return JSON.parseObject(conn.inputStream.use { it.readBytes().decodeToString() })
    }

    @Test
    fun squareNoticesOpenThePostAndTheComment() {
        // Takes Alice's post with the lowest id; the !! fails the test if she has no post.
        val post = server.SquareState.of(host.server.state).posts.values.filter { it.userId == alice.id }.minByOrNull { it.id }!!
        // Bob's balance is set to 1 000 before his reward of 100.
        bob.diamondBalance = 1_000
        // a like, a reward and a comment by others; Alice's own comment tells her nothing
        assertEquals(1, callAs(bob, "square/update", "id" to post.id, "action" to 1, "money" to 0).getIntValue("code"))
        assertEquals(1, callAs(bob, "square/update", "id" to post.id, "action" to 3, "money" to 100).getIntValue("code"))
        val comment = callAs(dave, "square/commentAdd", "squareId" to post.id, "content" to "Nice post", "type" to 1, "privacy" to 2)
        // Alice's own comment must not add to her notices; the badge and last message below leave
        // it out.
        callAs(alice, "square/commentAdd", "squareId" to post.id, "content" to "Thanks", "type" to 1, "privacy" to 2)
        val main = openChatTab()
        val list = main.findViewById<RecyclerView>(R.id.recyclerView)
        val income = host.app.getString(R.string.income_message)
        assertTrue(host.run(5_000) { row(list, income) != null })
        // The income row's badge reads 2, and its last message is Dave's comment formatted with
        // square_comment_chat.
        assertEquals("2", row(list, income)!!.findViewById<TextView>(R.id.markTv).text.toString())
        assertEquals(host.app.getString(R.string.square_comment_chat, "Dave", "Nice post"), row(list, income)!!.findViewById<TextView>(R.id.messageTv).text.toString())
        row(list, income)!!.findViewById<View>(R.id.rootView).performClick()
        assertTrue(host.run(2_000) { host.top is com.live.voice_room.bussness.chat.view.activity.SquareMessageActivity })
        val rewardText = host.app.getString(R.string.square_reward_square, "Bob", "100")
        val commentText = host.app.getString(R.string.square_comment_square, "Dave", "Nice post")
        assertTrue(host.run(5_000) { host.visibleTexts().containsAll(listOf(rewardText, commentText)) })
        // a notice within 3 minutes of the one before shows no time of its own
        val notices = host.top!!.findViewById<RecyclerView>(R.id.recyclerView)
        // Of the first two rows, only the first one shows its time layout.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows(notices).map { it.findViewById<View>(R.id.timeLayout).visibility })
        // one coming in while the list is open is added at its end
        callAs(bob, "square/commentAdd", "squareId" to post.id, "content" to "Me too", "type" to 1, "privacy" to 2)
        assertTrue(host.run(5_000) { host.visibleTexts().contains(host.app.getString(R.string.square_comment_square, "Bob", "Me too")) })
        // a reward opens the post, a comment its thread
        rows(notices)[0].findViewById<View>(R.id.rootView).performClick()
        // The reward row opens the post screen with the post's id in key_id.
        assertTrue(host.run(2_000) { host.top is com.live.voice_room.bussness.square.ui.activity.SquareDynamicNewActivity })
        assertEquals(post.id, host.top!!.intent.getLongExtra("key_id", 0))
        assertTrue(host.run(5_000) { host.visibleTexts().any { it.contains(post.content) } })
        host.top!!.finish()
        host.run(500)
        rows(notices)[1].findViewById<View>(R.id.rootView).performClick()
        assertTrue(host.run(2_000) { host.top is com.live.voice_room.bussness.square.ui.activity.SquareCommentDetailActivity })
        // The comment row opens the thread, with parentTextId set to the id that commentAdd
        // returned under obj.
        assertEquals(comment.getJSONObject("obj").getLongValue("id"), host.top!!.intent.getLongExtra("parentTextId", 0))
        assertTrue(host.run(5_000) { host.visibleTexts().contains("Nice post") })
    }
}

/** Empties the IM stand-in, whose state lives in statics across tests. */
object ImState {
    /**
     * Clears the IM manager's static conversations and profiles maps and its loginUser, then the
     * friendship manager's friends map, all through reflection on private fields. A field that
     * doesn't exist under these names makes getDeclaredField throw NoSuchFieldException.
     */
    fun clear() {
        val manager = V2TIMManager::class.java
        for (name in listOf("conversations", "profiles")) {
            (manager.getDeclaredField(name).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
        manager.getDeclaredField("loginUser").apply { isAccessible = true }.set(null, null)
        val friendship = V2TIMManager.getFriendshipManager()
        (friendship.javaClass.getDeclaredField("friends").apply { isAccessible = true }.get(friendship) as MutableMap<*, *>).clear()
    }

    /** The IM profile of [id], as the backend imports it. */
    @Suppress("UNCHECKED_CAST")
    fun profile(id: String, nickname: String) {
        // Writes into the same static profiles map that clear empties; the nickname goes through
        // its setter, while userID is written by reflection.
        val profiles = V2TIMManager::class.java.getDeclaredField("profiles").apply { isAccessible = true }.get(null) as MutableMap<String, V2TIMUserFullInfo>
        profiles[id] = V2TIMUserFullInfo().apply { setNickname(nickname) }.also {
            it.javaClass.getDeclaredField("userID").apply { isAccessible = true }.set(it, id)
        }
    }
}
