package com.live.voice_room.bussness.login.mvp

import com.hray.library.ui.base.mvp.HMvpPresenter
import pe.LoginView

/** The phone/password fragment's presenter contract: its calls go through the login screen. */
interface LoginPasswordControl {
    abstract class ILoginPasswordPresenter : HMvpPresenter<LoginView>()
}
