package com.live.voice_room.bussness.live.features.packet.data.bean

/** What the user grabbed from one packet: [type] 1 gift packet, 2 diamond packet, and how much. */
class PacketOneResultBean {
    var packetId: Long = 0
    var type: Int = 2
    var amount: Long = 0
    var diamondBalance: Long = 0

    fun giftPacket(): Boolean = type == 1
}
