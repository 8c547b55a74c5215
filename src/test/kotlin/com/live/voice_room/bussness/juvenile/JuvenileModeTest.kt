/*
 * Drives teen mode end to end on Robolectric through AppHost, with Bob's session stored and
 * MainActivity on top before each test. The helpers build on each other: modeScreen opens the
 * juvenile screen from the me menu, tapOnOff goes on from it to the password pad, and enter types
 * a whole PIN into the pad's input and lets the host run so the pad can react. Tests check the
 * screens and toasts, and also host.server.state, whose juvenileOf(bob) and codes show what the
 * app sent. JUnit builds a new instance for each test, and so a new AppHost; tearDown closes it
 * and clears the click guard.
 */
package com.live.voice_room.bussness.juvenile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.user.openMeMenu
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.juvenileOf
import user.UserManage

/**
 * Juvenile mode run from the main screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class JuvenileModeTest {

    private val host = AppHost()
    /**
     * Looked up once per instance; the !! makes construction fail, before any test step runs, if
     * the server has no user with this phone.
     */
    private val bob = host.server.state.userByPhone(13800000002)!!

    @Before
    fun setUp() {
        // All of setUp's session steps come before host.launch, so the app already has the
        // first-use mark, Bob's user info and the logged-in flag when it starts.
        UserPrivatePermissionDialog.markFirstUseDone()
        // Bob's login result from host.server.state is turned into a UserInfo and saved as the
        // current session user.
        UserSession.saveUserInfo(host.server.state.login(bob).toJavaObject(UserInfo::class.java))
        UserSession.setLoggedIn(true)
        host.launch(host.launcherIntent())
        // The launcher gets up to 60 s of host time to reach MainActivity; every test starts from
        // there.
        assertTrue(host.run(60_000) { host.top is MainActivity })
    }

    @After
    fun tearDown() {
        // The host is closed first, and only then is the click guard cleared for the next test.
        host.close()
        // the tap guard's last tap outlives the test's clock
        AppHost.resetClickGuard()
    }

    /** Taps [view] once the click guard's interval has passed. */
    private fun tap(view: View) {
        host.run(600)
        host.tap(view)
    }

    /** Opens the juvenile screen from the "me" menu. */
    private fun modeScreen(): Activity {
        val menu = host.openMeMenu()
        // bv_6 is the me-menu entry that, as the wait below shows, opens JuvenileModeActivity.
        tap(menu.findViewById(R.id.bv_6))
        // The screen is matched by its simple class name, so renaming that activity makes this
        // check fail.
        assertTrue(host.run(5_000) { host.top?.javaClass?.simpleName == "JuvenileModeActivity" })
        return host.top!!
    }

    /** Opens the juvenile screen and taps its on/off button; answers the password pad. */
    private fun tapOnOff(): Activity {
        val mode = modeScreen()
        // Tapped with host.tap directly, without the 600 ms wait that tap adds.
        host.tap(mode.findViewById(R.id.openCloseTv))
        assertTrue(host.run(5_000) { host.top?.javaClass?.simpleName == "JuvenileModePassActivity" })
        return host.top!!
    }

    private fun enter(pad: Activity, pin: String) {
        // The whole PIN is set on the input at once; the tests rely on the pad reacting to the
        // text itself, with no submit tap.
        pad.findViewById<EditText>(R.id.mEtPhoneCode).setText(pin)
        host.run(300)
    }

    /**
     * Reads the status line, which the tests compare with the not-open and been-open strings.
     */
    private fun status(activity: Activity) = activity.findViewById<TextView>(R.id.tv_mode_status).text.toString()

    /** The note under the status (btn_save: the screen gives it no action), while it shows. */
    private fun note(activity: Activity) = activity.findViewById<TextView>(R.id.btn_save).takeIf { it.isShown }?.text?.toString()

    @Test
    fun turnOnWithAPasswordThenWrongOneIsRefusedAndRightOneTurnsOff() {
        // Before any PIN is set the mode is off, so the screen shows the not-open status and the
        // note.
        val mode = modeScreen()
        assertEquals(mode.getString(R.string.str_juvenile_mode_not_open), status(mode))
        assertTrue(note(mode)!!.startsWith("Turn teen mode on to block paying"))
        // Closed so that the next open starts from the me menu again.
        mode.finish()

        var pad = tapOnOff()
        assertEquals("Teen mode password", pad.title)
        // a tap on the four boxes brings up the keyboard for the input under them
        val keyboard = pad.getSystemService(InputMethodManager::class.java)
        // The host runs before the keyboard is hidden, so the pad has finished whatever it does on
        // opening; hiding the keyboard then lets the assertion below show that the tap on
        // passwordLL brought it back.
        host.run(600)
        keyboard.hideSoftInputFromWindow(pad.window.decorView.windowToken, 0)
        tap(pad.findViewById(R.id.passwordLL))
        assertTrue(shadowOf(keyboard).isSoftInputVisible)
        // The first entry is taken as the new PIN and the second as its confirmation; 1243 differs
        // from 1234, so the pad shows two_password_error and the server keeps the mode off.
        enter(pad, "1234")
        enter(pad, "1243")
        assertEquals(pad.getString(R.string.two_password_error), ShadowToast.getTextOfLatestToast())
        assertFalse(host.server.state.juvenileOf(bob).on)

        pad.finish()
        // A fresh pad is opened, so the PIN and its confirmation start over.
        pad = tapOnOff()
        enter(pad, "1234")
        enter(pad, "1234")
        // Two matching entries turn the mode on at the server and return to MainActivity; the
        // session and UserManage are checked next.
        assertTrue(host.run(5_000) { host.server.state.juvenileOf(bob).on && host.top is MainActivity })
        assertTrue(UserSession.isJuvenileMode())
        assertTrue(UserManage.hasJuvenilePwd())
        assertEquals("40", UserManage.getRestrictionValue().toString())
        val on = modeScreen()
        assertEquals(host.app.getString(R.string.str_juvenile_mode_been_open), status(on))
        // note returns null because the note is no longer shown once the mode is on.
        assertEquals(null, note(on))
        assertEquals(on.getString(R.string.str_juvenile_mode_close), on.findViewById<TextView>(R.id.openCloseTv).text.toString())
        on.finish()

        pad = tapOnOff()
        // With a PIN already set, a single entry is checked against it; 0000 is wrong, so a toast
        // shows, the input is emptied for the next try and the mode stays on.
        enter(pad, "0000")
        assertTrue(host.run(5_000) { ShadowToast.getTextOfLatestToast() == "Wrong password" })
        assertEquals("", pad.findViewById<EditText>(R.id.mEtPhoneCode).text.toString())
        assertTrue(UserSession.isJuvenileMode())

        enter(pad, "1234")
        // The right PIN turns the mode off at the server and returns to MainActivity with the
        // been-close toast.
        assertTrue(host.run(5_000) { !host.server.state.juvenileOf(bob).on && host.top is MainActivity })
        assertFalse(UserSession.isJuvenileMode())
        assertEquals(host.app.getString(R.string.str_juvenile_mode_been_close), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun forgottenPasswordIsResetAfterTheSmsCode() {
        // Sets 1234 as the PIN and turns the mode on, so the on/off pad below is the one that
        // turns it off.
        var pad = tapOnOff()
        enter(pad, "1234")
        enter(pad, "1234")
        assertTrue(host.run(5_000) { host.top is MainActivity })

        // the pad that turns the mode off offers a change of password, whose pad offers the SMS
        val off = tapOnOff()
        tap(off.findViewById(R.id.modifyPwdTv))
        // Both pads are JuvenileModePassActivity, so host.top !== off is what tells the new pad
        // from the off pad.
        assertTrue(host.run(5_000) { host.top !== off && host.top?.javaClass?.simpleName == "JuvenileModePassActivity" })
        pad = host.top!!
        tap(pad.findViewById(R.id.findPwdLL))
        assertTrue(host.run(5_000) { host.top?.javaClass?.simpleName == "VerifyCodeActivity" })
        val verify = host.top!!
        // The code screen shows Bob's phone 13800000002 with the middle four digits masked:
        // 138****0002.
        assertEquals("138****0002", verify.findViewById<TextView>(R.id.phoneCodeTv).text.toString())
        tap(verify.findViewById(R.id.sendCodeTv))
        // The send shows up at the server as a code stored under the juvenile key for Bob's phone.
        assertTrue(host.run(5_000) { host.server.state.codes["juvenile:13800000002"] != null })
        val code = host.server.state.codes["juvenile:13800000002"]!!

        // Picks a code that surely differs from the one sent: 2222 if the sent code is 1111,
        // otherwise 1111.
        verify.findViewById<EditText>(R.id.et_input_code).setText(if (code == "1111") "2222" else "1111")
        tap(verify.findViewById(R.id.nextTv))
        assertTrue(host.run(5_000) { ShadowToast.getTextOfLatestToast() == "Wrong verification code" })
        // A wrong code leaves the code screen open.
        assertFalse(verify.isFinishing)

        // A code for the same key comes from host.server.state.sendCode and is typed in; this time
        // Next finishes the screen with RESULT_OK.
        host.server.state.sendCode("juvenile:13800000002").let { verify.findViewById<EditText>(R.id.et_input_code).setText(it) }
        tap(verify.findViewById(R.id.nextTv))
        assertTrue(host.run(5_000) { verify.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(verify).resultCode)

        // The pad gets the result of the code screen it started and takes a new password.
        val result = Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
        result.isAccessible = true
        result.invoke(pad, 8782, Activity.RESULT_OK, null)
        // After the code, a single entry sets the new PIN; the server then holds 4321 and the mode
        // stays on.
        enter(pad, "4321")
        assertTrue(host.run(5_000) { pad.isFinishing })
        assertEquals(host.app.getString(R.string.reset_pwd_succeed), ShadowToast.getTextOfLatestToast())
        assertEquals("4321", host.server.state.juvenileOf(bob).password)
        assertTrue(host.server.state.juvenileOf(bob).on)

        // the forgotten-password link of the pad that turns the mode off leads to the SMS too
        tap(off.findViewById(R.id.forgetPwdTv))
        assertTrue(host.run(5_000) { host.top?.javaClass?.simpleName == "VerifyCodeActivity" })
        host.top!!.finish()
        off.finish()
        // A fresh off pad takes the new PIN 4321 and turns the mode off.
        pad = tapOnOff()
        enter(pad, "4321")
        assertTrue(host.run(5_000) { !host.server.state.juvenileOf(bob).on })
    }

    /** The view [id] on the top screen or a dialog over it, if it shows. */
    private fun shown(id: Int): View? =
        (listOfNotNull(host.top?.window?.decorView) + host.dialogs().mapNotNull { it.window?.decorView })
            .mapNotNull { it.findViewById<View>(id) }.firstOrNull { it.isShown }

    @Test
    fun reminderClosesOrOpensTheJuvenileScreen() {
        // Nothing in the app shows the reminder yet: it is shown the way its own show2 does.
        val dialog = Class.forName("com.live.voice_room.bussness.juvenile.dialog.JuvenileModeTipsDialog")
        // Kotlin keeps the companion object in a static field named Companion, so it is read with
        // a null receiver, and show2 is then called on it.
        val companion = dialog.getField("Companion").get(null)
        val show = companion.javaClass.getMethod("show2", android.content.Context::class.java)
        val main = host.top!!
        // Shown over the main screen, with that activity as the Context; 300 ms of host time lets
        // the dialog appear.
        show.invoke(companion, main)
        host.run(300)
        tap(shown(R.id.closeTv)!!)
        host.run(500)
        // closeTv dismisses the dialog, so shown finds no closeTv on the top screen or on any
        // dialog.
        assertTrue(shown(R.id.closeTv) == null)

        // Shown again to try the second button.
        show.invoke(companion, main)
        host.run(300)
        tap(shown(R.id.enterModeTv)!!)
        assertTrue(host.run(5_000) { host.top?.javaClass?.simpleName == "JuvenileModeActivity" })
        // The extra defaults to false here, so this passes only if the reminder put isAllowedClose
        // true on the intent.
        assertTrue(host.top!!.intent.getBooleanExtra("isAllowedClose", false))
    }
}
