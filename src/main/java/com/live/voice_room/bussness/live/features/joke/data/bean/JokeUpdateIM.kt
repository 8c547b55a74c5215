package com.live.voice_room.bussness.live.features.joke.data.bean

/** Room message: the prank list of [userId] in room [roomId] changed, posted on the event bus. */
class JokeUpdateIM {
    var roomId: Long = 0
    var userId: Long = 0
}
