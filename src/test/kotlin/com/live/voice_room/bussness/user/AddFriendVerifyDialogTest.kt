package com.live.voice_room.bussness.user

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.start.AppHost
import com.live.voice_room.start.AppHost.Companion.resetClickGuard
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/**
 * The "add friend" button of another user's profile sends the greeting of its dialog as the
 * request; a greeting left blank is trimmed and the request goes without one.
 */
@RunWith(RobolectricTestRunner::class)
class AddFriendVerifyDialogTest {

    private val host = AppHost()
    private val state = host.server.state

    @After
    fun tearDown() {
        host.close()
        resetClickGuard()
    }

    @Test
    fun emptyAndWrittenGreeting() {
        val alice = state.userByPhone(13800000001)!!
        val bob = state.userByPhone(13800000002)!!
        UserSession.saveUserInfo(state.login(alice).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        val page = host.launch(Intent(host.app, UserMainActivity::class.java).putExtra("id", bob.id))
        assertTrue(host.run(5000) { host.visibleTexts().containsAll(listOf("Bob", host.app.getString(R.string.addFriend))) })
        val sent = host.app.getString(R.string.request_friend)

        /** Taps "add friend", types [text] over the offered greeting and sends it. */
        fun send(text: String) {
            ShadowToast.reset()
            resetClickGuard()
            page.findViewById<View>(R.id.layout_chat_button).performClick()
            assertTrue(host.run(2000) { host.dialogs().isNotEmpty() })
            val dialog = host.dialogs().last()
            val input = dialog.findViewById<EditText>(R.id.contentEt)
            // a greeting of the list is offered
            assertTrue(host.app.resources.getStringArray(R.array.friendHelloList).contains(input.text.toString()))
            input.setText(text)
            assertEquals("${input.text.length}/30", dialog.findViewById<TextView>(R.id.countTv).text.toString())
            dialog.findViewById<View>(R.id.sendTv).performClick()
            assertTrue(host.run(3000) { ShadowToast.getTextOfLatestToast() == sent })
            assertTrue(host.dialogs().isEmpty())
        }

        // blanks only: the request goes with an empty greeting
        send("   ")
        assertEquals("", bob.friendRequests.single().wording)

        // a greeting is capped at 30 characters (the counter follows) and trimmed; it replaces the pending request
        send("  Hi Bob, I liked your song in the music room!  ")
        assertEquals("Hi Bob, I liked your song in", bob.friendRequests.single().wording)
        assertEquals(alice.id, bob.friendRequests.single().fromId)
    }
}
