package com.live.voice_room.bussness.user.anchorCenter.data.bean

/** A month header row of the record lists. */
class TimeDate {
    var date: String = ""
}
