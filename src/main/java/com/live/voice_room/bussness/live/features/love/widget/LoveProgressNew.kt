/*
 * Draws a pill-shaped horizontal progress fill by painting a resource image, stretched to the view
 * size, through a rounded rectangle whose width is the progress fraction. onSizeChanged records
 * the size and builds the scaled bitmap and its shader; setProgress also calls init. scanBitmap
 * returns null until the view has a nonzero size, so nothing is drawn before layout. onDraw
 * rebuilds the path from currProgress on every frame. In right-to-left layouts the fill grows from
 * the right edge.
 */
package com.live.voice_room.bussness.live.features.love.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.fengyou.books.R
import utils.ImageLoader

class LoveProgressNew @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var viewW = 0
    private var viewH = 0
    private var currProgress = 0f
    private var mPath: Path? = null
    private var mShader: BitmapShader? = null
    private var progressBitmap: Bitmap? = null
    private val progressPaint = Paint()

    private fun init() {
        // Decoding and scaling happen only when no usable bitmap is held. If scanBitmap returns
        // null, the paint gets no shader and onDraw returns without drawing.
        if (progressBitmap == null || progressBitmap?.isRecycled == true) {
            progressBitmap = scanBitmap(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_love_new_value_pg))
            if (progressBitmap != null) {
                mShader = BitmapShader(progressBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                progressPaint.isAntiAlias = true
                progressPaint.style = Paint.Style.FILL
                progressPaint.shader = mShader
            }
        }
    }

    private fun scanBitmap(bitmap: Bitmap?): Bitmap? {
        if (bitmap == null || viewW <= 0 || viewH <= 0) return null
        val mMatrix = Matrix()
        val bitmapW = bitmap.width.toFloat()
        val bitmapH = bitmap.height.toFloat()
        // Each axis is scaled on its own so the image exactly fills the view. For example, a
        // 200×20 image in a 400×30 view is scaled by 2 and 1.5, which does not keep its aspect
        // ratio.
        mMatrix.postScale(viewW.toFloat() / bitmapW, viewH.toFloat() / bitmapH)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, mMatrix, true)
    }

    private fun setProgressPath() {
        if (mPath == null) {
            mPath = Path()
        }
        mPath?.let {
            it.reset()
            // currProgress is a 0–1 fraction. At 0.25 in a 400px view the rectangle is 100px wide,
            // spanning 0–100 left-to-right or 300–400 right-to-left.
            val currWidth  = currProgress*viewW
            val rect = if (ImageLoader.isRtl()){
                RectF(viewW-currWidth, 0f, viewW.toFloat(), viewH.toFloat())
            }else  RectF(0f, 0f, currWidth, viewH.toFloat())
            // A corner radius of half the height gives fully rounded ends.
            it.addRoundRect(rect, viewH / 2F, viewH / 2F, Path.Direction.CW)
            it.close()
        }
    }

    fun getProgress(): Float {
        return currProgress
    }

    fun setProgress(progress: Float) {
        init()
        // Repeated values and values outside 0..1 are ignored, so the stored fraction stays in
        // range and an unchanged value causes no redraw.
        if (progress == currProgress || progress < 0 || progress > 1.0f) return
        currProgress = progress
        invalidate()
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progressBitmap == null) return
        setProgressPath()
        mPath?.let {
            canvas.drawPath(it, progressPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.viewW = w
        this.viewH = h
        init()
    }

}
