package com.live.voice_room.bussness.live.data.imresult

/** Room notices of the anchors' PK. */
class PkNotice {

    /** The anchor [refuseNickname] refused the PK. */
    class RefuseNotice {
        var refuseUserId: Long = 0
        var refuseNickname: String = ""
    }
}
