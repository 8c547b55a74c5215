package com.live.voice_room.bussness.login.mvp

/** The phone/password fragment's presenter; the fragment hands its input to the login screen. */
class LoginPasswordPresenter : LoginPasswordControl.ILoginPasswordPresenter()
