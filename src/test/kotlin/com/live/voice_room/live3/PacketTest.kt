package com.live.voice_room.live3

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.features.packet.view.PacketWheelView
import com.live.voice_room.start.callApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** L28: a diamond packet sent in a room is grabbed from another user's session; nothing is left to grab after. */
@RunWith(RobolectricTestRunner::class)
class PacketTest {

    private val h = Live3Host()

    @After
    fun tearDown() = h.close()

    @Test
    fun sendAndGrabADiamondPacket() {
        val alice = h.user("Alice")
        val bob = h.user("Bob")
        val main = h.startMain(alice)
        val room = h.roomOf(alice)
        h.enter(room, anchor = true)
        val (sent, error) = callApi(LiveApi.getInstance().redPacket(room.id.toString(), bob.id.toString(), "2", "200", ""))
        assertEquals(null, error)
        assertEquals((1000L - 210).toString(), sent!!.diamondAalance)

        // Bob's packet wheel in the room: one packet to open
        h.signIn(bob)
        h.enter(room, anchor = false)
        val wheel = PacketWheelView(main).apply { id = android.view.View.generateViewId() }
        main.addContentView(ConstraintLayout(main).apply { addView(wheel) }, ViewGroup.LayoutParams(-1, -1))
        wheel.showPacketList(0, 1)
        h.host.run(500)
        val pages = h.all(wheel, RecyclerView::class.java).first()
        h.layout(main.window.decorView)
        h.click(h.rows(pages).first())
        assertTrue(h.host.run(5_000) { bob.diamondBalance == 700L })
        assertEquals(android.view.View.GONE, wheel.visibility)

        // grabbing again: the server has no packet left for Bob, and the wheel says so
        wheel.showPacketList(0, 1)
        h.host.run(500)
        h.click(h.rows(h.all(wheel, RecyclerView::class.java).first()).first())
        assertTrue(h.host.run(5_000) { ShadowToast.getTextOfLatestToast() == "No packet left to open" })
        assertEquals(700L, bob.diamondBalance)
    }
}
