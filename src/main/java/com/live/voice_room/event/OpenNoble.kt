package com.live.voice_room.event

/** The signed-in user's noble was opened or renewed; it now runs until [expireTime]. */
class OpenNoble(val expireTime: Long)
