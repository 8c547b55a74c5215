package com.hray.library.bean

import java.io.Serializable

/** A picked image or video: its local path. */
class ImageItem : Serializable {
    var path: String = ""
}
