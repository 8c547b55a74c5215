package com.live.voice_room.bussness.live.features.packet.data

/** One backpack gift put into a gift packet: [giftQuantity] of [giftId]. */
class Packet {
    var giftId: Int = 0
    var giftQuantity: Int = 0
}
