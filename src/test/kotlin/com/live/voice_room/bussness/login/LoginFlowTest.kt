/*
 * Drives the login screens on Robolectric through AppHost and checks each outcome in the app,
 * through UserSession and the screen on top, and in host.server.state, whose users, codes and
 * flags the tests also set up. Most steps type into views found inside named fragments of
 * LoginMainActivity, tap, and then wait with host.run until a screen, toast or dialog appears.
 * JUnit builds a new instance for each test, so each test gets its own AppHost; init first clears
 * what static objects kept from an earlier test, and tearDown closes the host. dialogWith finds a
 * dialog by a view it holds, and smsPdu builds the raw message that the SMS test broadcasts.
 */
package com.live.voice_room.bussness.login

import android.app.Activity
import android.content.Intent
import android.text.method.PasswordTransformationMethod
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.login.activity.LoginInvitationCodeActivity
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.activity.ResetPasswordActivity
import com.live.voice_room.bussness.login.activity.VerifyLoadingActivity
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity
import com.live.voice_room.bussness.user.openMeMenu
import com.live.voice_room.bussness.user.safeCenter.activity.SafeCenterNewActivity
import com.live.voice_room.bussness.user.setting.SetActivity
import com.hray.library.widget.BarView
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.start.AppHost
import nk.UserSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The login run through the login screen against the backend stand-in; a password login goes on to the safe center. */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {

    /**
     * A new host for each test instance; host.close in tearDown ends it.
     */
    private val host = AppHost()

    init {
        // the tap guard remembers the last tap of an earlier test, on a clock that starts over
        AppHost.resetClickGuard()
        // a ban notice of an earlier test (the app would have exited) blocks the next one
        val banned = com.live.voice_room.bussness.risk.BannedManager.instance
        // dialogShown is private, so it is reached by reflection and set back to false on the
        // singleton instance.
        banned.javaClass.getDeclaredField("dialogShown").apply { isAccessible = true }.setBoolean(banned, false)
    }

    @After
    fun tearDown() = host.close()

    /**
     * Needs LoginPasswordFragment to be showing; callers reach it through toPhoneScreen(…, true)
     * or by coming back to it, as after the forgotten-password flow.
     */
    private fun LoginMainActivity.loginByPassword(phone: Long, password: String) {
        view<EditText>("LoginPasswordFragment", R.id.et_phone_number).setText(phone.toString())
        view<EditText>("LoginPasswordFragment", R.id.et_password).setText(password)
        // 1.1 s of host time passes between typing and the tap, the same wait used before the
        // other login taps in this class.
        host.run(1_100)
        host.tap(view("LoginPasswordFragment", R.id.tv_login))
    }

    /**
     * Returns the first open dialog that holds a view with this id, or null when none does, so it
     * serves both to wait for a dialog and to check that it has gone.
     */
    private fun dialogWith(id: Int) = host.dialogs().firstOrNull { it.findViewById<View>(id) != null }

    @Test
    fun phoneCodeNewUserPicksSexThenBindsAnInvitationCodeAndSetsAPassword() {
        val login = host.openLogin()
        // each login step draws its own back or close: no title bar over them
        assertEquals(View.GONE, login.getTitleBar().visibility)
        // 13900000001 is not a server user, so the code login creates one and asks for the sex.
        host.loginByCode(login, 13900000001)
        assertTrue(host.run(10_000) { login.fragment("SelectSexFragment") != null })
        // tv_man picks the sex that is checked later as user.sex == 1.
        host.tap(login.view("SelectSexFragment", R.id.tv_man))

        assertTrue(host.run(10_000) { host.top is LoginInvitationCodeActivity })
        // MainActivity has already been started, under the invitation screen.
        assertTrue(host.started.any { it is MainActivity })
        val user = host.server.state.userByPhone(13900000001)!!
        val defaultPromoter = host.server.state.userByPhone(13800000001)!!.id
        // the default promoter is bound first, which is not the user's own code; a short one can't be sent
        assertTrue(host.run(5_000) { user.promoterId == defaultPromoter })
        assertEquals(0, user.promoterBindStatus)
        val invitation = host.top as LoginInvitationCodeActivity
        assertEquals(View.GONE, invitation.getTitleBar().visibility)
        val confirm = invitation.findViewById<TextView>(R.id.confirmTv)
        assertEquals(invitation.getString(R.string.layout_confirmtv), confirm.text.toString())
        invitation.findViewById<EditText>(R.id.invitationEdit).setText("u1000")
        // A short code like u1000 leaves confirm disabled, so the tap below keeps the invitation
        // screen on top and the default promoter bound.
        assertFalse(confirm.isEnabled)
        host.tap(confirm)
        host.run(500)
        assertTrue(host.top === invitation)
        assertEquals(defaultPromoter, user.promoterId)
        val dave = host.server.state.users.values.first { it.nickname == "Dave" }
        // Dave's own promoter code enables confirm; sending it binds Dave with status 1 and moves
        // on to MainActivity.
        invitation.findViewById<EditText>(R.id.invitationEdit).setText(dave.promoterCode)
        assertTrue(confirm.isEnabled)
        host.tap(confirm)
        assertTrue(host.run(5_000) { host.top is MainActivity })
        assertEquals(1, user.promoterBindStatus)
        assertEquals(dave.id, user.promoterId)
        assertTrue(login.isFinishing)
        assertEquals(1, user.sex)
        assertTrue(UserSession.isLogin())
        assertEquals(user.id, UserSession.getUserId())

        // the settings read the binding
        val menu = host.openMeMenu()
        // Here the host runs 600 ms before each menu click, and the entries are clicked with
        // performClick rather than host.tap.
        host.run(600)
        menu.findViewById<View>(R.id.bv_5).performClick()
        // rightText is trimmed before it is compared with Bound.
        assertTrue(host.run(5_000) { (host.top as? SetActivity)?.findViewById<BarView>(R.id.bindInviteCodeBar)?.rightText?.trim() == "Bound" })

        // the new user has no password; the safe center sets one without the old field, hidden as typed
        host.run(600)
        menu.findViewById<View>(R.id.bv_4).performClick()
        assertTrue(host.run(5_000) { host.top is SafeCenterNewActivity })
        host.top!!.findViewById<View>(R.id.br_modify_password).performClick()
        assertTrue(host.run(5_000) { host.top is ResetPasswordActivity })
        val reset = host.top!!
        // This user's reset screen hides the old-password field; the forgotten-password flow below
        // expects the same.
        assertFalse(reset.findViewById<View>(R.id.et_input_pwd_old).isShown)
        // Returns null for a hidden view, so the list compare checks that each label is shown as
        // well as what it says.
        fun text(id: Int) = reset.findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else null }
        assertEquals(listOf("6+ characters", "Same as above"), listOf(text(R.id.tv_input_confirm_account), text(R.id.tv_input_confirm_password)))
        val pwd = reset.findViewById<EditText>(R.id.et_input_pwd)
        val again = reset.findViewById<EditText>(R.id.et_input_pwd_confirm)
        assertEquals(listOf("New password", "New password again"), listOf(pwd.hint.toString(), again.hint.toString()))
        pwd.setText("abcdef1")
        again.setText("abcdef1")
        // Both fields mask the typed text at first.
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod && again.transformationMethod is PasswordTransformationMethod)
        // the eye shows the new password, then hides it again
        val eye = reset.findViewById<View>(R.id.iv_reset_password_switch_new)
        // Only the new-password field is checked against the eye: one tap unmasks it and a second
        // tap masks it again.
        host.tap(eye)
        assertFalse(pwd.transformationMethod is PasswordTransformationMethod)
        host.tap(eye)
        assertTrue(pwd.transformationMethod is PasswordTransformationMethod)
        val ok = reset.findViewById<TextView>(R.id.confirmTv)
        assertEquals(reset.getString(R.string.layout_tv_confirm), ok.text.toString())
        assertTrue(ok.isEnabled)
        host.tap(ok)
        // Success shows as a dialog holding confirmBtn; the server's record then holds the new
        // password.
        assertTrue(host.run(10_000) { dialogWith(R.id.confirmBtn) != null })
        assertEquals("abcdef1", user.password)
    }

    @Test
    fun phoneCodeExistingUserGoesToMainAndWrongCodeStays() {
        val login = host.openLogin()
        // wrong = true makes loginByCode type a wrong code, which keeps the login screen and the
        // code fragment and leaves the session logged out.
        host.loginByCode(login, 13800000002, wrong = true)
        assertTrue(host.run(5_000) { ShadowToast.getTextOfLatestToast() == "Wrong verification code" })
        // the code typed shows in the four boxes, a digit each, side by side on the screen
        val entry = login.view<EditText>("VerificationCodeFragment", R.id.et_code)
        assertTrue(entry.hint.isNotBlank())
        val boxes = listOf(R.id.tv_code1, R.id.tv_code2, R.id.tv_code3, R.id.tv_code4).map { login.view<TextView>("VerificationCodeFragment", it) }
        // The lists match only when the entry holds as many characters as there are boxes (four),
        // each box showing one of them in order.
        assertEquals(entry.text.map { it.toString() }, boxes.map { it.text.toString() })
        val at = boxes.map { box -> IntArray(2).also { box.getLocationInWindow(it) } }
        // getLocationInWindow fills x, then y; every box shares the first box's y, and each x is
        // at least the previous x plus the first box's width, so the boxes sit left to right
        // without overlapping.
        assertTrue(boxes.all { host.onScreen(it) } && at.all { it[1] == at[0][1] } && at.zipWithNext().all { (a, b) -> b[0] >= a[0] + boxes[0].width })
        assertFalse(login.isFinishing)
        assertNotNull(login.fragment("VerificationCodeFragment"))
        assertFalse(UserSession.isLogin())

        // sendCode gives a code for this phone's key; typing it is enough to log in, with no tap.
        val code = host.server.state.sendCode("phone:13800000002")
        login.view<EditText>("VerificationCodeFragment", R.id.et_code).setText(code)
        assertTrue(host.run(10_000) { host.top is MainActivity })
        assertTrue(login.isFinishing)
        assertEquals("Bob", UserSession.getUserInfo().nickname)
    }

    @Test
    fun passwordLoginWrongThenRightThenChangesIt() {
        val login = host.openLogin()
        host.toPhoneScreen(login, true)
        // the password's hint shows over the empty field, which a touch on it still reaches; typed, the eye takes its place
        val hint = login.view<TextView>("LoginPasswordFragment", R.id.tv_password_hint)
        assertEquals(host.app.getString(R.string.login_password_hint), hint.text.toString())
        // onScreen checks that the hint label is on the display; the tap on the field below must
        // still give the field focus.
        assertTrue(host.onScreen(hint))
        val password = login.view<EditText>("LoginPasswordFragment", R.id.et_password)
        host.tap(password)
        assertTrue(password.hasFocus())
        login.loginByPassword(13800000001, "654321")
        // Once the password is typed, the hint is hidden and iv_eye can unmask the field.
        assertFalse(hint.isShown)
        host.tap(login.view("LoginPasswordFragment", R.id.iv_eye))
        assertFalse(password.transformationMethod is PasswordTransformationMethod)
        // 654321 is not Alice's password, so the toast shows and the login screen stays.
        assertTrue(host.run(5_000) { ShadowToast.getTextOfLatestToast() == "Wrong phone number or password" })
        assertFalse(login.isFinishing)

        login.loginByPassword(13800000001, "123456")
        assertTrue(host.run(10_000) { host.top is MainActivity })
        assertEquals("Alice", UserSession.getUserInfo().nickname)

        // the login told that Alice has a password, so the safe center changes it by the old one
        val menu = host.openMeMenu()
        host.run(600)
        menu.findViewById<View>(R.id.bv_4).performClick()
        assertTrue(host.run(5_000) { host.top is SafeCenterNewActivity })
        // Alice has a password, so the safe center names the entry modify_password, and the reset
        // screen's old-password field masks its text.
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.modify_password)))
        host.top!!.findViewById<View>(R.id.br_modify_password).performClick()
        assertTrue(host.run(5_000) { host.top is ResetPasswordActivity })
        val reset = host.top!!
        assertTrue(reset.findViewById<EditText>(R.id.et_input_pwd_old).transformationMethod is PasswordTransformationMethod)
        // A wrong old password is refused with a toast; the right one goes through after 600 ms of
        // host time.
        reset.findViewById<EditText>(R.id.et_input_pwd_old).setText("654321")
        reset.findViewById<EditText>(R.id.et_input_pwd).setText("abcdef1")
        reset.findViewById<EditText>(R.id.et_input_pwd_confirm).setText("abcdef1")
        host.tap(reset.findViewById(R.id.confirmTv))
        assertTrue(host.run(5_000) { ShadowToast.getTextOfLatestToast() == "Wrong password" })
        reset.findViewById<EditText>(R.id.et_input_pwd_old).setText("123456")
        host.run(600)
        host.tap(reset.findViewById(R.id.confirmTv))
        assertTrue(host.run(10_000) { dialogWith(R.id.confirmBtn) != null })
        assertEquals("abcdef1", host.server.state.userByPhone(13800000001)!!.password)

        // A second login screen checks the changed password; here success shows as that screen
        // finishing.
        val again = host.openLogin()
        host.toPhoneScreen(again, true)
        again.loginByPassword(13800000001, "abcdef1")
        assertTrue(host.run(10_000) { again.isFinishing })
    }

    @Test
    fun emailLoginByCode() {
        val login = host.openLogin()
        login.loginEmailGetCode("dave@example.com", null)
        assertTrue(host.run(10_000) { login.fragment("VerificationCodeFragment") != null })
        // Email codes are stored under the email: key; wrongCode gives the code typed first.
        val code = host.server.state.codes["email:dave@example.com"]!!
        login.view<EditText>("VerificationCodeFragment", R.id.et_code).setText(wrongCode(code))
        assertTrue(host.run(5_000) { ShadowToast.getTextOfLatestToast() == "Wrong verification code" })
        assertFalse(login.isFinishing)
        login.view<EditText>("VerificationCodeFragment", R.id.et_code).setText(code)
        assertTrue(host.run(10_000) { host.top is MainActivity })
        assertEquals("Dave", UserSession.getUserInfo().nickname)
    }

    @Test
    fun thirdPartyLoginCancelledLeavesTheScreenUsable() {
        val login = host.openLogin()
        // Tapped before the agreement is ticked, so the tip above it shows.
        host.tap(login.view("LoginModeFragment", R.id.iv_login_mode_weixin))
        // the tip shows above the agreement, whose centre lies off the terms' links: a touch there ticks it and opens no page
        val tip = login.view<TextView>("LoginModeFragment", R.id.tv_agreement_tip)
        assertTrue(host.onScreen(tip) && tip.text.isNotBlank())
        val agreement = login.view<TextView>("LoginModeFragment", R.id.tv_agreement)
        // Finds the character at the middle of the agreement (the line at half its height, then
        // the offset at half its width, each less the text's padding) and requires that no
        // ClickableSpan covers it.
        val line = agreement.layout.getLineForVertical(agreement.height / 2 - agreement.totalPaddingTop)
        val centre = agreement.layout.getOffsetForHorizontal(line, agreement.width / 2f - agreement.totalPaddingLeft)
        assertEquals(0, (agreement.text as Spanned).getSpans(centre, centre, ClickableSpan::class.java).size)
        host.tap(agreement)
        // The tap ticks the agreement and opens no other screen.
        assertTrue(agreement.isSelected && host.top === login)
        host.tap(login.view("LoginModeFragment", R.id.iv_login_mode_qq))
        host.run(500)
        // The QQ tap ends in the share_not_install_app toast; the login screen stays and nobody is
        // logged in.
        assertEquals(host.app.getString(R.string.share_not_install_app), ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        assertFalse(UserSession.isLogin())

        // modeLoginTv opens the phone screen, LoginPasswordFragment.
        host.tap(login.view("LoginModeFragment", R.id.modeLoginTv))
        assertTrue(host.run(1_000) { login.fragment("LoginPasswordFragment") != null })
        // the phone screen's back arrow goes back to the ways to log in
        host.tap(login.view("LoginPasswordFragment", R.id.iv_login_close))
        assertTrue(host.run(1_000) { login.fragment("LoginPasswordFragment") == null })
        assertFalse(login.isFinishing)
    }

    @Test
    fun forgotPasswordByCodeThenLoginWithTheNewOne() {
        val login = host.openLogin()
        host.toPhoneScreen(login, true)
        // The phone number is typed before tv_forget is tapped; the code later appears at the
        // server under this number.
        login.view<EditText>("LoginPasswordFragment", R.id.et_phone_number).setText("13800000001")
        host.tap(login.view("LoginPasswordFragment", R.id.tv_forget))
        assertTrue(host.run(2_000) { host.top is VerifyPhoneCodeActivity })
        val verify = host.top as VerifyPhoneCodeActivity
        // the title bar names the screen
        assertTrue(host.visibleTexts().contains(host.app.getString(R.string.login_label_verify_phone)))
        host.tap(verify.findViewById(R.id.tv_send_code))
        // Sending the code starts VerifyLoadingActivity, which then finishes.
        assertTrue(host.run(5_000) { host.started.any { it is VerifyLoadingActivity && it.isFinishing } })
        val loading = host.started.first { it is VerifyLoadingActivity }
        // Its result is handed to the code screen by hand with receiveResult, using the loading
        // screen's intent, result code and result intent; only after this is the code stored at
        // the server.
        shadowOf(verify).receiveResult(loading.intent, shadowOf(loading).resultCode, shadowOf(loading).resultIntent)
        assertTrue(host.run(10_000) { host.server.state.codes.containsKey("phone:13800000001") })
        host.run(500)

        val code = host.server.state.codes["phone:13800000001"]!!
        // The code entry sits inside verification_code_view; typing the code moves on to
        // ResetPasswordActivity.
        verify.findViewById<View>(R.id.verification_code_view).findViewById<EditText>(R.id.et_code).setText(code)
        assertTrue(host.run(10_000) { host.top is ResetPasswordActivity })
        val reset = host.top!!
        assertFalse(reset.findViewById<View>(R.id.et_input_pwd_old).isShown)
        reset.findViewById<EditText>(R.id.et_input_pwd).setText("abcdef1")
        reset.findViewById<EditText>(R.id.et_input_pwd_confirm).setText("abcdef2")
        // Confirm is enabled even when the two passwords differ; the mismatch is caught on the
        // tap, which shows two_password_error at once and leaves the server password at 123456.
        assertTrue(reset.findViewById<View>(R.id.confirmTv).isEnabled)
        host.tap(reset.findViewById(R.id.confirmTv))
        assertEquals(host.app.getString(R.string.two_password_error), ShadowToast.getTextOfLatestToast())
        assertEquals("123456", host.server.state.userByPhone(13800000001)!!.password)
        reset.findViewById<EditText>(R.id.et_input_pwd_confirm).setText("abcdef1")
        host.run(600)
        host.tap(reset.findViewById(R.id.confirmTv))
        assertTrue(host.run(10_000) { dialogWith(R.id.confirmBtn) != null })
        assertEquals("abcdef1", host.server.state.userByPhone(13800000001)!!.password)
        // confirmBtn on the success dialog closes the reset screen.
        host.tap(dialogWith(R.id.confirmBtn)!!.findViewById(R.id.confirmBtn))
        host.run(500)
        assertTrue(reset.isFinishing)

        // Finishing the code screen leaves the login screen on top, with its password fragment
        // still there for the new password.
        verify.finish()
        host.run(200)
        login.loginByPassword(13800000001, "abcdef1")
        assertTrue(host.run(10_000) { host.top is MainActivity })
        assertEquals("Alice", UserSession.getUserInfo().nickname)
    }

    @Test
    fun maintenanceAndBannedShowTheirDialogs() {
        val login = host.openLogin()
        host.toPhoneScreen(login, true)
        // 13800000003 is a banned account at the server, so the ban text shows and no session is
        // stored.
        login.loginByPassword(13800000003, "123456")
        assertTrue(host.run(10_000) { host.visibleTexts().contains(host.app.getString(R.string.str_account_banned)) })
        assertFalse(UserSession.isLogin())

        // With maintenance turned on at the server, a valid login now shows the maintenance dialog
        // instead.
        host.server.state.maintenance = true
        host.run(1_100)
        login.loginByPassword(13800000001, "123456")
        assertTrue(host.run(10_000) { dialogWith(R.id.sureBtn) != null })
        val maintain = dialogWith(R.id.sureBtn)!!
        assertEquals(host.app.getString(R.string.system_maintain), maintain.findViewById<TextView>(R.id.info).text.toString())
        assertFalse(UserSession.isLogin())
        // sureBtn closes the maintenance dialog.
        host.tap(maintain.findViewById(R.id.sureBtn))
        assertTrue(host.run(1_000) { dialogWith(R.id.sureBtn) == null })
    }

    @Test
    fun visitorIsAskedToLogInThenSignsInOnTheHomeHeCameFrom() {
        // No session is saved in this class, so the main screen starts for a visitor.
        val main = host.launch(Intent(host.app, MainActivity::class.java))
        host.run(500)
        // the home's search asks a visitor to log in; the prompt's button opens the login screen
        host.tap(main.findViewById(R.id.searchImg))
        assertTrue(host.run(1_000) { dialogWith(R.id.toLoginBtn) != null })
        val prompt = dialogWith(R.id.toLoginBtn)!!
        // The prompt's close icon has a drawable set.
        assertNotNull(prompt.findViewById<ImageView>(R.id.iv_close).drawable)
        val button = prompt.findViewById<TextView>(R.id.toLoginBtn)
        assertEquals(host.app.getString(R.string.login_log_in), button.text.toString())
        host.tap(button)
        assertTrue(host.run(2_000) { host.top is LoginMainActivity })
        // The login screen opens over the home, which stays alive so the user can come back to it.
        assertTrue(main is Activity && !main.isFinishing)

        // Bob, not signed in today, logs in and is back on that home, which shows the sign-in icon
        val bob = host.server.state.userByPhone(13800000002)!!
        // Bob's balance before logging in; the sign-in must add 10 to it.
        val before = bob.diamondBalance
        host.loginByCode(host.top as LoginMainActivity, 13800000002)
        // After the code login, the same home instance is back on top, not a new one.
        assertTrue(host.run(10_000) { host.top === main })
        val sign = main.findViewById<View>(R.id.signView)
        assertTrue(host.run(5_000) { sign.isShown })
        host.tap(sign)
        assertTrue(host.run(5_000) { bob.diamondBalance == before + 10 })
    }

    @Test
    fun smsCodeFillsTheCodeEntry() {
        val login = host.openLogin()
        // false selects the code mode of the phone screen, where tv_login sends a code instead of
        // logging in.
        host.toPhoneScreen(login, false)
        login.view<EditText>("LoginPasswordFragment", R.id.et_phone_number).setText("13800000001")
        host.run(1_100)
        // performClick bypasses host.tap; the 1.1 s run before it is the same wait loginByPassword
        // uses.
        login.view<View>("LoginPasswordFragment", R.id.tv_login).performClick()
        assertTrue(host.run(10_000) { login.fragment("VerificationCodeFragment") != null })
        val code = host.server.state.codes["phone:13800000001"]!!
        // SMS_RECEIVED carries its message as raw PDUs in the pdus extra, with format naming the
        // encoding, 3gpp for GSM.
        val sms = Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
            .putExtra("pdus", arrayOf<Any>(smsPdu("Your code is $code")))
            .putExtra("format", "3gpp")
        host.app.sendBroadcast(sms)
        // The app reads the code from the SMS, fills the entry and logs in, reaching MainActivity.
        assertTrue(host.run(10_000) { host.top is MainActivity })
    }

    /** A GSM SMS-DELIVER PDU from 10690000 carrying [text] in the 7-bit alphabet (letters, digits, spaces). */
    private fun smsPdu(text: String): ByteArray {
        // Packs each 7-bit character code into a stream of bytes, low bits first.
        val packed = java.io.ByteArrayOutputStream()
        var bits = 0
        var acc = 0
        for (c in text) {
            // Each character is placed above the bits not yet written; for "ab", a (0x61) gives
            // acc 0x61 with 7 bits, then b (0x62 shl 7 = 0x3100) gives 0x3161 with 14 bits.
            acc = acc or (c.code and 0x7F shl bits)
            bits += 7
            // A byte is written out whenever eight bits are ready: 0x3161 writes 0x61 and leaves
            // 0x31 with 6 bits.
            while (bits >= 8) {
                packed.write(acc and 0xFF)
                acc = acc ushr 8
                bits -= 8
            }
        }
        // Any leftover bits are written as a last byte; for "ab" that is 0x31, so two characters
        // take two bytes.
        if (bits > 0) packed.write(acc and 0xFF)
        // The header's last byte is text.length, the count of characters rather than of packed
        // bytes.
        val head = intArrayOf(0x00, 0x04, 0x08, 0x81, 0x01, 0x96, 0x00, 0x00, 0x00, 0x00, 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00, text.length)
        // The header and the packed text are joined into one PDU.
        return head.map { it.toByte() }.toByteArray() + packed.toByteArray()
    }
}
