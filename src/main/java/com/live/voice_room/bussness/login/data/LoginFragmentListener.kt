package com.live.voice_room.bussness.login.data

import com.live.voice_room.bussness.login.activity.LoginMainActivity
import observer.ObserverCallback
import pe.LoginView
import java.util.HashMap

/**
 * The login screen as its fragments and its presenter see it: the fragments hand it the user's
 * input and ask it to switch or close them; the presenter reports the login's progress to it.
 */
interface LoginFragmentListener : LoginView {

    /** Closes the fragment under [tag]; the root mode screen closes the login screen. */
    fun closeFragment(tag: String)

    /** Shows the fragment under [tag] with [params] as its arguments. */
    fun switchFragment(tag: String, params: HashMap<String, String>?)

    fun oneClickLogin()

    /** Logs in through a third-party account: 5 QQ, 6 WeChat. */
    fun loginOtherThird(type: Int)

    /** Sends an SMS code; [callback] hears the answer, or (null) the code screen opens. */
    fun loginGetCode(phoneNumber: String, areaCode: String, callback: ObserverCallback<Any>?)

    fun loginCode(phone: String, area: String, code: String)

    fun loginPassword(phoneNumber: String, areaCode: String, password: String)

    /** Sends an email code; [callback] hears the answer, or (null) the code screen opens. */
    fun loginEmailGetCode(email: String, callback: ObserverCallback<Any>?)

    fun loginEmail(email: String, code: String)

    /** Sets the new user's sex ("1" man, "2" woman) and finishes the login. */
    fun updateUserInfoSex(sex: String)

    /** Records whether the login went through, so a closing screen keeps or clears the session. */
    fun setLoginSuccess(success: Boolean)

    /** A third-party account without a phone: asks for one. */
    fun toBindPhone()

    fun currentActivity(): LoginMainActivity
}
