package com.live.voice_room.bussness.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.fragment.UserMainNewFragment
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.activity.SearchActivity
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
import server.Gift
import server.ProfileState
import server.User

/**
 * Another user's profile and one's own (texts, levels, gift wall), its follow and
 * chat buttons, its live button, and the gift wall's per-gift sender rank.
 */
@RunWith(RobolectricTestRunner::class)
class ProfilePageTest {

    private val host = AppHost()
    private val state = host.server.state
    private val alice: User = state.userByPhone(13800000001)!!
    private val bob: User = state.userByPhone(13800000002)!!

    @After
    fun tearDown() {
        LiveRoomManager.getInstance().onDestroy()
        com.live.voice_room.bussness.live.manager.LiveSwitchManager.getInstance().handoverList.clear()
        LiveVoiceLinkerManager.getInstance().release()
        host.close()
        AppHost.resetClickGuard()
    }

    private fun login(user: User) {
        UserSession.saveUserInfo(state.login(user).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    /** Bob opens the profile of [user], as a tap on a user does; answers it once it shows the nickname. */
    private fun open(user: User): Activity {
        login(bob)
        val page = host.launch(Intent(host.app, UserMainActivity::class.java).putExtra("id", user.id))
        assertTrue(host.run(5_000) { user.nickname in host.visibleTexts() })
        return page
    }

    private fun tap(view: View) {
        AppHost.resetClickGuard()
        host.tap(view)
    }

    @Test
    fun otherAndOwnProfile() {
        open(alice)
        // her signature, level medals and gift wall: two gifts got, one not yet
        assertTrue(host.visibleTexts().toString(), host.run(5_000) { host.visibleTexts().containsAll(listOf("Hello there", "Rose", "Rocket", "Castle")) })
        val texts = host.visibleTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf(host.app.getString(R.string.about_ta), "ID:${alice.id}", "lV.0", host.app.getString(R.string.addFriend))))

        // her own page is the main screen's last tab: "about me", no follow button; her head, ID,
        // diamonds, the tabs and the pages on the screen
        login(alice)
        val main = host.launch(Intent(host.app, MainActivity::class.java).putExtra("index", 3))
        assertTrue(host.run(5_000) { host.visibleTexts().containsAll(listOf("Alice", host.app.getString(R.string.about_me), "Hello there", "ID:${alice.id}", "1,000")) })
        assertFalse(main.findViewById<View>(R.id.layout_follow_status).isShown)
        val me = (main as MainActivity).supportFragmentManager.fragments.first { it is UserMainNewFragment }.requireView()
        listOf(R.id.iv_head, R.id.user_id, R.id.tv_diamond, R.id.indicator, R.id.personalSignText).forEach { id ->
            assertTrue(host.app.resources.getResourceEntryName(id), host.onScreen(me.findViewById(id)))
        }

        // a banned account's page is closed to others, with the banned toast
        val carol = state.users.values.first { it.nickname == "Carol" }
        login(bob)
        ShadowToast.reset()
        val banned = host.launch(Intent(host.app, UserMainActivity::class.java).putExtra("id", carol.id))
        assertTrue(host.run(5_000) { banned.isFinishing })
        // among the page's toasts (a list of the page may answer "No data" after it)
        assertTrue(ShadowToast.showedToast(host.app.getString(R.string.str_other_user_banned2)))
    }

    /** The nearest view with a click listener that holds the shown text [text] under [v]. */
    private fun tappable(v: View, text: String): View? = when {
        !v.isShown -> null
        v is TextView && v.text.toString() == text -> generateSequence(v as View) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }
        v is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { tappable(v.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun followAndChatFromAFriendsPageFoundBySearch() {
        bob.friends += alice.id
        alice.friends += bob.id
        login(alice)
        val main = host.launch(Intent(host.app, MainActivity::class.java))
        host.run(300)
        tap(main.findViewById(R.id.searchImg))
        assertTrue(host.run(2_000) { host.top is SearchActivity })
        val search = host.top as SearchActivity
        search.findViewById<EditText>(R.id.searchEditText).apply { setText("Bob") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertTrue(host.run(10_000) { tappable(search.window.decorView, "Bob") != null })
        tap(tappable(search.window.decorView, "Bob")!!)
        assertTrue(host.run(3_000) { host.top is UserMainActivity })
        val page = host.top!!
        val follow = page.findViewById<View>(R.id.layout_follow_button)
        assertTrue(host.run(5_000) { host.app.getString(R.string.sendMsg) in host.visibleTexts() && follow.isShown })

        // follow: the server's list gains Bob and the button goes
        tap(follow)
        assertTrue(host.run(3_000) { !follow.isShown })
        assertTrue(ProfileState.of(state).of(alice.id).follows.contains(bob.id))

        tap(page.findViewById(R.id.layout_chat_button))
        assertTrue(host.run(3_000) { host.top is ChatNewActivity })
        assertEquals(bob.id.toString(), host.top!!.intent.getStringExtra("chatId"))
        assertEquals("Bob", host.top!!.intent.getStringExtra("chatTitle"))
    }

    @Test
    fun liveButtonEntersTheRoomOrStartsOnesOwn() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val room = state.rooms.values.first { it.ownerId == alice.id }
        room.members += alice.id
        val page = open(alice)
        val live = page.findViewById<View>(R.id.ll_live)
        assertTrue(host.run(3_000) { live.isShown })
        tap(live)
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && LiveRoomManager.getInstance().isLiveRoom })
        assertEquals(room.id, LiveRoomManager.getInstance().roomId)
        assertFalse(LiveRoomManager.getInstance().isAnchor)
        host.top!!.finish()
        host.run(500)
        LiveRoomManager.getInstance().onDestroy()

        // on her own page the button starts her own room as its anchor
        login(alice)
        val own = host.launch(Intent(host.app, UserMainActivity::class.java).putExtra("id", alice.id))
        assertTrue(host.run(5_000) { "Hello there" in host.visibleTexts() && own.findViewById<View>(R.id.ll_live).isShown })
        tap(own.findViewById(R.id.ll_live))
        assertTrue(host.run(10_000) { host.top is LiveNewActivity })
        assertEquals(room.id, LiveRoomManager.getInstance().roomId)
        assertTrue(LiveRoomManager.getInstance().isAnchor)
    }


