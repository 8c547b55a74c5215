package com.live.voice_room.bussness.live.features.joke.data

/** The sender's diamonds and wealth level after a prank or save gift was paid. */
class SendJokeResult {
    var diamondAalance: Long = 0
    var wealthLevel: Int = 0
}
