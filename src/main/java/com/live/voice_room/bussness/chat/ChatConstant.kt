package com.live.voice_room.bussness.chat

import com.live.voice_room.app.App
import java.io.File

/** Constants of the chat. */
object ChatConstant {

    /** Where the chat keeps its files: recordings and downloaded voice messages. */
    object Storage {
        /** The folder of recordings, with a trailing slash. */
        val audioDir: String
            get() = dir("chat_audio")

        /** The folder of downloaded voice messages, with a trailing slash. */
        fun voiceCacheDir(): String = dir("chat_voice")

        private fun dir(name: String): String {
            val dir = File(App.getContext().cacheDir, name)
            dir.mkdirs()
            return dir.absolutePath + File.separator
        }
    }
}
