package com.live.voice_room.bussness.login

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.fengyou.books.R
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.start.AppHost
import org.junit.Assert.assertTrue

/** The login screen's steps as a user takes them, shared by the tests that sign in through it. */
fun AppHost.openLogin(): LoginMainActivity {
    val login = launch(Intent(app, LoginMainActivity::class.java)) as LoginMainActivity
    run(200)
    return login
}

fun LoginMainActivity.fragment(tag: String): Fragment? =
    supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isAdded }

fun <T : View> LoginMainActivity.view(tag: String, id: Int): T = fragment(tag)!!.requireView().findViewById(id)

/** Ticks the agreement and opens the phone screen, in code mode or ([password]) password mode. */
fun AppHost.toPhoneScreen(login: LoginMainActivity, password: Boolean) {
    tap(login.view("LoginModeFragment", R.id.tv_agreement))
    tap(login.view("LoginModeFragment", if (password) R.id.modeOtherLoginTv else R.id.modeLoginTv))
    run(200) { login.fragment("LoginPasswordFragment") != null }
}

/** Asks for a code for [phone] and types the one the stand-in sent, or ([wrong]) another one. */
fun AppHost.loginByCode(login: LoginMainActivity, phone: Long, wrong: Boolean = false) {
    toPhoneScreen(login, false)
    login.view<EditText>("LoginPasswordFragment", R.id.et_phone_number).setText(phone.toString())
    run(1_100)
    tap(login.view("LoginPasswordFragment", R.id.tv_login))
    assertTrue(run(10_000) { login.fragment("VerificationCodeFragment") != null })
    val code = server.state.codes["phone:$phone"]!!
    login.view<EditText>("VerificationCodeFragment", R.id.et_code).setText(if (wrong) wrongCode(code) else code)
}

internal fun wrongCode(code: String) = if (code == "1111") "2222" else "1111"
