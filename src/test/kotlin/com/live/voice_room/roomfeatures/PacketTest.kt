package com.live.voice_room.roomfeatures

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.data.imresult.PacketNotice
import com.live.voice_room.bussness.live.features.packet.BlueKtView
import com.live.voice_room.bussness.live.features.packet.RedKtView
import com.live.voice_room.bussness.live.features.packet.dialog.PacketRechargeTipDialog
import com.live.voice_room.bussness.live.features.packet.view.PacketWheelView
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.activity.LiveOnlineNewActivity
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.live.view.widget.tab.LiveTabMain
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.roominteraction.RoomHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.GiftState
import server.User
import server.anchor
import server.roomFeatures

/**
 * Bob sends red packets from the room's gift panel, its red packet page: a gift packet to
 * Carol and a diamond packet to Dave; each reaches the room's public screen and packet wheel, where
 * Dave and Carol grab theirs until none is left. Carol, with no diamonds, and Dave, short of the
 * fee, are sent to recharge.
 */
@RunWith(RobolectricTestRunner::class)
class PacketTest {

    private val h = RoomSheetHost()
    private val live = RoomHost(h.host)

    @After
    fun tearDown() {
        live.closeRoom()
        h.close()
    }

    private fun panel(): GiftNewDialog? = h.all(h.host.top!!.window.decorView, GiftNewDialog::class.java).firstOrNull()?.takeIf { it.isShown }

    /** Taps row [position] of [list] (or its [child]) as the window lays it out. */
    private fun tapRow(list: RecyclerView, position: Int, child: Int = 0) {
        val row = h.rows(list)[position]
        h.tap(if (child != 0) row.findViewById(child) else row)
    }

    /** The gift panel's red packet page: [to], picked from the room's list, and the packet [choice]; the packet view it opens. */
    private fun <T : View> openPacket(to: User, choice: Int, type: Class<T>): T {
        h.tap(h.host.top!!.findViewById<View>(R.id.giftBtn))
        assertTrue(h.host.run(10_000) { panel() != null })
        val panel = panel()!!
        h.tap(h.all(panel.findViewById(R.id.indicator), TextView::class.java).first { it.text.toString() == "Red packet" })
        h.tap(panel.findViewById(R.id.tv_red_name))
        assertTrue(h.host.run(5_000) { h.host.top is LiveOnlineNewActivity })
        val people = h.host.top!!.findViewById<HRefreshRecyclerLayout>(R.id.recyclerLayout)
        assertTrue(h.host.run(10_000) { people.adapter.data.isNotEmpty() })
        tapRow(people.recyclerView, people.adapter.data.indexOfFirst { (it as LivePersonList.LivePerson).userId == to.id })
        assertTrue(h.host.run(5_000) { h.host.top is LiveNewActivity })
        assertEquals(to.nickname, panel.findViewById<TextView>(R.id.tv_red_name).text.toString())
        h.tap(panel.findViewById(choice))
        h.tap(panel.findViewById(R.id.tv_give_packet))
        assertTrue(h.host.run(5_000) { h.all(panel, type).isNotEmpty() })
        return h.all(panel, type).first()
    }

