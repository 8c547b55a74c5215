/*
 * Renders a platform-level badge inline in text. createView inflates the level icon and, when
 * showText is set, the numeric level on its background, then measures the result at wrap size. The
 * view made at construction fixes width and height. Each draw builds a fresh view, renders it to a
 * bitmap and paints it from the line top, and getSize reserves an extra 8px after it.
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
import oj.PlatformLevel.PlatformLevelInfo

/**
 * 个人中心平台等级标签
 */
class PlatformLevelSpan(
    private val context: Context,
    private val platformInfo: PlatformLevelInfo,
    private val showText:Boolean
) : ReplacementSpan() {

    /**
     * Raw pixels reserved after the badge. draw leaves them empty.
     */
    private val padding = 8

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
        val view = View.inflate(context, R.layout.widget_user_platform_level, null)
        val contentIcon = view.findViewById<ImageView>(R.id.platformImg)
        val contentText = view.findViewById<TextView>(R.id.platformTv)
        // A GONE text view takes no space when measured, so the badge is then only as wide as the
        // icon layout.
        if (showText) {
            contentText.visibility=View.VISIBLE
            contentText.setBackgroundResource(platformInfo.backgroundRes)
            // Shows the level as its number, for example level 12 shows "12".
            contentText.text = platformInfo.level.toString()
        }else{
            contentText.visibility = View.GONE
        }
        contentIcon.setImageResource(platformInfo.iconRes)
        // Both specs 0 are UNSPECIFIED, so this view reports its wrapped content size.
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
        // A new view is rendered on each draw and scaled into the width and height measured at
        // construction.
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
