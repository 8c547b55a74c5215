package com.live.voice_room.bussness.live.data.imresult

/**
 * Room notice of a red packet: [copywriting] with the placeholders {{giveUserInfo}} and
 * {{receiveUserInfo}} for the two names, and the packet's picture [redIcon].
 */
class PacketNotice {
    var copywriting: String = ""
    var giveUserInfo: NoticeUser? = null
    var receiveUserInfo: NoticeUser? = null
    var redIcon: String = ""
}
