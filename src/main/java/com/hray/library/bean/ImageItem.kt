package com.hray.library.bean

import java.io.Serializable

/** A picked image or video: its local path. */
class ImageItem : Serializable {
    var path: String = ""
    var width: Int = 0
    var height: Int = 0
    var addTime: Long = 0
}
