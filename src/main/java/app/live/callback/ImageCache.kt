package app.live.callback

import android.graphics.Bitmap
import android.util.LruCache

/** Bitmaps of remote images drawn in text spans, by URL, up to a few megabytes. */
class ImageCache private constructor() {

    private val cache = object : LruCache<String, Bitmap>(MAX_BYTES) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    fun getBitmap(url: String): Bitmap? = cache.get(url)

    fun putBitmap(url: String, bitmap: Bitmap?) {
        if (bitmap != null) cache.put(url, bitmap)
    }

    fun remove(url: String) {
        cache.remove(url)
    }

    companion object {
        private const val MAX_BYTES = 8 * 1024 * 1024
        private val imageCache = ImageCache()

        @JvmStatic
        fun getInstance(): ImageCache = imageCache
    }
}
