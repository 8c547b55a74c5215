package blur

import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import nk.StringUtils
import java.security.MessageDigest

/** Blurred room backgrounds. */
object AppUrls {

    /** Loads [url] into [view], shrunk [sampling] times and box-blurred with [radius] pixels. */
    @JvmStatic
    fun loadBlur(view: ImageView?, url: String?, radius: Int, sampling: Int) {
        if (view == null || url.isNullOrEmpty()) return
        Glide.with(view).load(StringUtils.formatUrl(url)).transform(BlurTransformation(radius, sampling)).into(view)
    }

    private class BlurTransformation(private val radius: Int, private val sampling: Int) : BitmapTransformation() {

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val width = maxOf(toTransform.width / maxOf(sampling, 1), 1)
            val height = maxOf(toTransform.height / maxOf(sampling, 1), 1)
            val small = Bitmap.createScaledBitmap(toTransform, width, height, true)
            val pixels = IntArray(width * height)
            small.getPixels(pixels, 0, width, 0, 0, width, height)
            boxBlur(pixels, width, height)
            val out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            out.setPixels(pixels, 0, width, 0, 0, width, height)
            return out
        }

        /** A horizontal then vertical mean over 2 * radius + 1 pixels. */
        private fun boxBlur(pixels: IntArray, width: Int, height: Int) {
            val copy = pixels.copyOf()
            pass(copy, pixels, width, height, 1, width)
            pass(pixels, copy, height, width, width, 1)
            copy.copyInto(pixels)
        }

        private fun pass(src: IntArray, dst: IntArray, length: Int, lines: Int, step: Int, lineStep: Int) {
            for (line in 0 until lines) {
                for (i in 0 until length) {
                    var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                    for (k in maxOf(i - radius, 0)..minOf(i + radius, length - 1)) {
                        val c = src[line * lineStep + k * step]
                        a += c ushr 24; r += c shr 16 and 0xff; g += c shr 8 and 0xff; b += c and 0xff; n++
                    }
                    dst[line * lineStep + i * step] = (a / n shl 24) or (r / n shl 16) or (g / n shl 8) or (b / n)
                }
            }
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update("blur-$radius-$sampling".toByteArray())
        }

        override fun equals(other: Any?): Boolean =
            other is BlurTransformation && other.radius == radius && other.sampling == sampling

        override fun hashCode(): Int = "blur-$radius-$sampling".hashCode()
    }
}
