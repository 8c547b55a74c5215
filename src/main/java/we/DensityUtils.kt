package we

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView

/** Converts dp to pixels and reads the screen size, from the system display metrics. */
object DensityUtils {

    private val metrics get() = Resources.getSystem().displayMetrics

    @JvmStatic
    fun dp2px(dp: Number): Int = (dp.toFloat() * metrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2pxFloat(dp: Number): Float = dp.toFloat() * metrics.density

    @JvmStatic
    fun px2dp(px: Number): Int = (px.toFloat() / metrics.density + 0.5f).toInt()

    @JvmStatic
    fun screenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels

    /** The height of the system status bar, from the platform's `status_bar_height` dimension. */
    @SuppressLint("InternalInsetResource", "DiscouragedApi")
    @JvmStatic
    @JvmOverloads
    fun getStatusBarHeight(context: Context? = null): Int {
        val res = context?.resources ?: Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }

    /** Sets the colour saturation of [view]'s image: 0 is grey, 1 the original colours. */
    @JvmStatic
    fun setSaturation(view: ImageView, saturation: Float) {
        view.colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(saturation) })
    }
}
