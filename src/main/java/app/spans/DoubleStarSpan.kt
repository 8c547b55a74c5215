/*
 * Draws a label made of text followed by the R.string.multiple suffix, in light yellow 12sp text
 * on a background image. One TextView is built and measured at construction and reused by every
 * draw, each of which renders it into a new bitmap. getSize reports the measured width with no
 * extra gap, and draw paints from the line top.
 */
package app.spans

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ReplacementSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.fengyou.books.R
import we.DensityUtils

/**
 * 房间内用户昵称前的显示
 */
class DoubleStarSpan(
    private val context: Context,
    private val text: String
) : ReplacementSpan() {


    /**
     * Expects a measured view. Laying it out at its measured size lets draw place the text and
     * background.
     */
    private fun toBitmap(view: View): Bitmap {
        // 定义宽高
        val width = view.measuredWidth
        val height = view.measuredHeight
        // 创建bitmap
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // 创建canvas
        val canvas = Canvas(bitmap)
        // 对Item的布局进行layout
        view.layout(0, 0, width, height)
        // 绘制到canvas上
        view.draw(canvas)
        return bitmap
    }

    @SuppressLint("InflateParams")
    private fun createView(): View {
        val view = TextView(context)
        // The label is the given text with the multiple string appended.
        view.text = text + context.getString(R.string.multiple)
        view.setTextColor(Color.parseColor("#FFF0B2"))
        view.textSize = 12f
        view.includeFontPadding = false
        // Only the end side gets padding. With gravity END, the text sits 6dp in from the trailing
        // edge of the background.
        view.setPaddingRelative(0, 0, DensityUtils.dp2px(6f), 0)
        view.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        view.setBackgroundResource(R.mipmap.ic_live_star_rank_double_bg)
        // Both specs 0 are UNSPECIFIED. With a background set, the measured size is at least the
        // drawable's intrinsic size.
        view.measure(0, 0)
        return view
    }


    private val view: View = createView()
    private val width: Int = view.measuredWidth
    private val height: Int = view.measuredHeight


    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        return width

    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // The view created at construction is reused, so every draw shows the same label at the
        // size getSize reported.
        val bitmap = toBitmap(view)
        canvas.drawBitmap(
            bitmap,
            null,
            Rect(
                x.toInt(),
                top,
                x.toInt() + width,
                top + height
            ),
            Paint()
        )
    }
}
