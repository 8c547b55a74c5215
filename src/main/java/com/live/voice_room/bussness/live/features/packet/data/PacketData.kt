package com.live.voice_room.bussness.live.features.packet.data

/** After sending a packet: the sender's diamonds. */
class PacketData {
    var packetId: Long = 0
    var diamondAalance: String = "0"
}
