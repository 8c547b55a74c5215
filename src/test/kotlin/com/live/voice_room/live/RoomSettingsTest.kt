package com.live.voice_room.live

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.data.OpenRoomTypeVo
import com.live.voice_room.bussness.live.view.dialog.charge_room.LiveVideoOpenRoomTypeDialog
import com.live.voice_room.roominteraction.RoomHost
import com.live.voice_room.start.AppHost
import com.lxj.xpopup.XPopup
import gh.LiveRoomSwitchGate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.LiveRoutes
import server.Room
import server.RoomSettingsRoutes

/**
 * The anchor's room settings (ticket room, mic and sound, heart count reset), each from her room
 * entered from the home list, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RoomSettingsTest {

    private val host = AppHost()
    private val live = RoomHost(host)

    @After
    fun tearDown() = live.close()

    /** Alice taps her own room on the home list: she is its anchor. */
    private fun enterAsAnchor(): Room {
        val room = live.roomOf(live.user(13800000001))
        live.enterFromHome(live.user(13800000001), room)
        return room
    }

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    private fun text(res: Int, vararg args: Any): String = host.app.getString(res, *args)

    /** The shown view [id] of the newest dialog holding one, else of the room. */
    private fun <T : View> shown(id: Int): T? =
        (host.dialogs().reversed().map { it.window!!.decorView } + host.top!!.window.decorView)
            .firstNotNullOfOrNull { root -> root.findViewById<T>(id)?.takeIf { it.isShown } }

    /** Touches view [id] at its centre, then waits out the app's repeated-tap guards. */
    private fun tap(id: Int) {
        live.unguard()
        host.tap(shown<View>(id)!!)
        host.run(1_000)
    }

    /** Taps the shown text [text] (a list item's text: its row). */
    private fun tapText(text: String) {
        assertTrue("'$text' shows: ${host.visibleTexts()}", host.run(10_000) { live.textView(text) != null })
        var target: View = live.textView(text)!!
        while (!target.hasOnClickListeners() && target.parent is View && target.parent !is RecyclerView) target = target.parent as View
        live.unguard()
        target.performClick()
        host.run(300)
    }

    /**
     * Nothing in the code opens the room-type dialog: it is opened over the anchor's room, for the
     * running room if [living], else from the defaults, handing its settings to [onResult].
     */
    private fun openRoomType(living: Boolean, onResult: (OpenRoomTypeVo) -> Unit = {}) {
        val dialog = LiveVideoOpenRoomTypeDialog(host.top!!)
        val fields = listOf("isLiving" to living, "openRoomTypeVo" to LiveRoomSwitchGate.instance.getRoomInfo()?.takeIf { living }, "onResult" to onResult)
        for ((name, value) in fields) LiveVideoOpenRoomTypeDialog::class.java.getDeclaredField(name).apply { isAccessible = true }.set(dialog, value)
        XPopup.Builder(host.top!!).asCustom(dialog).show()
        assertTrue(host.run(5_000) { shown<View>(R.id.tv_tickets_mode) != null })
        // the charge modes read as words; the ticket one shows its price field
        assertEquals(listOf(R.string.live2_mode_free, R.string.str_tickets_mode, R.string.live2_mode_minute).map { text(it) },
            listOf(R.id.tv_free_mode, R.id.tv_tickets_mode, R.id.tv_record_time_mode).map { shown<TextView>(it)!!.text.toString() })
        tap(R.id.tv_tickets_mode)
        assertTrue(host.onScreen(shown<View>(R.id.et_diamond)!!) && host.onScreen(shown<View>(R.id.tv_sure)!!))
    }

    @Test
    fun anchorMakesHerRoomATicketRoomAndInvitesAFreeFriend() {
        val room = enterAsAnchor()
        val lr = LiveRoutes.of(host.server.state).live(room)
        openRoomType(living = true)
        // an emptied price is refused
        shown<EditText>(R.id.et_diamond)!!.setText("")
        tap(R.id.tv_sure)
        assertEquals(text(R.string.str_please_edit_ticket_price), toast())
        assertEquals(0, lr.paymentMode)
        shown<EditText>(R.id.et_diamond)!!.setText("300")
        tap(R.id.tv_sure)
        assertTrue(host.run(10_000) { lr.paymentMode == 1 && lr.ticketPrice == 300L })
        assertTrue(host.run(5_000) { toast() == text(R.string.str_room_mode_modify) && shown<View>(R.id.tv_tickets_mode) == null })
        // the settings before a live (free friends only there): her friend Bob is invited free
        val (alice, bob) = live.user(13800000001) to live.user(13800000002)
        alice.friends += bob.id
        bob.friends += alice.id
        var result: OpenRoomTypeVo? = null
        openRoomType(living = false) { result = it }
        tap(R.id.tv_free_person_num)
        assertTrue(host.run(10_000) { shown<HRefreshRecyclerLayout>(R.id.rvRefresh)?.adapter?.data?.size == 1 })
        live.tapRow(shown(R.id.rvRefresh)!!, 0)
        assertTrue(live.textView(text(R.string.str_assign_num_friend_free_look_room, 1)) != null)
        tap(R.id.tv_sure)
        val invited = RoomSettingsRoutes.of(host.server.state).freeUsers
        assertTrue(host.run(10_000) { shown<TextView>(R.id.tv_free_person_num)?.text == "1" + text(R.string.people) })
        assertEquals(listOf(bob.id), invited.values.single())
        tap(R.id.tv_sure)
        assertEquals(invited.keys.single(), result!!.freeUserKey)
        assertEquals(listOf(bob.id), result!!.freeFriendList)
    }

    @Test
    fun anchorResetsTheHeartCountOnceConfirmed() {
        val room = enterAsAnchor()
        val resets = RoomSettingsRoutes.of(host.server.state).heartResets
        live.moreMenu(R.string.count_zero)
        // cancelled: nothing is reset
        tapText(text(R.string.cancel))
        host.run(500)
        assertNull(resets[room.id])
        tapText(text(R.string.count_zero))
        tapText(text(R.string.ok))
        assertTrue(host.run(10_000) { toast() == text(R.string.count_zero_success) })
        assertEquals(1, resets[room.id])
    }

    @Test
    fun anchorMutesAndUnmutesHerMic() {
        val room = enterAsAnchor()
        val mic = LiveRoutes.of(host.server.state).live(room).micOpen
        val alice = live.user(13800000001).id
        val rtc = LiveEngine.getInstance().rtcEngine!!
        // her bottom bar's mic button: the server keeps her host seat's mic, the engine mutes her
        tap(R.id.audienceMicroBtn)
        assertTrue(host.run(5_000) { mic[alice] == false && rtc.isLocalAudioMuted })
        tap(R.id.audienceMicroBtn)
        assertTrue(host.run(5_000) { mic[alice] == true && !rtc.isLocalAudioMuted })
    }

    @Test
    fun anchorTurnsTheRoomSoundOffAndOn() {
        enterAsAnchor()
        val rtc = LiveEngine.getInstance().rtcEngine!!
        /** The sound item's icon shows [res]. */
        fun icon(res: Int): Boolean {
            val item = live.textView(text(R.string.voice))?.parent as View? ?: return false
            return item.findViewById<ImageView>(R.id.menuImg).drawable?.constantState ==
                ContextCompat.getDrawable(host.app, res)!!.constantState
        }
        live.moreMenu(R.string.voice)
        assertEquals(text(R.string.str_has_close_sound), toast())
        assertTrue(rtc.isAllRemoteAudioMuted)
        assertTrue(host.run(5_000) { icon(R.mipmap.live_liveroom_ic_yl_off) })
        tapText(text(R.string.voice))
        assertEquals(text(R.string.str_has_open_sound), toast())
        assertTrue(!rtc.isAllRemoteAudioMuted)
        assertTrue(host.run(5_000) { icon(R.mipmap.live_liveroom_ic_yl_on) })
    }
}
