package com.live.voice_room.event

/** The user's coins of an activity changed to [coin]: [type] 0 love wishing cards, 1 lucky box bait. */
class ActivityCoinBus(val type: Int, val coin: Int)
