/*
 * Draws count dots in a row centred horizontally, the selected one opaque white and the others
 * translucent white. Dot radius and gap scale with screen density, at 3 and 6 times the density.
 * Setting count both remeasures and redraws, since the width depends on it; setSeletion only
 * redraws.
 */
package com.hray.library.widget.magic_indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A row of [count] dots; the selected one is drawn opaque, the others faded. */
class FlowIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val radius = 3 * context.resources.displayMetrics.density
    private val space = 6 * context.resources.displayMetrics.density
    private var selection = 0

    var count = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    fun setSeletion(position: Int) {
        selection = position
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With density 2, radius is 6 and space 12, so 3 dots give 3*12 + 2*12 = 60 px plus
        // padding. Zero dots give 0, because coerceAtLeast keeps the gap count from going to -1.
        val width = (count * radius * 2 + (count - 1).coerceAtLeast(0) * space).toInt() + paddingLeft + paddingRight
        val height = (radius * 2).toInt() + paddingTop + paddingBottom
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val total = count * radius * 2 + (count - 1).coerceAtLeast(0) * space
        // Centres the row in the full view width, without regard to padding, and starts cx at the
        // first dot's centre.
        var cx = (width - total) / 2 + radius
        for (i in 0 until count) {
            // A selection outside 0 until count leaves every dot faded.
            paint.color = if (i == selection) Color.WHITE else Color.argb(0x66, 0xFF, 0xFF, 0xFF)
            canvas.drawCircle(cx, height / 2f, radius, paint)
            cx += radius * 2 + space
        }
    }
}
