// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
// (MagicIndicator library, not served): a rounded line under the selected title that slides with
// the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

open class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {

    companion object {
        /** The line spans the whole title. */
        const val MODE_MATCH_EDGE = 0
        /** The line spans the title's text. */
        const val MODE_WRAP_CONTENT = 1
        /** The line has [lineWidth]. */
        const val MODE_EXACTLY = 2
    }

    var mode = MODE_MATCH_EDGE
    var lineHeight = 3 * context.resources.displayMetrics.density
    var lineWidth = 0f
    var roundRadius = 0f
    var xOffset = 0f
    var yOffset = 0f

    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val lineRect = RectF()
    private var positions: List<PositionData> = emptyList()
    private var colors: List<Int> = emptyList()

    fun setColors(vararg colors: Int) {
        this.colors = colors.toList()
        invalidate()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (positions.isEmpty()) return
        val current = positions[position.coerceIn(0, positions.lastIndex)]
        val next = positions[(position + 1).coerceIn(0, positions.lastIndex)]
        val (l1, r1) = edges(current)
        val (l2, r2) = edges(next)
        lineRect.left = l1 + (l2 - l1) * positionOffset
        lineRect.right = r1 + (r2 - r1) * positionOffset
        lineRect.bottom = height - yOffset
        lineRect.top = lineRect.bottom - lineHeight
        if (colors.isNotEmpty()) paint.color = colors[position.mod(colors.size)]
        invalidate()
    }

    private fun edges(data: PositionData): Pair<Float, Float> = when (mode) {
        MODE_EXACTLY -> {
            val center = data.horizontalCenter().toFloat()
            (center - lineWidth / 2) to (center + lineWidth / 2)
        }
        else -> (data.left + xOffset) to (data.right - xOffset)
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        positions = dataList.toList()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint)
    }
}
