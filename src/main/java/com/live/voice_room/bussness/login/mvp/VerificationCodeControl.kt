package com.live.voice_room.bussness.login.mvp

import com.hray.library.ui.base.mvp.HMvpPresenter
import pe.LoginView

/** The code fragment's presenter contract: its calls go through the login screen. */
interface VerificationCodeControl {
    abstract class IVerificationCodePresenter : HMvpPresenter<LoginView>()
}
