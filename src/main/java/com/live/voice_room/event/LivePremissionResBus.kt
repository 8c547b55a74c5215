package com.live.voice_room.event

/** The answer to the [LivePremissionReqBus] of [reqCode]: whether all were granted. */
class LivePremissionResBus(val isSuccess: Boolean, val reqCode: Int)
