package com.live.voice_room.bussness.login.mvp

import com.hray.library.ui.base.mvp.HMvpPresenter
import gi.VerifyPhoneCodeView

/** The phone verification screen's presenter contract. */
interface VerifyPhoneCodeControl {

    abstract class IVerifyPhoneCodePresenter : HMvpPresenter<VerifyPhoneCodeView>() {
        /** Verifies the phone by its code and binds it (third-party login). */
        abstract fun bindPhone(phone: String, area: String, code: String)

        /** Checks the code only (forgot password). */
        abstract fun checkCode(phone: String, isoNum: String, code: String)

        abstract fun sendCode(phone: String, area: String)
    }
}
