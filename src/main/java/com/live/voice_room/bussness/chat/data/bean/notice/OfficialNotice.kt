package com.live.voice_room.bussness.chat.data.bean.notice

/** An official notice (from the official account): its card in [officialNotive], its text [mess]. */
class OfficialNotice {
    var mess: String = ""
    var msgTime: Long = 0
    var faceImg: String = ""
    var officialNotive: Card? = null

    /** The notice card: title, content, a button with its link, an H5 link. */
    class Card {
        var title: String = ""
        var content: String = ""
        var buttonText: String = ""
        var linkUrl: String = ""
        var actionUrl: String = ""
        var actionIconUrl: String = ""
    }
}
