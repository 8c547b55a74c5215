package com.live.voice_room.bussness.live.data.imresult

/** A noble's entrance: [approachStatus] 1 plays [approachAnimation] when the noble comes in. */
class NobleConfig {
    var approachStatus: Int = 0
    var approachAnimation: String? = null
}
