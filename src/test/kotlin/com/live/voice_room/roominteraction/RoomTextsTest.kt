package com.live.voice_room.roominteraction

import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.bussness.live.view.dialog.gift.PacketItemView
import com.live.voice_room.start.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.RoomManageState
import server.User

/** Room texts: announcement, title, welcome words, the thousand-people banner. */
@RunWith(RobolectricTestRunner::class)
class RoomTextsTest {

    private val host = AppHost()
    private val live = RoomManageState.of(host.server.state)

    @After
    fun tearDown() {
        LiveRoomManager.instance.roomInfo = null
        LiveRoomManager.instance.roomId = 0
        host.close()
    }

    private fun alice(): User = host.server.state.userByPhone(13800000001)!!

    private fun roomOf(owner: User) = host.server.state.rooms.values.filter { it.ownerId == owner.id }.minByOrNull { it.id }!!

    private fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    private val home = RoomHost(host)

    /** The newest dialog holding a shown view of [id]. */
    private fun shownWith(id: Int): android.view.View? =
        host.dialogs().lastOrNull { it.findViewById<android.view.View>(id)?.isShown == true }?.window?.decorView

    private fun state() = "toast=${lastToast()} server=${live.extra(roomOf(alice())).let { listOf(it.announcement, it.title, it.welcomeWords) }} " +
        "app=${LiveRoomManager.instance.roomInfo?.let { listOf(it.announcement, it.roomName, it.welcomeWords) }}"

    private fun dismissAll() = host.dialogs().forEach { it.dismiss() }.also { host.run(300) }

    /** Taps [view] as a finger does, past the app's repeated-tap guards. */
    private fun tap(view: android.view.View) {
        home.unguard()
        host.tap(view)
        host.run(300)
    }

    /**
     * The anchor enters her room from home: the title bar's announcement, published by its tick,
     * the more menu's title and welcome words; then Bob, in the audience, reads the announcement.
     */
    @Test
    fun anchorFromHomeEditsAnnouncementTitleAndWelcome() {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        val room = roomOf(alice())
        home.enterFromHome(alice(), room)
        assertTrue(LiveRoomManager.instance.isAnchor)
        // the title bar's announcement opens her editor: its close and publish show
        tap(host.top!!.findViewById(R.id.announcementTv))
        assertTrue(host.run(5_000) { shownWith(R.id.et_title) != null })
        val editor = shownWith(R.id.et_title)!!
        for (id in listOf(R.id.iv_close, R.id.iv_publish))
            assertTrue(host.onScreen(editor.findViewById(id)) && editor.findViewById<android.widget.ImageView>(id).drawable != null)
        editor.findViewById<EditText>(R.id.et_title).setText("Songs only")
        tap(editor.findViewById(R.id.iv_publish))
        assertTrue(state(), host.run(5_000) { live.extra(room).announcement == "Songs only" && shownWith(R.id.et_title) == null })
        // opened again, it shows the saved text; its close closes it
        tap(host.top!!.findViewById(R.id.announcementTv))
        assertTrue(host.run(5_000) { shownWith(R.id.et_title) != null })
        assertEquals(state(), "Songs only", shownWith(R.id.et_title)!!.findViewById<EditText>(R.id.et_title).text.toString())
        tap(shownWith(R.id.et_title)!!.findViewById(R.id.iv_close))
        assertTrue(host.run(3_000) { shownWith(R.id.et_title) == null })

        // more menu, item 1: the title, published by its tick; the title bar shows the new one
        home.moreMenu(R.string.title)
        assertTrue(host.run(5_000) { shownWith(R.id.editText) != null })
        shownWith(R.id.editText)!!.findViewById<EditText>(R.id.editText).setText("Night songs")
        tap(shownWith(R.id.ivPublish)!!.findViewById(R.id.ivPublish))
        assertTrue(state(), host.run(5_000) { live.extra(room).title == "Night songs" })
        assertTrue(state(), host.run(8_000) { host.top!!.findViewById<TextView>(R.id.tvTitle).text.toString() == "Night songs" })
        dismissAll()

        // more menu, item 10: the named switch turns the welcome words on and shows their editor;
        // an empty text is refused by the dialog itself
        home.moreMenu(R.string.str_welcome)
        assertTrue(host.run(5_000) { shownWith(R.id.welcomeSwitch) != null })
        val welcome = shownWith(R.id.welcomeSwitch)!!
        assertEquals(host.app.getString(R.string.live2_welcome_switch), welcome.findViewById<TextView>(R.id.welcomeSwitch).text.toString())
        tap(welcome.findViewById(R.id.welcomeSwitch))
        assertTrue(state(), host.run(5_000) { live.extra(room).welcomeStatus == 1 && shownWith(R.id.tv_save) != null })
        tap(welcome.findViewById(R.id.tv_save))
        assertTrue(state(), host.run(3_000) { lastToast() == host.app.getString(R.string.str_edit_welcome_empty_toast) })
        welcome.findViewById<EditText>(R.id.et_edit_welcome).setText("  Welcome, friend!  ")
        host.run(600)
        tap(welcome.findViewById(R.id.tv_save))
        assertTrue(state(), host.run(5_000) { live.extra(room).welcomeWords == "Welcome, friend!" && lastToast() == host.app.getString(R.string.str_save_suc) })
        // opened again, it shows the saved words; its title explains them, the back arrow returns
        home.moreMenu(R.string.str_welcome)
        assertTrue(host.run(5_000) { shownWith(R.id.tv_save) != null })
        val again = shownWith(R.id.tv_save)!!
        assertEquals(state(), "Welcome, friend!", again.findViewById<EditText>(R.id.et_edit_welcome).text.toString())
        tap(again.findViewById(R.id.tv_title))
        assertTrue(host.run(3_000) { host.onScreen(again.findViewById(R.id.iv_back)) })
        tap(again.findViewById(R.id.iv_back))
        assertTrue(host.run(3_000) { !again.findViewById<android.view.View>(R.id.cl_welcome_edit_editor).isShown })
        dismissAll()
        home.closeRoom()

        // Bob, in the audience, taps the title bar's announcement and reads it
        home.enterFromHome(home.user(13800000002), room)
        tap(host.top!!.findViewById(R.id.announcementTv))
        assertTrue(host.run(5_000) { shownWith(R.id.tv_content) != null })
        val read = shownWith(R.id.tv_content)!!.findViewById<TextView>(R.id.tv_content)
        assertEquals("Songs only", read.text.toString())
        assertTrue(host.onScreen(read))
        home.closeRoom()
    }