    /** The texts of [id] in the rows of the list [list], top to bottom. */
    private fun column(list: RecyclerView, id: Int): List<String> =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    /** The texts of [id] in the sender rows of the rank [list] (past its header and own row), as the list binds them. */
    private fun rankColumn(list: RecyclerView, id: Int): List<String> {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return (2 until adapter.itemCount).map { position ->
            val holder = adapter.createViewHolder(list, adapter.getItemViewType(position))
            adapter.bindViewHolder(holder, position)
            holder.itemView.findViewById<TextView>(id)?.text?.toString() ?: ""
        }
    }

    /** Taps the "rank" of gift [name] on the wall [wallId] of [page]. */
    private fun tapGift(page: Activity, wallId: Int, name: String) {
        val wall = page.findViewById<RecyclerView>(wallId)
        assertTrue(host.run(5_000) { name in column(wall, R.id.tv_gift_name) })
        val item = (0 until wall.childCount).map { wall.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_gift_name).text.toString() == name }
        tap(item.findViewById(R.id.fl_gift_rank))
    }

    @Test
    fun giftWallSenderRankAndGoSend() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val room = state.rooms.values.first { it.ownerId == alice.id }
        room.members += alice.id
        // Dave gave Alice a second rose: he leads Bob's one
        val dave = state.users.values.first { it.nickname == "Dave" }
        ProfileState.of(state).gifts += Gift(dave.id, alice.id, 10, System.currentTimeMillis())
        val page = open(alice)

        tapGift(page, R.id.haverGiftList, "Rose")
        assertTrue(host.run(3_000) { host.dialogs().isNotEmpty() })
        val dialog = host.dialogs().last()
        val ranks = dialog.findViewById<RecyclerView>(R.id.rv_rank)
        // the header and one's own row, then a row per sender
        assertTrue(host.run(5_000) { ranks.adapter!!.itemCount == 4 })
        assertEquals(listOf("Dave", "Bob"), rankColumn(ranks, R.id.tv_name))
        assertEquals(listOf("1", "2"), rankColumn(ranks, R.id.tv_rank))
        assertEquals(listOf("2 ", "1 "), rankColumn(ranks, R.id.tv_number))
        // Bob's own place: second, one rose given
        assertEquals("2", dialog.findViewById<TextView>(R.id.tv_my_rank).text.toString())
        assertEquals("1 ", dialog.findViewById<TextView>(R.id.tv_my_number).text.toString())
        assertEquals("10 diamonds", dialog.findViewById<TextView>(R.id.tv_gift_diamond).text.toString())
        // the help covers the list until a tap on it
        val help = dialog.findViewById<View>(R.id.fl_help)
        tap(dialog.findViewById(R.id.tv_help))
        assertTrue(host.onScreen(help))
        tap(help)
        assertFalse(help.isShown)

        // "go send" enters the room Alice is in
        tap(dialog.findViewById(R.id.tv_send))
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && LiveRoomManager.getInstance().isLiveRoom })
        assertEquals(room.id, LiveRoomManager.getInstance().roomId)
        assertTrue(host.dialogs().none { it.findViewById<View>(R.id.rv_rank) != null })
    }

    @Test
    fun giftWithNoSendersAndTooFewDiamonds() {
        val page = open(alice)
        // nobody gave Alice a castle: the empty row, Bob not ranked; at 1000 diamonds Bob's 500 can't send it
        tapGift(page, R.id.noHaverGiftList, "Castle")
        assertTrue(host.run(3_000) { host.dialogs().isNotEmpty() })
        val dialog = host.dialogs().last()
        val myRank = dialog.findViewById<TextView>(R.id.tv_my_rank)
        assertTrue(host.run(5_000) { myRank.text.toString() == host.app.getString(R.string.gift_rank_no) })
        val ranks = dialog.findViewById<RecyclerView>(R.id.rv_rank)
        assertEquals(3, ranks.adapter!!.itemCount)
        assertEquals(emptyList<String>(), rankColumn(ranks, R.id.tv_name).filter { it.isNotEmpty() })
        assertTrue(host.run(3_000) { dialog.findViewById<View>(R.id.tv_send).visibility == View.GONE })
        // the sheet's close
        tap(dialog.findViewById(R.id.iv_back))
        assertTrue(host.run(2_000) { host.dialogs().isEmpty() })
    }
}
