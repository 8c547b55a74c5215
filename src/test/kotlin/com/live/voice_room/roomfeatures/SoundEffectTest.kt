package com.live.voice_room.roomfeatures

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceMusicView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The anchor's music button opens the sound effects in a panel above the bottom bar; a
 * tapped effect plays into the room's channel and shows playing for its length; the panel's close
 * closes it and leaves her in the room.
 */
@RunWith(RobolectricTestRunner::class)
class SoundEffectTest {

    private val h = RoomSheetHost()

    @After
    fun tearDown() {
        LiveEngine.getInstance().exit()
        h.close()
    }

    private fun bounds(view: View) = IntArray(2).let { view.getLocationInWindow(it); Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }

    @Test
    fun musicButtonPlaysTwoEffectsAndThePanelCloses() {
        val alice = h.user("Alice")
        val room = h.enterRoom(alice, alice)
        h.tap(room.findViewById<View>(R.id.musicBtn))
        val music = room.findViewById<LiveVoiceMusicView>(R.id.musicView)
        // the panel lies in the window above the bar, clear of the room's back button; the bar stays in the window
        assertTrue(h.host.onScreen(music))
        listOf(R.id.musicBtn, R.id.emptyView).forEach { assertTrue(h.host.onScreen(room.findViewById(it))) }
        assertTrue(bounds(music).bottom <= bounds(room.findViewById(R.id.emptyView)).top)
        assertFalse(Rect.intersects(bounds(music), bounds(room.findViewById(R.id.backBtn))))
        val list = h.all(music, RecyclerView::class.java).first()
        assertEquals(LiveConstance.getSoundEffects().size, list.adapter!!.itemCount)
        val rows = h.rows(list)

        val (dj, spring) = LiveConstance.getSoundEffects().take(2)
        h.tap(rows[0].findViewById(R.id.soundEffectPlayIv))
        val effects = LiveEngine.getInstance().rtcEngine!!.audioEffectManager
        assertEquals(mapOf(dj.soundRawId to dj.soundPath), effects.playingEffects)
        // a second tap on the playing effect does not start it again
        effects.stopAllEffects()
        h.tap(rows[0].findViewById(R.id.soundEffectPlayIv))
        assertTrue(effects.playingEffects.isEmpty())
        // the second effect plays and shows as playing for its length, then not
        h.tap(rows[1].findViewById(R.id.soundEffectPlayIv))
        assertEquals(mapOf(spring.soundRawId to spring.soundPath), effects.playingEffects)
        assertTrue(spring.isSelect && !dj.isSelect)
        assertTrue(h.host.run(30_000) { !spring.isSelect })

        // the panel's close: the panel goes, the anchor is still in her room
        h.tap(room.findViewById<View>(R.id.musicCloseBtn))
        assertFalse(music.isShown)
        assertTrue(h.host.top is LiveNewActivity && !room.isFinishing)
    }
}
