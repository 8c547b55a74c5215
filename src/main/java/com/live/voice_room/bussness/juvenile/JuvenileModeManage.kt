package com.live.voice_room.bussness.juvenile

import user.UserManage

/** Ends a forced juvenile mode once the mode was closed with the password. */
class JuvenileModeManage private constructor() {

    fun onJuvenileModeClosed() {
        UserManage.setJuvenileModeForced(false)
        UserManage.setJuvenileModeOpen(false)
    }

    companion object {
        private val manage = JuvenileModeManage()

        @JvmStatic
        fun getInstance(): JuvenileModeManage = manage
    }
}
