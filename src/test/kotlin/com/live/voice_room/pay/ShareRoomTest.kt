/*
 * Checks a live room's share sheet: copying the room link to the clipboard and sending the room to
 * friends as IM custom messages. The first test builds friendships on the server state, signs in
 * to the IM SDK and fills LiveRoomManager by hand. The second reaches a room by tapping the home
 * list. tapItem calls the BRVAH item click listener after a layout pass, and history reads back
 * what the IM SDK holds per user. tearDown clears the live-room singletons before closing the
 * host, because they outlive each test instance.
 */
package com.live.voice_room.pay

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.chat.data.bean.FriendBean
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.share.dialog.ShareMobDialog
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.start.AppHost
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMValueCallback
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Sharing a live room: its link, and to friends by IM through the IM stand-in. */
@RunWith(RobolectricTestRunner::class)
class ShareRoomTest {

    /**
     * Each test gets its own host, which tearDown closes last.
     */
    private val host = AppHost()

    @After
    fun tearDown() {
        // These getInstance() singletons keep room state between tests. The room manager is
        // destroyed and its roomInfo and roomId cleared, the voice linker is released and the
        // handover list is emptied.
        LiveRoomManager.getInstance().onDestroy()
        com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager.getInstance().release()
        com.live.voice_room.bussness.live.manager.LiveSwitchManager.getInstance().handoverList.clear()
        LiveRoomManager.getInstance().roomInfo = null
        LiveRoomManager.getInstance().roomId = 0
        host.close()
    }

    /** A tap on row [position] as BRVAH hands it to the item click listener (its own needs RecyclerView 1.2). */
    private fun tapItem(rv: RecyclerView, position: Int) {
        // Layout at 1080 px wide gives the row a view holder. The listener's !! fails if the
        // adapter has no listener set.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        val adapter = rv.adapter as BaseQuickAdapter<*, *>
        adapter.getOnItemClickListener()!!.onItemClick(adapter, rv.findViewHolderForAdapterPosition(position)!!.itemView, position)
        // Runs 1.1 s so whatever the tap starts can land before the caller checks it.
        host.run(1_100)
    }

