package com.live.voice_room.roominteraction

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.features.packet.RedKtView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.activity.LiveOnlineNewActivity
import com.live.voice_room.bussness.live.view.dialog.gift.GiftBalanceEnoughDialog
import com.live.voice_room.bussness.live.view.dialog.gift.GiftItemView
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.live.view.dialog.gift.PacketItemView
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import joke.AnimManager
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
import server.GiftState
import server.LiveRoutes
import server.Room
import server.User
import kotlin.math.abs

/** The room's gift panel opened from the bottom bar of a room entered from home. */
@RunWith(RobolectricTestRunner::class)
class GiftPanelTest {

    private val host = AppHost()
    private val gifts get() = GiftState.of(host.server.state)

    @Before
    fun setUp() {
        shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        LiveRoomManager.getInstance().onDestroy()
        com.live.voice_room.bussness.live.manager.LiveSwitchManager.getInstance().handoverList.clear()
        LiveVoiceLinkerManager.getInstance().release()
        AnimManager.instance.clear()
        GiftBalanceEnoughDialog.setShowDialog(false)
        host.close()
        AppHost.resetClickGuard()
    }

    private fun user(name: String): User = host.server.state.users.values.first { it.nickname == name }

    /** Bob signs in, two other users sit on seats 1 and 2 of every room, and Bob enters the home list's first room. */
    private fun enterRoom(): Room {
        val bob = user("Bob")
        UserSession.saveUserInfo(host.server.state.login(bob).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        host.server.state.rooms.values.forEach { room ->
            val others = host.server.state.users.values.filter { it.id != room.ownerId && it.id != bob.id }.sortedBy { it.id }
            LiveRoutes.of(host.server.state).live(room).seats.apply { put(1, others[0].id); put(2, others[1].id) }
            room.members += listOf(room.ownerId, others[0].id, others[1].id)
        }
        val main = host.launch(Intent(host.app, MainActivity::class.java)) as MainActivity
        val rv = main.findViewById<RecyclerView>(R.id.mRoomRv)
        assertTrue(host.run(10_000) { (rv.adapter?.itemCount ?: 0) > 0 })
        host.run(200)
        host.tap(rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.rootView))
        assertTrue(host.run(10_000) { host.top is LiveNewActivity && LiveVoiceLinkerManager.getInstance().linerList.size == 2 })
        return host.server.state.rooms[LiveRoomManager.getInstance().roomId]!!
    }

    private inline fun <reified T : View> find(root: View): T? = findOf(T::class.java, root)

    /** A finger's tap (a touch at its centre) that the app's double-tap guard lets through. */
    private fun tap(view: View) {
        AppHost.resetClickGuard()
        host.tap(view)
        host.run(300)
    }

    private fun panel(): GiftNewDialog? = host.top?.let { find<GiftNewDialog>(it.window.decorView) }

    /** Opens the panel from the bottom bar and waits for its gifts and backpack. */
    private fun openPanel(): GiftNewDialog {
        tap(host.top!!.findViewById<View>(R.id.giftBtn))
        assertTrue(host.run(5_000) { panel() != null })
        val panel = panel()!!
        assertTrue(host.run(10_000) {
            (find<GiftItemView>(panel)?.getGiftAdapter()?.data?.size ?: 0) == 4 &&
                (find<PacketItemView>(panel)?.getPacketAdapter()?.data?.size ?: 0) > 0
        })
        return panel
    }

    /** Taps the panel's page title [title] ("Gifts", "Backpack", "Red packet"). */
    private fun page(panel: GiftNewDialog, title: String) {
        var titles: List<TextView> = emptyList()
        fun collect(v: View) { if (v is TextView) titles = titles + v else if (v is ViewGroup) (0 until v.childCount).forEach { collect(v.getChildAt(it)) } }
        collect(panel.findViewById(R.id.indicator))
        tap(titles.first { it.text.toString() == title })
        host.run(300)
    }

