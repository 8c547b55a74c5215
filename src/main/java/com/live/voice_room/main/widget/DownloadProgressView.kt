/*
 * Draws a horizontal pill-shaped progress bar: a faint rounded track, with a two-colour gradient
 * fill from the left end of the track up to the current progress. The view size is cached in
 * onSizeChanged, and onDraw derives all geometry from it. setProgress clamps its value to 0..1 and
 * triggers a redraw. The paints are created once, while colours, rectangles and the shader are
 * rebuilt on every draw.
 */
package com.live.voice_room.main.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.fengyou.books.R

class DownloadProgressView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private lateinit var bgPaint: Paint
    private lateinit var progressPaint: Paint
    /**
     * Always within 0..1, because setProgress is the only writer after the initializer.
     */
    private var progress = 0f
    /**
     * Both sizes stay 0 until the first layout, so an earlier draw uses degenerate rectangles.
     */
    private var viewW = 0
    private var viewH = 0

    private fun init() {
        bgPaint = Paint()
        bgPaint.isAntiAlias = true
        progressPaint = Paint()
        progressPaint.isAntiAlias = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        viewW = w
        viewH = h
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Half the height is used both as the corner radius and the horizontal inset
        val sp = viewH / 2f
        val ep = viewW - sp
        bgPaint.color = ContextCompat.getColor(context, R.color.color_text_black_trans_4)
        val bgRect = RectF(sp, 0f, ep, viewH.toFloat())
        // The track runs from sp to ep, inset at each side by the corner radius.
        canvas.drawRoundRect(bgRect, sp, sp, bgPaint)
        // For 200x20, zone is 180. Progress 1 ends the fill at 190, the track end, and 0.5 ends it
        // at 100.
        val zone = ep - sp
        val progressEp = sp + zone * progress
        // The gradient spans only the filled part, so both colours show at any progress. Its end
        // point also moves down to viewH, so the gradient runs diagonally.
        val shader = LinearGradient(
            sp, 0f, progressEp, viewH.toFloat(),
            intArrayOf(
                ContextCompat.getColor(context, R.color.color_main_1),
                ContextCompat.getColor(context, R.color.color_main_2)
            ),
            null, Shader.TileMode.CLAMP
        )
        progressPaint.setShader(shader)
        val progressRect = RectF(sp, 0f, progressEp, viewH.toFloat())
        // At progress 0, progressEp equals sp and the fill rectangle has zero width.
        canvas.drawRoundRect(progressRect, sp, sp, progressPaint)
    }

    fun setProgress(value: Float) {
        // Example: 1.4 becomes 1, -0.2 becomes 0, and 0.35 is kept.
        progress = if (value <= 0) 0f else if (value >= 1) 1f else value
        invalidate()
    }

    init {
        init()
    }
}
