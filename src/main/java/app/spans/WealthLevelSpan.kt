/*
 * Renders a wealth-level badge inline in text as a ReplacementSpan. A layout is inflated with the
 * level's icon and, when showText is set, its level number on a background, then measured at its
 * natural size. The constructors measure it once to cache width and height. getSize reports that
 * width plus padding, and draw inflates the layout again, renders it to a bitmap and paints it at
 * the span's position.
 */
package app.spans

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
import oj.WealthData.WealthLevel

class WealthLevelSpan() : ReplacementSpan() {
    var padding = 8
    var showText = true
    /**
     * Must be set before createView runs; the two secondary constructors assign it first.
     */
    lateinit var context: Context
    lateinit var info: WealthLevel
    lateinit var view: View
    var width = 0
    var height = 0

    constructor(context: Context, wealthInfo: WealthLevel) : this() {
        this.context = context
        this.info = wealthInfo
        view = createView()
        // The cached size is fixed here, so later changes to showText or info do not resize the
        // span.
        this.width = view.measuredWidth
        this.height = view.measuredHeight
    }

    constructor(context: Context, wealthInfo: WealthLevel, showText: Boolean) : this() {
        this.context = context
        this.info = wealthInfo
        this.showText = showText
        view = createView()
        this.width = view.measuredWidth
        this.height = view.measuredHeight
    }

    fun toBitmap(view : View):Bitmap{
        val viewWidth = view.measuredWidth
        val viewHeight = view.measuredHeight
        val bitmap = Bitmap.createBitmap(viewWidth,viewHeight,Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The inflated view was only measured, so it needs bounds before it can draw.
        view.layout(0,0,viewWidth,viewHeight)
        view.draw(canvas)
        return bitmap
    }
    fun createView():View{
        val view = View.inflate(context, R.layout.widget_user_wealth_level, null)
        val wealthTv = view.findViewById<TextView>(R.id.wealthTv)
        val wealthImg = view.findViewById<ImageView>(R.id.wealthImg)
        wealthImg.setImageResource(info.iconRes)
        if(showText){
            wealthTv.visibility = View.VISIBLE
            wealthTv.text = info.level.toString()
            wealthTv.setBackgroundResource(info.backgroundRes)
        } else {
            wealthTv.visibility = View.GONE
        }
        // Measure with unspecified constraints so the view takes its natural size
        view.measure(0, 0)
        return view
    }
    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val view = createView()
        val bitmap = toBitmap(view)
        // The bitmap is scaled into a rect that starts at x and top and has the cached dimensions;
        // y and bottom are ignored.
        canvas.drawBitmap(bitmap,null,Rect(x.toInt(),top,x.toInt()+width,top+height),Paint());
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // fm is left unchanged, so line height follows the font; a 40-pixel badge reserves 48
        // pixels.
        return width + padding
    }

}
