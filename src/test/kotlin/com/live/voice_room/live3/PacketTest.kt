package com.live.voice_room.live3

import android.Manifest
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.data.bean.LivePersonList
import com.live.voice_room.bussness.live.features.packet.RedKtView
import com.live.voice_room.bussness.live.features.packet.view.PacketWheelView
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.activity.LiveOnlineNewActivity
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.live.view.dialog.gift.PacketItemView
import com.live.voice_room.live2.Live2Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.GiftState
import server.live3

/** L28: Bob sends a gift packet to the anchor from the room's gift panel; she grabs it; nothing is left to grab after. */
@RunWith(RobolectricTestRunner::class)
class PacketTest {

    private val h = Live3Host()
    private val live = Live2Host(h.host)

    @After
    fun tearDown() {
        live.closeRoom()
        h.close()
    }

    private fun panel(): GiftNewDialog? = h.all(h.host.top!!.window.decorView, GiftNewDialog::class.java).firstOrNull()?.takeIf { it.isShown }

    /** Taps row [position] of [list] (laid out on its own, as the panel's lists are). */
    private fun tapRow(list: RecyclerView, position: Int, child: Int = 0) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        val row = list.findViewHolderForAdapterPosition(position)!!.itemView
        h.click(if (child != 0) row.findViewById(child) else row)
    }

    @Test
    fun sendAGiftPacketAndGrabIt() {
        shadowOf(h.host.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val alice = h.user("Alice")
        val bob = h.user("Bob")
        val room = live.roomOf(alice)
        room.members += alice.id
        live.enterFromHome(bob, room)
        // the gift panel's backpack: the red packet item, and the anchor picked from the room's list
        h.click(h.host.top!!.findViewById(R.id.giftBtn))
        assertTrue(h.host.run(10_000) { (panel()?.let { h.all(it, PacketItemView::class.java).first().getPacketAdapter()?.data?.size } ?: 0) > 0 })
        val panel = panel()!!
        panel.findViewById<ViewPager2>(R.id.viewpager2Gift).currentItem = 1
        h.host.run(300)
        val pack = h.all(panel, PacketItemView::class.java).first()
        tapRow(pack.getRecycleView(), pack.getPacketAdapter()!!.data.indexOfFirst { it.actionType == 1 })
        h.click(panel.findViewById(R.id.tv_red_name))
        assertTrue(h.host.run(5_000) { h.host.top is LiveOnlineNewActivity })
        val people = h.host.top!!.findViewById<HRefreshRecyclerLayout>(R.id.recyclerLayout)
        assertTrue(h.host.run(10_000) { people.adapter.data.isNotEmpty() })
        live.tapRow(people, people.adapter.data.indexOfFirst { (it as LivePersonList.LivePerson).userId == alice.id })
        assertTrue(h.host.run(5_000) { h.host.top is LiveNewActivity })

        // the packet area: two roses of the backpack go into the packet
        h.click(panel.findViewById(R.id.tv_give_packet))
        assertTrue(h.host.run(5_000) { h.all(panel, RedKtView::class.java).isNotEmpty() })
        val red = h.all(panel, RedKtView::class.java).first()
        val gifts = red.findViewById<RecyclerView>(R.id.rv_package)
        assertTrue(h.host.run(10_000) { (gifts.adapter?.itemCount ?: 0) == 2 })
        tapRow(gifts, 0, R.id.fl_live_gift2)
        tapRow(gifts, 0, R.id.fl_live_gift2)
        h.click(red.findViewById(R.id.tv_send))
        assertTrue(h.host.run(5_000) { h.state.live3.packets.isNotEmpty() && panel() == null })
        val packet = h.state.live3.packets.single()
        assertEquals(listOf(bob.id, 1, 2L, setOf(alice.id)), listOf(packet.senderId, packet.type, packet.amount, packet.receivers))
        assertEquals(8, GiftState.of(h.state).packOf(bob.id).first { it.gift.id == 1 }.quantity)

        // the anchor's packet wheel in the room (placed by no code): one packet to open
        h.signIn(alice)
        val screen = h.host.top!!
        val wheel = PacketWheelView(screen).apply { id = View.generateViewId() }
        screen.addContentView(ConstraintLayout(screen).apply { addView(wheel) }, ViewGroup.LayoutParams(-1, -1))
        wheel.showPacketList(1, 0)
        h.host.run(500)
        h.click(h.rows(h.all(wheel, RecyclerView::class.java).first()).first())
        assertTrue(h.host.run(5_000) { packet.grabbed[alice.id] == 2L && wheel.visibility == View.GONE })

        // grabbing again: the server has no packet left for her, and the wheel says so
        wheel.showPacketList(1, 0)
        h.host.run(500)
        h.click(h.rows(h.all(wheel, RecyclerView::class.java).first()).first())
        assertTrue(h.host.run(5_000) { ShadowToast.getTextOfLatestToast() == "No packet left to open" })
    }
}
