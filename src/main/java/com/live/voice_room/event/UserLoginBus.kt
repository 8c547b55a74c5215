package com.live.voice_room.event

/** Posted on the event bus when the user logs in ([isLogin] true) or out. */
class UserLoginBus(val isLogin: Boolean)
