/*
 * Shows a number as an inline badge built from per-digit images. createView splits number into
 * hundreds, tens and units, maps each digit to a drawable, and measures the layout once. That view
 * is reused for every draw by rendering it to a new bitmap placed at the line top. getSize reports
 * the measured width plus an 8px gap.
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
import com.fengyou.books.R

/**
 * 幸运数字标签
 */
class LuckyNumberSpan(
    private val context: Context,
    private val number: Int
) : ReplacementSpan() {

    /**
     * Raw pixels added after the badge in getSize. draw does not cover them.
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

    /**
     * Values 0 to 9 map to their digit drawables. Anything else returns 0, and setImageResource(0)
     * leaves that ImageView without a drawable.
     */
    private fun getDigitResId(digit: Int): Int {
        return when (digit) {
            0 -> R.mipmap.jj0
            1 -> R.mipmap.jj1
            2 -> R.mipmap.jj2
            3 -> R.mipmap.jj3
            4 -> R.mipmap.jj4
            5 -> R.mipmap.jj5
            6 -> R.mipmap.jj6
            7 -> R.mipmap.jj7
            8 -> R.mipmap.jj8
            9 -> R.mipmap.jj9
            else -> 0
        }
    }

    @SuppressLint("InflateParams")
    private fun createView(): View {
        val view = View.inflate(context, R.layout.widget_haoyunji_layout, null)

        // 设置百位数字
        val num1 = number / 100
        // Take 725 as an example: the hundreds digit is 7, the tens digit is (725 % 100) / 10 = 2,
        // and the units digit is 5. At 1000 or more the hundreds value passes 9, and negative
        // numbers give negative parts. Both fall to 0.
        val img1 = view.findViewById<ImageView>(R.id.img1)
        img1.setImageResource(getDigitResId(num1))

        // 设置十位数字
        val num2 = (number % 100) / 10
        val img2 = view.findViewById<ImageView>(R.id.img2)
        img2.setImageResource(getDigitResId(num2))

        // 设置个位数字
        val num3 = number % 10
        val img3 = view.findViewById<ImageView>(R.id.img3)
        img3.setImageResource(getDigitResId(num3))

        // Both specs 0 are UNSPECIFIED, so the measured width follows the digit images as loaded.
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
        // The badge width plus the 8px trailing gap.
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
