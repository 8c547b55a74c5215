package com.live.voice_room.live3

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.LiveConstance
import com.live.voice_room.bussness.live.LiveEngine
import com.live.voice_room.bussness.live.view.widget.voice.LiveVoiceMusicView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** L35: the anchor's music button shows the sound effects; a tapped effect plays into the room's channel and shows playing for its length. */
@RunWith(RobolectricTestRunner::class)
class SoundEffectTest {

    private val h = Live3Host()

    @After
    fun tearDown() {
        LiveEngine.getInstance().exit()
        h.close()
    }

    @Test
    fun musicButtonPlaysAnEffect() {
        val alice = h.user("Alice")
        val room = h.enterRoom(alice, alice)
        h.tap(room.findViewById<View>(R.id.musicBtn))
        val music = room.findViewById<LiveVoiceMusicView>(R.id.musicView)
        assertTrue(music.isShown)
        val list = h.all(music, RecyclerView::class.java).first()
        assertEquals(LiveConstance.getSoundEffects().size, list.adapter!!.itemCount)
        val rows = h.rows(list)

        val dj = LiveConstance.getSoundEffects()[0]
        h.click(rows[0].findViewById(R.id.soundEffectPlayIv))
        val effects = LiveEngine.getInstance().rtcEngine!!.audioEffectManager
        assertEquals(mapOf(dj.soundRawId to dj.soundPath), effects.playingEffects)
        // a second tap on the playing effect does not start it again
        effects.stopAllEffects()
        h.click(rows[0].findViewById(R.id.soundEffectPlayIv))
        assertTrue(effects.playingEffects.isEmpty())
        // it shows as playing for its length (4.4 s), then not
        assertTrue(dj.isSelect)
        assertTrue(h.host.run(30_000) { !dj.isSelect })
    }
}
