package com.live.voice_room.event

/** The gift panel's recipient changes to this user. */
class GiftChange(val userId: Long, val nickname: String?, val headimg: String?)
