package com.live.voice_room.event

/** An edited profile field: [eventCode] 1 nickname, 2 job, 3 emotion, 4 sign, 5 birthday. */
class UserEditBus(val eventCode: Int, val content: String)
