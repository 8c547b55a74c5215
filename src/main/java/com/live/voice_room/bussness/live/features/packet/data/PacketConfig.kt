package com.live.voice_room.bussness.live.features.packet.data

/** The rules of a packet type: the fee rate on top of the amount, and the least diamonds one may give. */
class PacketConfig {
    var handlingFee: Double = 0.0
    var minGiveDiaNum: Long = 0
}