    /** Taps row [position] of [list] as its window lays it out. */
    private fun tapItem(list: RecyclerView, position: Int) {
        host.run(100)
        tap(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }

    @Test
    fun sendToOneSeatToAllSeatsTooLittleBalanceAndFromTheBackpack() {
        val room = enterRoom()
        val bob = user("Bob")
        // the room's gift animation layer is in place
        assertTrue(find<com.live.voice_room.bussness.live.view.widget.GiftAnimationView>(host.top!!.window.decorView) != null)
        val panel = openPanel()
        // the first open shows the tip by the mystery man switch, saying what the switch does
        val tip = shadowOf(host.app).latestPopupWindow
        assertTrue(tip.isShowing && host.texts(tip.contentView).contains(host.app.getString(R.string.live3_mystery_tip)))
        // it lies in the window next to the switch (above it: no room below), once the panel stands in its place
        val switch = panel.findViewById<View>(R.id.iv_hide_person)
        val at = IntArray(2).also { switch.getLocationOnScreen(it) }
        val place = tip.contentView.rootView.layoutParams as WindowManager.LayoutParams
        val window = host.top!!.window.decorView
        assertTrue("tip at ${place.x},${place.y} ${tip.width}x${tip.height}, switch at ${at.toList()} ${switch.width}x${switch.height}",
            place.x >= 0 && place.y >= 0 && place.x + tip.width <= window.width && place.y + tip.height <= window.height &&
                minOf(abs(place.y - at[1] - switch.height), abs(place.y + tip.height - at[1])) <= 10 &&
                place.x < at[0] + switch.width && place.x + tip.width > at[0])
        tip.dismiss()
        val diamonds = panel.findViewById<TextView>(R.id.tv_diamond)
        // the first gift (a rose, 1 diamond) goes to the anchor, the recipient the panel starts with
        tap(panel.findViewById<View>(R.id.tv_give))
        assertTrue(host.run(10_000) { diamonds.text.toString() == "499" })
        assertEquals(499L, bob.diamondBalance)
        assertEquals(listOf(room.ownerId), gifts.sent.map { it.toId })

        // all seats: the anchor and both seated users get one each, and the icon flies to the seats
        tap(panel.findViewById<View>(R.id.tv_all_mic))
        tap(panel.findViewById<View>(R.id.tv_give))
        assertTrue(host.run(10_000) { diamonds.text.toString() == "496" })
        assertEquals(496L, bob.diamondBalance)
        val seated = LiveRoutes.of(host.server.state).live(room).seats.values.toSet()
        assertEquals(setOf(room.ownerId) + seated, gifts.sent.drop(1).map { it.toId }.toSet())
        assertTrue(gifts.sent.drop(1).all { it.wholeWheat })
        assertEquals(listOf(LiveVoiceLinkerManager.getInstance().currLinkerUserIds), AnimManager.instance.pending.map { it.receiverIds })

        // a rocket (10000) is more than Bob has: the recharge prompt, and nothing is sent
        tapItem(find<GiftItemView>(panel)!!.getRecycleView()!!, 3)
        tap(panel.findViewById<View>(R.id.tv_give))
        assertTrue(host.run(5_000) { GiftBalanceEnoughDialog.isShowing() })
        val recharge = host.dialogs().mapNotNull { it.findViewById<TextView>(R.id.goRechargeTv) }.first()
        assertTrue(recharge.text.toString() == host.app.getString(R.string.top_up) && host.onScreen(recharge))
        assertEquals(496L, bob.diamondBalance)
        assertEquals(4, gifts.sent.size)

        // the backpack: roses go to the three recipients, the count falls on the server and in the grid
        page(panel, "Backpack")
        val pack = find<PacketItemView>(panel)!!
        assertEquals(10, pack.getPacketAdapter()!!.data[0].giftQuantity)
        tap(panel.findViewById<View>(R.id.tv_give))
        assertTrue(host.run(10_000) { gifts.sent.size == 7 })
        assertEquals(7, gifts.packOf(bob.id).first { it.gift.id == 1 }.quantity)
        assertEquals(7, pack.getPacketAdapter()!!.data[0].giftQuantity)
        assertEquals(496L, bob.diamondBalance)

        // the count list shows every count inside its popup; a touch on 10 picks it
        tap(panel.findViewById<View>(R.id.tv_number))
        val counts = shadowOf(host.app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.recyclerView_gift_num)
        host.run(100)
        val rows = (0 until counts.adapter!!.itemCount).map { counts.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("8888", "3344", "1314", "520", "188", "66", "10", "1"), rows.map { it.findViewById<TextView>(R.id.tv_num).text.toString() })
        assertTrue(rows.all { host.onScreen(it) })
        tap(rows[6])
        assertEquals("10", panel.findViewById<TextView>(R.id.tv_number).text.toString())
    }

    @Test
    fun pickTheRecipientFromTheFullListAndOpenTheRedPacket() {
        val room = enterRoom()
        val panel = openPanel()
        // the packet card of the backpack page opens the packet view, which needs someone picked first (the code's check)
        page(panel, "Backpack")
        val pack = find<PacketItemView>(panel)!!
        val packet = pack.getPacketAdapter()!!.data.indexOfFirst { it.actionType == 1 }
        tapItem(pack.getRecycleView(), packet)
        tap(panel.findViewById<View>(R.id.tv_give_packet))
        assertTrue(host.run(3_000) { ShadowToast.getTextOfLatestToast() == host.app.getString(R.string.give_packet_to) })

        // the red packet page's receiver opens the full list of the room's people; the pick comes back to the panel
        page(panel, "Red packet")
        tap(panel.findViewById<View>(R.id.tv_red_name))
        assertTrue(host.run(5_000) { host.top is LiveOnlineNewActivity })
        val list = host.top!!.findViewById<HRefreshRecyclerLayout>(R.id.recyclerLayout)
        assertTrue(host.run(10_000) { list.adapter.data.isNotEmpty() })
        val anchor = host.server.state.users[room.ownerId]!!
        val people = list.adapter.data.map { (it as com.live.voice_room.bussness.live.data.bean.LivePersonList.LivePerson).userId }
        // Bob, who picks, is in the room but not offered
        assertTrue(user("Bob").id in room.members && user("Bob").id !in people)
        tapItem(list.recyclerView, people.indexOf(anchor.id))
        assertTrue(host.run(5_000) { host.top is LiveNewActivity })
        assertEquals(anchor.id, panel.redPacketUrlId)
        assertEquals(anchor.nickname, panel.findViewById<TextView>(R.id.tv_red_name).text.toString())

        // the packet area opens with the gift packet view, listing the backpack's gifts
        tap(panel.findViewById<View>(R.id.tv_give_packet))
        assertTrue(host.run(5_000) { find<RedKtView>(panel) != null && panel.findViewById<View>(R.id.hc_packet).isShown })
        val packetList = find<RedKtView>(panel)!!.findViewById<RecyclerView>(R.id.rv_package)
        assertTrue(host.run(10_000) { (packetList.adapter?.itemCount ?: 0) == 2 })
    }
}