    /** The gift panel's backpack page, opened from the bottom bar, once it holds what the server has. */
    private fun backpack(): PacketItemView {
        home.unguard()
        host.top!!.findViewById<android.view.View>(R.id.giftBtn).performClick()
        fun panel() = host.top!!.window.decorView.let { find(GiftNewDialog::class.java, it) }
        assertTrue(host.run(10_000) { panel()?.let { find(PacketItemView::class.java, it) }?.getPacketAdapter()?.data?.isNotEmpty() == true })
        panel()!!.findViewById<ViewPager2>(R.id.viewpager2Gift).currentItem = 1
        host.run(300)
        return find(PacketItemView::class.java, panel()!!)!!
    }

    private fun <T : android.view.View> find(type: Class<T>, v: android.view.View): T? = if (type.isInstance(v)) type.cast(v)
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(type, g.getChildAt(it)) } }

    /**
     * Bob, in Alice's room, picks a thousand-people card in the gift panel's backpack and taps
     * give: the message dialog sends a banner and uses up a card; the two he has are then gone.
     * A message of spaces is refused by the dialog.
     */
    @Test
    fun thousandMessageFromABackpackCard() {
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA)
        val bob = home.user(13800000002)
        home.enterFromHome(bob, roomOf(alice()))
        for (i in 0..1) {
            val pack = backpack()
            val card = pack.getPacketAdapter()!!.data.indexOfFirst { it.actionType == 4 }
            assertEquals(2 - i, pack.getPacketAdapter()!!.data[card].giftQuantity)
            val rv = pack.getRecycleView()
            rv.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.AT_MOST))
            rv.layout(0, 0, 1080, rv.measuredHeight)
            home.unguard()
            rv.findViewHolderForAdapterPosition(card)!!.itemView.performClick()
            home.unguard()
            host.top!!.findViewById<android.view.View>(R.id.tv_give_packet).performClick()
            assertTrue(host.run(5_000) { shownWith(R.id.etMsg) != null })
            val dialog = shownWith(R.id.etMsg)!!
            if (i == 0) {
                dialog.findViewById<EditText>(R.id.etMsg).setText("   ")
                home.unguard()
                dialog.findViewById<TextView>(R.id.tvSend).performClick()
                assertEquals(host.app.getString(R.string.cannot_send_empty_message), lastToast())
                host.run(1_100) // past the send button's repeated-tap guard
            }
            dialog.findViewById<EditText>(R.id.etMsg).setText("Hello all $i")
            home.unguard()
            dialog.findViewById<TextView>(R.id.tvSend).performClick()
            assertTrue(lastToast(), host.run(5_000) { live.thousandMsgs.size == i + 1 && shownWith(R.id.etMsg) == null })
        }
        assertEquals(listOf("Hello all 0", "Hello all 1"), live.thousandMsgs.map { it.content })
        assertTrue(backpack().getPacketAdapter()!!.data.none { it.actionType == 4 })
        home.closeRoom()
    }
}
