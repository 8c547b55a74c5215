package com.live.voice_room.bussness.login.data.bean

/** The visitor identity the app falls back to after a logout. */
class VisitorBean {
    var userId: Long = 0
    var imPassword: String = ""
}