    @Test
    fun packetsReachTheRoomAndAreGrabbedFromItsWheel() {
        shadowOf(h.host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val (alice, bob, carol, dave) = listOf("Alice", "Bob", "Carol", "Dave").map { h.user(it) }
        carol.banned = false // the seeded Carol is banned
        val room = live.roomOf(alice)
        room.members += listOf(alice.id, carol.id, dave.id)
        GiftState.of(h.state).packOf(bob.id).first { it.gift.name == "Heart" }.quantity = 5
        live.enterFromHome(bob, room)
        // a gift packet of 5 Hearts for Carol, once a gift is chosen
        val red = openPacket(carol, R.id.tv_gift_packet, RedKtView::class.java)
        val gifts = red.findViewById<RecyclerView>(R.id.rv_package)
        assertTrue(h.host.run(10_000) { (gifts.adapter?.itemCount ?: 0) == 2 })
        h.tap(red.findViewById(R.id.tv_send))
        assertEquals("Please choose a gift", ShadowToast.getTextOfLatestToast())
        repeat(5) { tapRow(gifts, 1, R.id.fl_live_gift2) }
        h.tap(red.findViewById(R.id.tv_send))
        assertTrue(h.host.run(5_000) { h.state.roomFeatures.packets.size == 1 && panel() == null })
        // a diamond packet for Dave: none of 0; 300 (three +100) and its fee of 15, shown with its label
        val blue = openPacket(dave, R.id.tv_diamond_packet, BlueKtView::class.java)
        h.tap(blue.findViewById(R.id.tv_send))
        assertEquals("Please choose a diamond amount", ShadowToast.getTextOfLatestToast())
        repeat(3) { h.tap(blue.findViewById(R.id.fl_live_gift2)) }
        val fee = listOf(R.id.tv_value2, R.id.tv_packet_fee_title, R.id.tv_xx_cost).map { blue.findViewById<TextView>(it) }
        assertTrue(fee.all { it.isShown })
        assertEquals(listOf("300", "Fee", "15"), fee.map { it.text.toString() })
        h.tap(blue.findViewById(R.id.tv_send))
        assertTrue(h.host.run(5_000) { h.state.roomFeatures.packets.size == 2 && panel() == null })
        assertEquals(listOf(Triple(1, 50L, setOf(carol.id)), Triple(2, 300L, setOf(dave.id))), h.state.roomFeatures.packets.map { Triple(it.type, it.amount, it.receivers) })
        assertEquals(0, GiftState.of(h.state).packOf(bob.id).first { it.gift.name == "Heart" }.quantity)
        assertEquals(500L - 315, bob.diamondBalance)

        // the room's messages: two packet rows on the public screen, two packets on the wheel
        val screen = h.host.top!!.findViewById<LiveTabMain>(R.id.liveTabMain).getScreenView()!!
        assertTrue(h.host.run(3_000) { screen.adapter.data.filterIsInstance<PacketNotice>().size == 2 })
        val texts = h.rows(screen.findViewById(R.id.rv)).mapNotNull { it.findViewById<TextView>(R.id.commentTv)?.text?.toString() }
        assertEquals(listOf("*Bob sent Carol a red packet", "*Bob sent Dave a red packet"), texts.filter { it.endsWith("red packet") })
        val wheel = h.host.top!!.findViewById<PacketWheelView>(R.id.packetWheelView)
        assertEquals(View.VISIBLE, wheel.visibility)
        assertEquals("2", wheel.findViewById<TextView>(R.id.tvPacketNum).text.toString())
        val grab = { h.tap(h.rows(h.all(wheel, RecyclerView::class.java).first()).first()) }

        // Dave, in the same room, grabs his diamonds; a second tap finds none left for him
        h.signIn(dave)
        grab()
        assertTrue(h.host.run(5_000) { dave.diamondBalance == 300L && wheel.findViewById<TextView>(R.id.tvPacketNum).text.toString() == "1" })
        grab()
        assertTrue(h.host.run(5_000) { ShadowToast.getTextOfLatestToast() == "No packet left to open" })
        // Carol grabs hers: the room's packets are gone and the wheel with them
        h.signIn(carol)
        grab()
        assertTrue(h.host.run(5_000) { h.state.roomFeatures.packets[0].grabbed[carol.id] == 50L && wheel.visibility == View.GONE })
        assertEquals(listOf(0L, 0L), h.state.roomFeatures.packets.map { it.remaining })
        assertEquals(50L, h.state.anchor.incomes.filter { it.anchorId == carol.id && it.describe == "Red packet" }.sumOf { it.diamonds })

        // Carol, with no diamonds, is told what a diamond packet needs, and reaches recharge from it
        val none = openPacket(dave, R.id.tv_diamond_packet, BlueKtView::class.java)
        val needs = listOf(R.id.tv_packet_to_remain, R.id.tv_packet_remain).map { none.findViewById<TextView>(it) }
        assertTrue(h.host.run(5_000) { needs.all { it.isShown } })
        assertEquals(listOf("A diamond packet needs at least", "100,  "), needs.map { it.text.toString() })
        h.tap(none.findViewById(R.id.tv_go_to_recharge))
        assertTrue(h.host.run(5_000) { h.host.top is RechargeMasonryNewActivity })
        h.host.top!!.finish()
        h.host.run(500)
        panel()!!.dismiss()
        // Dave, with the 300 he grabbed, can't pay a packet of 300 and its fee: the recharge tip says so and leads to recharge
        h.signIn(dave)
        val short = openPacket(carol, R.id.tv_diamond_packet, BlueKtView::class.java)
        repeat(3) { h.tap(short.findViewById(R.id.fl_live_gift2)) }
        h.tap(short.findViewById(R.id.tv_send))
        val tip = h.shown(PacketRechargeTipDialog::class.java)!!.findViewById<TextView>(R.id.tv_recharge)
        assertEquals("Not enough diamonds. Recharge now?", tip.text.toString())
        h.tap(tip)
        assertTrue(h.host.run(5_000) { h.host.top is RechargeMasonryNewActivity && h.shown(PacketRechargeTipDialog::class.java) == null })
        assertEquals(2, h.state.roomFeatures.packets.size)
    }
}
