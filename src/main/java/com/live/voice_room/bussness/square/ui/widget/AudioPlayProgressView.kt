/*
 * Draws a playback progress bar from two image resources: a background image stretched to the
 * view's full size and a foreground image of the same size, of which only the left part matching
 * the progress is drawn. onSizeChanged records the size and has init and scanBitmap build both
 * scaled bitmaps. setProgress stores a fraction in 0..1 and requests a redraw. onDraw paints the
 * background, then crops the scaled foreground to viewW * progress pixels wide. Bitmaps are
 * prepared only once the view has a positive size, so a progress set before layout is kept and
 * shows after sizing.
 */
package com.live.voice_room.bussness.square.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.fengyou.books.R

class AudioPlayProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Filled fraction of the bar; setProgress only ever stores values from 0 to 1.
     */
    private var currProgress: Float = 0f
    private var viewW: Int = 0
    private var viewH: Int = 0
    /**
     * Both bitmaps are pre-scaled to exactly viewW by viewH and stay null until the view has a
     * positive size.
     */
    private var bgBitmap: Bitmap? = null
    private var progressBitmap: Bitmap? = null
    private var progressPaint = Paint()

    /**
     * Both bitmaps are decoded and scaled only on the first call, at whatever size the view has
     * then. A later size change clears them so they are rescaled to the new size.
     */
    private fun init() {
        // progressBitmap alone marks whether the bitmaps are ready; bgBitmap is always assigned in
        // the same step, so it is not checked.
        if (progressBitmap == null && viewW > 0 && viewH > 0) {
            progressBitmap =
                scanBitmap(
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.mipmap.ic_square__voice_play_progress
                    )
                )
            bgBitmap =
                scanBitmap(
                    BitmapFactory.decodeResource(
                        context.resources,
                        R.mipmap.ic_square__voice_play_progress_bg
                    )
                )
        }
    }

    /**
     * 根据控件大小缩放bitmap
     */
    private fun scanBitmap(bitmap: Bitmap?): Bitmap? {
        // Width and height are scaled separately, so the aspect ratio is not kept: a 300x30 image
        // in a 600x20 view scales by 2 horizontally and about 0.67 vertically. A null decode
        // result gives null.
        bitmap?.let {
            val matrix = Matrix().apply {
                postScale(
                    viewW.toFloat() / it.width.toFloat(),
                    viewH.toFloat() / it.height.toFloat()
                )
            }
            return Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                matrix,
                true
            )
        }
        return null;
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing can be drawn before the first size is known.
        if (viewW <= 0 || viewH <= 0) return

        //画背景
        bgBitmap?.let {
            canvas.drawBitmap(it, 0F, 0F, progressPaint)
        }

        progressBitmap?.let {
            // The filled width is truncated to whole pixels, so progress 0.001 on a 500 px view
            // gives 0.5, which becomes 0 and is skipped. Otherwise a new bitmap is cut from the
            // left edge at full height on every draw.
            if (currProgress <= 0f || viewW <= 0 || viewH <= 0 || (viewW * currProgress).toInt() <= 0) {
                return
            }
            //裁剪bitmap
            val newBitmap = Bitmap.createBitmap(
                progressBitmap!!, 0, 0, (viewW * currProgress).toInt(), viewH, null, false
            )
            //画进度
            canvas.drawBitmap(newBitmap, 0F, 0F, progressPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewW = w
        viewH = h
        // Clearing progressBitmap lets init rebuild both bitmaps at the new size.
        progressBitmap = null
        init()
    }

    fun setProgress(progress: Float) {
        // Builds the bitmaps if the size is already known but they are not ready yet.
        init()
        // Values outside 0..1, or equal to the current value, cause no redraw.
        if (progress != currProgress && progress >= 0 && progress <= 1) {
            currProgress = progress
            invalidate()
        }
    }
}
