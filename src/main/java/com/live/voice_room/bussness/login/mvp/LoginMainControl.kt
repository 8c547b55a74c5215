/*
 * Declares the login screen's presenter, bound to a LoginFragmentListener view, with its login,
 * code-sending, phone-binding and sex-update steps, and gives that view an activity property that
 * returns its currentActivity().
 */
package com.live.voice_room.bussness.login.mvp

import com.hray.library.ui.base.mvp.HMvpPresenter
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.data.LoginFragmentListener
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import io.reactivex.Observer

/** The login screen's presenter contract. */
interface LoginMainControl {

    abstract class ILoginMainPresenter : HMvpPresenter<LoginFragmentListener>() {
        abstract fun loginByCode(phone: String, area: String, code: String)
        abstract fun loginByEmail(email: String, code: String)
        /**
         * Both code senders take an RxJava Observer of Any? that may be null, unlike the
         * ObserverCallback that the screen's own senders take.
         */
        abstract fun sendEmailCode(email: String, callback: Observer<Any?>?)
        abstract fun sendPhoneCode(phoneNumber: String, areaCode: String, callback: Observer<Any?>?)
        abstract fun handleLoginSuccess(t: UserInfo, type: Int)
        /**
         * phone may be null, matching the nullable phone field of LoginApi.loginOther.
         */
        abstract fun loginByOtherAccount(otherId: String, type: Int, phone: String?)
        abstract fun loginByPassword(phoneNumber: String, areaCode: String, password: String)
        abstract fun bindPhoneByToken(token: String)
        abstract fun updateSex(sex: String)
    }
}

/** The login activity behind the view. */
val LoginFragmentListener.activity: LoginMainActivity
    get() = currentActivity()
