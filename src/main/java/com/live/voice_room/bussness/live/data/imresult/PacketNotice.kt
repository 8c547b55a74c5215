package com.live.voice_room.bussness.live.data.imresult

/**
 * Room notice of a red packet: [copywriting] with the placeholders {{giveUserInfo}} and
 * {{receiveUserInfo}} for the two names, the packet's picture [redIcon], and the room's gift and
 * diamond packets still to grab.
 */
class PacketNotice {
    var copywriting: String = ""
    var giveUserInfo: NoticeUser? = null
    var receiveUserInfo: NoticeUser? = null
    var redIcon: String = ""
    var giftRedPacketNum: Int = 0
    var diamondRedPacketNum: Int = 0
}
