package com.live.voice_room.event

/** The follow state of [userId] changed: [isAttention] true when now followed. */
class AttentionBus(val userId: Long, val isAttention: Boolean)
