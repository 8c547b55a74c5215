package com.live.voice_room.bussness.user

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.fengyou.books.R
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import com.live.voice_room.bussness.user.userInfo.activity.UserEditInfoActivity
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.user.userInfo.dialog.AddFriendVerifyDialog
import com.live.voice_room.start.AppHost
import api.ApiHolder
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * U3: the friend-request dialog of the profile page, sending its greeting as the page does
 * (ApiHolder.addFriend); the page itself waits for the chat, live, square and pay screens.
 */
@RunWith(RobolectricTestRunner::class)
class AddFriendVerifyDialogTest {

    private lateinit var host: AppHost

    @Before
    fun setUp() {
        host = AppHost()
        val alice = host.server.state.users.values.first { it.nickname == "Alice" }
        UserSession.saveUserInfo(JSON.parseObject(host.server.state.login(alice).toJSONString(), UserInfo::class.java))
        UserSession.setLoggedIn(true)
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun greetingIsSentAsTheRequest() {
        val bob = host.server.state.users.values.first { it.nickname == "Bob" }
        val screen = host.launch(Intent(host.app, UserEditInfoActivity::class.java))
        var sent: String? = null
        AddFriendVerifyDialog.show(screen, object : AddFriendVerifyDialog.OnVerifySendListener {
            override fun onVerifyConfirmed(content: String) {
                sent = content
                ApiHolder.getInstance().addFriend(bob.id, content).subscribe(object : HttpObserver<Any>() {
                    override fun onSuccess(t: Any) {}
                    override fun onError(e: HttpErrorException) {}
                })
            }
        })
        assertTrue(host.run(2000) { host.dialogs().isNotEmpty() })
        val dialog = host.dialogs().last()
        val input = dialog.findViewById<EditText>(R.id.contentEt)
        // a greeting of the list is filled in; the counter follows the text, capped at 30
        assertTrue(host.app.resources.getStringArray(R.array.friendHelloList).contains(input.text.toString()))
        input.setText("  Hi Bob, I liked your song in the music room!  ")
        assertEquals(30, input.text.length)
        assertEquals("30/30", dialog.findViewById<TextView>(R.id.countTv).text.toString())
        host.run(600)
        dialog.findViewById<View>(R.id.sendTv).performClick()
        assertTrue(host.run(3000) { bob.friendRequests.isNotEmpty() })
        assertEquals(sent, bob.friendRequests.single().wording)
        assertEquals("Hi Bob, I liked your song in", sent)
        assertTrue(host.dialogs().isEmpty())
    }
}
