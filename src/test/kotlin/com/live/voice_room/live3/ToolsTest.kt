package com.live.voice_room.live3

import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.view.dialog.CommonWebViewDialog
import com.live.voice_room.bussness.live.view.widget.RoundWebView
import com.live.voice_room.start.callApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** L34: the room tools list, and its web entry opened in the half-screen web sheet. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {

    private val h = Live3Host()

    @After
    fun tearDown() = h.close()

    @Test
    fun toolsAndWebSheet() {
        val main = h.startMain(h.user("Bob"))
        val tools = callApi(LiveApi.getInstance().liveToolsList).first!!
        assertEquals(listOf("hihi:adLove", "openPage:Personalize"), tools.take(2).map { it.jumpLink })
        val web = tools[2].jumpLink!!
        CommonWebViewDialog.show(main, web, false)
        assertTrue(h.host.run(3_000) { h.host.dialogs().isNotEmpty() })
        val view = h.host.dialogs().flatMap { h.all(it.window!!.decorView, RoundWebView::class.java) }.first()
        assertEquals(web, shadowOf(view).lastLoadedUrl)
        // an empty link opens nothing
        h.host.dialogs().forEach { it.dismiss() }
        CommonWebViewDialog.show(main, "")
        h.host.run(1_000)
        assertTrue(h.host.dialogs().isEmpty())
    }
}
