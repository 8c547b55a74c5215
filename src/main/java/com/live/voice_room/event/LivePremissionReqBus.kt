package com.live.voice_room.event

/** A view of the live room asks for [permissions]; the answer comes as [LivePremissionResBus] with [reqCode]. */
class LivePremissionReqBus(val permissions: Array<String>, val reqCode: Int)
