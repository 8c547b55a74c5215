package com.live.voice_room.roomfeatures

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.features.joke.JokeAnchorListActivity
import com.live.voice_room.bussness.live.features.joke.JokeEditActivity
import com.live.voice_room.bussness.live.features.joke.JokeMainDialog
import com.live.voice_room.bussness.live.features.joke.view.JokeMainView
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import androidx.test.platform.app.InstrumentationRegistry
import com.live.voice_room.bussness.user.anchorCenter.activity.AnchorCenterActivity
import com.live.voice_room.bussness.live.view.widget.tab.LiveTabMain
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceLinkerItemView
import com.live.voice_room.bussness.user.openMeMenu
import org.robolectric.RobolectricTestRunner
import server.EmojiStreamMarryRoutes
import server.Joke
import server.LiveRoutes
import server.anchor
import server.roomFeatures

/**
 * The anchor's prank list (add, edit, block, reorder, delete); her prank menu on the room's
 * public screen, whose row opens the prank sheet where a user pays a prank that plays on its seat,
 * looks at the prank gifts and sends a rescue gift (in a marry room).
 */
@RunWith(RobolectricTestRunner::class)
class JokeTest {

    private val h = RoomSheetHost()

    @After
    fun tearDown() = h.close()

    private fun themes(ownerId: Long) = h.state.roomFeatures.jokes.filter { it.ownerId == ownerId }.map { it.themeContent }

