package com.live.voice_room.bussness.juvenile.data.bean

/** The juvenile mode state: [status] 1 on, 2 off, with the restrictions that apply while on. */
class JuvenileModeBean {
    var status: Int = 0
    var restrictions: List<Restriction> = emptyList()

    /** One restriction: type 2 carries a text, type 3 a number (as text). */
    class Restriction {
        var type: Int = 0
        var descValue: String = ""
    }
}
