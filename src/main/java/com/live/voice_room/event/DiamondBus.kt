package com.live.voice_room.event

/** The signed-in user's diamond balance changed to [diamond]. */
class DiamondBus(val diamond: String)
