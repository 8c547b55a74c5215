package com.live.voice_room.roomfeatures

import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.view.widget.RoundWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The room's play button opens the server's tools; a web tool opens in the half-screen web sheet. */
@RunWith(RobolectricTestRunner::class)
class ToolsTest {

    private val h = RoomSheetHost()

    @After
    fun tearDown() = h.close()

    @Test
    fun playButtonToolsAndAWebTool() {
        val bob = h.user("Bob")
        val room = h.enterRoom(bob, h.user("Alice"))
        h.tap(room.findViewById<View>(R.id.playBtn))
        listOf("Love wishing", "Dress up").forEach { assertTrue(it, h.host.run(10_000) { h.live.textView(it) != null }) }
        // each tool's cell lies in the window, its picture over its name
        val grid = h.host.dialogs().mapNotNull { it.findViewById<RecyclerView>(R.id.playTypeRv) }.first()
        assertTrue(h.rows(grid).all { h.host.onScreen(it) && it.findViewById<View>(R.id.menuImg).bottom <= it.findViewById<View>(R.id.menuTv).top })

        h.tap("Box rules")
        val web = { h.host.dialogs().flatMap { h.all(it.window!!.decorView, RoundWebView::class.java) }.firstOrNull() }
        assertTrue(h.host.run(5_000) { web()?.let { shadowOf(it).lastLoadedUrl } != null })
        val url = Uri.parse(shadowOf(web()!!).lastLoadedUrl)
        assertEquals("/files/h5/box_rules.html", url.path)
        assertEquals(bob.id.toString(), url.getQueryParameter("userId"))
        // the app's page has the JS bridge; a link to another site loads in the sheet without it
        val page = shadowOf(web()!!)
        assertTrue(page.getJavascriptInterface("h5VShowJsObj") != null)
        page.webViewClient.shouldOverrideUrlLoading(web()!!, "https://other.example/page")
        assertEquals("https://other.example/page", page.lastLoadedUrl)
        assertNull(page.getJavascriptInterface("h5VShowJsObj"))
        // the grid closed behind it
        assertNull(h.live.textView("Dress up"))
    }
}