    private fun history(userId: Long): List<String> {
        // Stays empty if onError fires. Because it is read right after the call, a non-empty
        // result needs the callback to run before the call returns.
        var messages: List<V2TIMMessage> = emptyList()
        // Asks for up to 20 C2C messages with the user, whose id is passed as a string.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList(userId.toString(), 20, null, object : V2TIMValueCallback<List<V2TIMMessage>> {
            override fun onSuccess(t: List<V2TIMMessage>) { messages = t }
            override fun onError(code: Int, desc: String?) {}
        })
        // Each message must carry a custom element. Its bytes are decoded as UTF-8 so the test can
        // search the JSON text.
        return messages.map { String(it.customElem.data, Charsets.UTF_8) }
    }

    @Test
    fun shareTheRoomLinkAndToTwoFriends() {
        AppHost.resetClickGuard()
        UserPrivatePermissionDialog.markFirstUseDone()
        val state = host.server.state
        val bob = state.userByPhone(13800000002)!!
        val alice = state.userByPhone(13800000001)!!
        val dave = state.users.values.first { it.nickname == "Dave" }
        // Friendship is added in both directions. The friend list later expects exactly these 2
        // rows.
        listOf(alice, dave).forEach { bob.friends += it.id; it.friends += bob.id }
        UserSession.saveUserInfo(state.login(bob).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        host.launch(host.launcherIntent())
        assertTrue(host.run(60_000) { host.top is MainActivity })
        // Signs the IM SDK in as bob's id, so the messages sent later come from him.
        V2TIMManager.getInstance().login(bob.id.toString(), "sig", null)
        // Bob is in Alice's room
        val room = state.rooms.values.first { it.ownerId == alice.id }
        // roomId and roomInfo are set directly, so the sheet sees bob in Alice's room without the
        // live screen being open.
        LiveRoomManager.getInstance().roomId = room.id
        LiveRoomManager.getInstance().roomInfo = LiveRoomInfo().apply {
            roomId = room.id; roomName = room.title
            liveUserInfo = LiveAnchorInfo().apply { userId = alice.id; nickname = alice.nickname }
        }
        val main = host.top as MainActivity

        // the link is copied once the backend has answered it
        ShareMobDialog.show(main)
        // Waits for the sheet to be resumed, not only added, before taking it with single().
        assertTrue(host.run(3_000) { main.supportFragmentManager.fragments.any { it is ShareMobDialog && it.isResumed } })
        var sheet = main.supportFragmentManager.fragments.filterIsInstance<ShareMobDialog>().single()
        host.run(1_000)
        // the ways to share are on the sheet, with their words
        val ways = sheet.requireView().findViewById<RecyclerView>(R.id.rvShare)
        // Every share way must lie within the screen.
        assertTrue((0 until ways.childCount).all { host.onScreen(ways.getChildAt(it)) })
        assertTrue(host.visibleTexts().containsAll(listOf(main.getString(R.string.share_cope_link), main.getString(R.string.share_friend))))
        // Row 0 copies the link and row 1 opens the friend list, the order the second test checks.
        tapItem(sheet.requireView().findViewById(R.id.rvShare), 0)
        assertEquals(main.getString(R.string.copied), ShadowToast.getTextOfLatestToast())
        val clip = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // For example share/room/<room id>?from=<bob's id>. The clip itself is the failure
        // message.
        assertTrue(clip, clip.contains("share/room/${room.id}?from=${bob.id}"))

        // to friends by IM; each row is marked shared, a shared row is not sent again
        ShareMobDialog.show(main)
        assertTrue(host.run(3_000) { main.supportFragmentManager.fragments.any { it is ShareMobDialog && it.isResumed } })
        // The sheet is fetched again because a new instance is shown.
        sheet = main.supportFragmentManager.fragments.filterIsInstance<ShareMobDialog>().single()
        tapItem(sheet.requireView().findViewById(R.id.rvShare), 1)
        // The friend list is a Dialog, found as the one whose window holds refreshLayout.
        assertTrue(host.run(3_000) { host.dialogs().any { it.window!!.decorView.findViewById<View>(R.id.refreshLayout) != null } })
        val list = host.dialogs().last().window!!.decorView.findViewById<HRefreshRecyclerLayout>(R.id.refreshLayout)
        assertTrue(host.run(5_000) { list.adapter.data.size == 2 })
        // the friend search says what to type; the list keeps within the window
        val friendSearch = host.dialogs().last().window!!.decorView.findViewById<android.widget.EditText>(R.id.searchEt)
        assertEquals(main.getString(R.string.friend_input_hint), friendSearch.hint.toString())
        assertTrue(host.onScreen(friendSearch) && host.onScreen(list))
        // Row 0 is tapped twice. Since each history below must hold exactly one message, the
        // repeat tap sends nothing.
        tapItem(list.recyclerView, 0)
        tapItem(list.recyclerView, 1)
        tapItem(list.recyclerView, 0)
        assertEquals(listOf(true, true), list.adapter.data.map { (it as FriendBean).isShare })
        listOf(alice, dave).forEach { friend ->
            val sent = history(friend.id)
            assertEquals(1, sent.size)
            // Each message must carry the custom type and the enterRoom link with this room's id.
            assertTrue(sent[0], sent[0].contains("\"c_type\":1001") && sent[0].contains("hihi:enterRoom=${room.id}"))
        }
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareTheRoomFromTheBottomBar() {
        AppHost.resetClickGuard()
        // Grants RECORD_AUDIO and CAMERA to the app before the room is entered.
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        val state = host.server.state
        val bob = state.userByPhone(13800000002)!!
        UserSession.saveUserInfo(state.login(bob).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        // Bob enters the first room of the home list
        val main = host.launch(android.content.Intent(host.app, MainActivity::class.java)) as MainActivity
        val rooms = main.findViewById<RecyclerView>(R.id.mRoomRv)
        // Waits for at least one room, then 200 ms so row 0 is bound before its rootView is
        // clicked.
        assertTrue(host.run(10_000) { (rooms.adapter?.itemCount ?: 0) > 0 })
        host.run(200)
        rooms.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rootView).performClick()
        // Needs both the live screen on top and the manager reporting a live room. roomId is then
        // read from the manager.
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && LiveRoomManager.getInstance().isLiveRoom })
        val live = host.top as LiveNewActivity
        val roomId = LiveRoomManager.getInstance().roomId

        // the bottom bar's share button opens the sheet: copy the link, or share to friends
        host.run(1_000)
        // The preceding 1 s run lets the room's screen settle before the share button is clicked.
        live.findViewById<View>(R.id.userShareBtn).performClick()
        assertTrue(host.run(3_000) { live.supportFragmentManager.fragments.any { it is ShareMobDialog && it.isResumed } })
        val sheet = live.supportFragmentManager.fragments.filterIsInstance<ShareMobDialog>().single()
        val rv = sheet.requireView().findViewById<RecyclerView>(R.id.rvShare)
        // The adapter's data must be exactly copy link then share to friends, in that order.
        val items = (rv.adapter as BaseQuickAdapter<*, *>).data.map { (it as ShareMobDialog.SharePlatformItem).itemText }
        assertEquals(listOf(live.getString(R.string.share_cope_link), live.getString(R.string.share_friend)), items)
        host.run(1_000)
        tapItem(rv, 0)
        assertEquals(live.getString(R.string.copied), ShadowToast.getTextOfLatestToast())
        val clip = (live.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        // Here the clip must also include the /files/ segment before share/room.
        assertTrue(clip, clip.contains("/files/share/room/$roomId?from=${bob.id}"))
    }
}
