package com.live.voice_room.main.data.bean

/** The search history kept in the preferences, newest first. */
class SearchData {
    var searchs: MutableList<String> = ArrayList()
}
