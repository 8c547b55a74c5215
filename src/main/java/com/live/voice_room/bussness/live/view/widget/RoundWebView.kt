/*
 * Clips the web view's drawing to its visible area with the top two corners rounded by 12 dp,
 * rebuilding the path on each draw.
 */
package com.live.voice_room.bussness.live.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.webkit.WebView
import we.DensityUtils

/** A web view whose top corners are rounded (the half-screen web sheets of the room). */
class RoundWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {

    private val radius = DensityUtils.dp2px(12f).toFloat()
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        path.reset()
        // Offset by the scroll because the canvas is already translated by it, which keeps the
        // clip on the visible area.
        val rect = RectF(scrollX.toFloat(), scrollY.toFloat(), (scrollX + width).toFloat(), (scrollY + height).toFloat())
        // Radii are x,y pairs from top-left clockwise, so only the top corners round.
        path.addRoundRect(rect, floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f), Path.Direction.CW)
        canvas.save()
        canvas.clipPath(path)
        super.onDraw(canvas)
        canvas.restore()
    }
}
