package com.live.voice_room.bussness.live.features.box.data.im

/** Room message 557: the draw multiplier of [scene] in [roomId] is now [multiplier] for [overDuration] seconds. */
class KoiMultipleNotice {
    var roomId: Long = 0
    var scene: Int = 1
    var multiplier: Int = 0
    var overDuration: Int = 0
}
