package com.live.voice_room.bussness.user.userInfo.data.bean

/** The badges a user wears beside the name: the room-guard icon and its width scale. */
class Medal : java.io.Serializable {
    /** The guard badge's image URL, set while the user guards the room's anchor. */
    var guarIcon: String? = null

    /** The guard badge's width as a multiple of its height. */
    var guarAnimScaleRate: Float = 1f
}
