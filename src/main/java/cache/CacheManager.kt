package cache

import com.bumptech.glide.Glide
import com.live.voice_room.app.App
import java.io.File

/**
 * The app's cached data: the files in the cache directory (dropped when the account changes or
 * the user clears the cache) and the image memory cache. A wait on a check or a share that goes
 * between [prepare] and [release] shows the loading spinner.
 */
class CacheManager private constructor() {

    /** Shows the loading spinner until [release]. */
    fun prepare() {
        se.CacheManager.getInstance().showLoading()
    }

    fun release() {
        se.CacheManager.getInstance().hideLoading()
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
