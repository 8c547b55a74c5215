package com.live.voice_room.main.data.bean

/** A room tag (label) an anchor picks when starting a live. */
class Label {
    /** The tag's id; 0 the "all" entry of lists. */
    var value: Int = 0
    var name: String = ""

    /** Chosen in the start screen. */
    var isSelected: Boolean = false
}