    /** The list is paused under the edit screen and resumed when it closes, as the system does. */
    private fun JokeAnchorListActivity.backToList() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.runOnMainSync {
            instrumentation.callActivityOnPause(this)
            instrumentation.callActivityOnResume(this)
        }
        h.host.run(1_000)
    }

    private fun addJoke(list: JokeAnchorListActivity, text: String, count: String) {
        h.tap(list.findViewById<View>(R.id.addJokeBtn))
        assertTrue(h.host.run(5_000) { h.host.top is JokeEditActivity })
        val edit = h.host.top as JokeEditActivity
        assertTrue(h.host.run(5_000) { (edit.findViewById<RecyclerView>(R.id.rv_gift).adapter?.itemCount ?: 0) > 0 })
        edit.findViewById<EditText>(R.id.etContent).setText(text)
        edit.findViewById<EditText>(R.id.etSum).setText(count)
        h.tap(edit.findViewById<View>(R.id.rightImg))
        assertTrue(h.host.run(5_000) { edit.isFinishing })
        list.backToList()
    }

    @Test
    fun anchorEditsPranksAndAUserPaysOne() {
        val alice = h.user("Alice")
        alice.auditStatus = 2
        h.startMain(alice)
        // the me menu's anchor center: its prank entry opens the list of a certified anchor
        h.click(h.host.openMeMenu().findViewById(R.id.bv_1))
        assertTrue(h.host.run(5_000) { h.host.top is AnchorCenterActivity })
        h.host.run(1_000)
        h.click(h.host.top!!.findViewById(R.id.bv_joke))
        assertTrue(h.host.run(5_000) { h.host.top is JokeAnchorListActivity })
        val list = h.host.top as JokeAnchorListActivity
        // the list's add button shows its picture
        assertTrue(list.findViewById<ImageView>(R.id.addJokeBtn).drawable != null)
        addJoke(list, "Sing a song", "3")
        addJoke(list, "Dance", "1")
        assertEquals(listOf("Sing a song", "Dance"), themes(alice.id))

        // a prank without its text is not sent (the edit screen's check)
        h.tap(list.findViewById<View>(R.id.addJokeBtn))
        h.host.run(1_000)
        val empty = h.host.top as JokeEditActivity
        h.tap(empty.findViewById<View>(R.id.rightImg))
        assertEquals(2, themes(alice.id).size)
        empty.finish()
        list.backToList()

        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(h.host.run(5_000) { h.rows(rv).size == 2 })
        // edit the first prank's text
        h.tap(h.rows(rv)[0].findViewById<View>(R.id.rootView))
        assertTrue(h.host.run(5_000) { h.host.top is JokeEditActivity })
        val edit = h.host.top as JokeEditActivity
        assertEquals("Sing a song", edit.findViewById<EditText>(R.id.etContent).text.toString())
        edit.findViewById<EditText>(R.id.etContent).setText("Sing two songs")
        h.tap(edit.findViewById<View>(R.id.rightImg))
        assertTrue(h.host.run(5_000) { themes(alice.id) == listOf("Sing two songs", "Dance") })
        list.backToList()

        // block the second, move it first, then delete the first
        assertTrue(h.host.run(5_000) { h.rows(rv).size == 2 })
        h.tap(h.rows(rv)[1].findViewById<View>(R.id.visibleBtn))
        assertTrue(h.host.run(5_000) { h.state.roomFeatures.jokes.first { it.themeContent == "Dance" }.status == 2 })
        val drag = list.dragCallback!!
        drag.onMove(rv, rv.findViewHolderForAdapterPosition(1)!!, rv.findViewHolderForAdapterPosition(0)!!)
        drag.clearView(rv, rv.findViewHolderForAdapterPosition(0)!!)
        assertTrue(h.host.run(5_000) { themes(alice.id) == listOf("Dance", "Sing two songs") })
        // delete lies behind the row, shown by a swipe
        h.click(h.rows(rv)[0].findViewById(R.id.delBtn))
        assertTrue(h.host.run(5_000) { themes(alice.id) == listOf("Sing two songs") })

        // Alice's room, a marry room: Dave, on its first seat, offers a prank too; Bob comes in from home
        val bob = h.user("Bob")
        val dave = h.user("Dave")
        val room = h.live.roomOf(alice)
        EmojiStreamMarryRoutes.of(h.state)!!.marryRooms[room.id] = EmojiStreamMarryRoutes.MarryRound()
        room.members += dave.id
        LiveRoutes.of(h.state).live(room).seats[1] = dave.id
        h.state.roomFeatures.jokes += Joke(h.state.roomFeatures.nextId(), dave.id, "Jump", 101, 2)
        val screen = h.enterRoom(bob, alice)
        val seat = { h.all(screen.window.decorView, LiveVoiceLinkerItemView::class.java).firstOrNull { it.findViewById<TextView>(R.id.nicknameTv).text.toString() == "Dave" } }
        assertTrue(h.host.run(5_000) { seat() != null })
        // the anchor sends her prank menu from her prank sheet (on her phone, in her room as its anchor; nothing in the code
        // opens it for her): its row comes to the room's public screen
        h.signIn(alice)
        LiveRoomManager.getInstance().init(1, room.id)
        JokeMainDialog.launch(screen)
        assertTrue(h.host.run(5_000) { h.shown(JokeMainView::class.java)?.let { h.rows(it.findViewById(R.id.rv)).isNotEmpty() } == true })
        h.tap(h.shown(JokeMainView::class.java)!!.findViewById(R.id.sendMenuBtn))
        h.host.dialogs().last().onBackPressed()
        h.signIn(bob)
        LiveRoomManager.getInstance().init(2, room.id)
        val rows = screen.findViewById<LiveTabMain>(R.id.liveTabMain).getScreenView()!!.findViewById<RecyclerView>(R.id.rv)
        assertTrue(h.host.run(3_000) { h.rows(rows).any { it.findViewById<View>(R.id.iv_joke_ta) != null } })

        // Bob taps the row and pays Dave's prank: Dave's seat turns its prank player from the still picture to the animation
        val still = { seat()!!.findViewById<View>(R.id.jokeAnimPlayView).findViewById<View>(R.id.ivAnim).visibility }
        assertEquals(View.VISIBLE, still())
        sendPrank(rows, "Dave")
        assertTrue(h.host.run(5_000) { bob.diamondBalance == 500 - 10L * 2 && h.shown(JokeMainView::class.java) == null })
        assertTrue(h.host.run(3_000) { still() == View.GONE })
        assertEquals(20L, h.state.anchor.incomes.filter { it.anchorId == dave.id && it.describe == "Prank: Jump" }.sumOf { it.diamonds })

        // the sheet's player button shows the prank gifts; its save button the rescue gifts, one of which Bob sends Dave
        val sheet = openSheet(rows)
        h.tap(sheet.findViewById(R.id.playerBtn))
        val player = sheet.findViewById<View>(R.id.playerView)
        assertTrue(h.host.run(5_000) { player.isShown && player.findViewById<RecyclerView>(R.id.giftRecycler).let { it.adapter?.itemCount == 5 && h.rows(it).isNotEmpty() } })
        h.tap(player.findViewById(R.id.backBtn))
        h.tap(sheet.findViewById(R.id.saveBtn))
        val save = sheet.findViewById<View>(R.id.saveView)
        assertTrue(h.host.run(5_000) { save.isShown && h.rows(save.findViewById(R.id.rvGiftList)).size == 2 })
        h.tap(h.rows(save.findViewById(R.id.rvUserList))[1])
        h.tap(h.rows(save.findViewById(R.id.rvGiftList))[0].findViewById(R.id.sendTv))
        assertTrue(h.host.run(5_000) { bob.diamondBalance == 480L - 30 && h.shown(JokeMainDialog::class.java) == null })
        assertEquals(30L, h.state.anchor.incomes.filter { it.anchorId == dave.id && it.describe == "Save: Shield" }.sumOf { it.diamonds })

        // Dave, who has no diamonds, cannot pay Alice's
        h.signIn(dave)
        sendPrank(rows, "Alice")
        h.host.run(1_000)
        assertEquals(0L, dave.diamondBalance)
        assertTrue(h.shown(JokeMainView::class.java) != null)
    }

    /** Touches the "Dare" word of the prank menu's row on the public screen [rows]; the prank sheet it opens. */
    private fun openSheet(rows: RecyclerView): JokeMainDialog {
        val dare = h.rows(rows).first { it.findViewById<View>(R.id.iv_joke_ta) != null }.findViewById<TextView>(R.id.iv_joke_ta)
        assertEquals(h.host.app.getString(R.string.joke2), dare.text.toString())
        h.tap(dare)
        assertTrue(h.host.run(5_000) { h.shown(JokeMainView::class.java) != null })
        return h.shown(JokeMainDialog::class.java)!!
    }

    /** Opens the prank sheet from the public screen [rows] and sends the first prank of [owner]. */
    private fun sendPrank(rows: RecyclerView, owner: String) {
        val pranks = openSheet(rows).findViewById<RecyclerView>(R.id.rv)
        assertTrue(h.host.run(5_000) { h.rows(pranks).size == 2 })
        val sub = h.rows(pranks)[listOf("Alice", "Dave").indexOf(owner)].findViewById<RecyclerView>(R.id.rv)
        h.tap(h.rows(sub)[0].findViewById(R.id.userSendTv))
    }
}
