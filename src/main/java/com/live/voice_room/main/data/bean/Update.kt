package com.live.voice_room.main.data.bean

/** The backend's answer to the update check: the newest version and how to get it. */
class Update {
    /** The version name, e.g. "3.1.0". */
    var version: String? = null

    /** The version code; above the installed one means there is an update. */
    var versionNum: Int = 0

    /** What is new, one line a point. */
    var describe: String = ""

    /** 1 when the update must be installed to go on. */
    var forciblyUpdate: Int = 0

    /** Where the apk is downloaded from. */
    var downloadUrl: String = ""

    /** The hot patch version, 0 for none. */
    var hotVersionNum: Int = 0

    /** The user the hot patch is for, "-1" for everyone. */
    var hotUserId: String? = null
}
