package cache

import com.bumptech.glide.Glide
import com.live.voice_room.app.App
import java.io.File

/**
 * The app's cached data: the files in the cache directory (dropped when the account changes or
 * the user clears the cache), the image memory cache, and the runs that use the cache (a chat
 * check between [prepare] and [release], a share between [onShareStart] and [onShareEnd]).
 */
class CacheManager private constructor() {

    private var runs = 0
    private var sharing = false

    fun prepare() {
        runs++
    }

    fun release() {
        if (runs > 0) runs--
    }

    fun onShareStart() {
        sharing = true
    }

    fun onShareEnd() {
        sharing = false
    }

    /** Deletes the cached files. */
    fun clear() {
        App.getContext().cacheDir.listFiles()?.forEach { deleteTree(it) }
    }

    /** Drops the images held in memory. */
    fun clearMemory() {
        Glide.get(App.getContext()).clearMemory()
    }

    private fun deleteTree(file: File) {
        file.listFiles()?.forEach { deleteTree(it) }
        file.delete()
    }

    companion object {
        private val manager = CacheManager()

        @JvmStatic
        fun getInstance(): CacheManager = manager
    }
}
