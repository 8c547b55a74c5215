/*
 * Renders a charm-level badge as an inline image. createView inflates the level icon and, when
 * showText is set, the level name on its level background, then measures the result at wrap size.
 * The view built at construction fixes width and height. Each draw builds a fresh view, renders it
 * to a bitmap and paints it from the line top.
 */
package app.spans

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.style.ReplacementSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fengyou.books.R
import oj.CharmLevel.CharmLevelInfo

/**
 * 魅力等级 标签
 */
class CharmLevelSpan @JvmOverloads constructor(
    private val context: Context,
    private val charmInfo: CharmLevelInfo,
    private val  showText: Boolean = false
) : ReplacementSpan() {

    /**
     * Raw pixels, not dp. The span reserves width + 8 px but draws only over width, which leaves
     * the gap on the right.
     */
    private val padding = 8

    /**
     * The view must already be measured, and it is laid out at that measured size before draw so
     * its children have positions.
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
        val view = View.inflate(context, R.layout.widget_user_charm_level, null)
        val contentIcon = view.findViewById<ImageView>(R.id.charmImg)
        val contentText = view.findViewById<TextView>(R.id.charmTv)
        // A GONE label takes no space when measured, so without text the measured width is that of
        // the icon layout alone.
        if (showText) {
            contentText.visibility=View.VISIBLE
            contentText.setBackgroundResource(charmInfo.backgroundRes)
            contentText.text = context.getString(charmInfo.nameRes)
        } else {
            contentText.visibility=View.GONE
        }
        contentIcon.setImageResource(charmInfo.iconRes)
        // Both specs 0 are UNSPECIFIED, giving the wrapped content size that width and height
        // read.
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
        return width + padding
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
        // The bitmap is scaled into the width and height taken at construction, whatever size the
        // fresh view measures.
        val bitmap = toBitmap(createView())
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
