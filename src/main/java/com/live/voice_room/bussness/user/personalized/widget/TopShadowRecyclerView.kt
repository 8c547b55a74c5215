/*
 * Draws the children first and then a gradient strip over their top edge, so the shadow lies above
 * the items. The strip appears only while the list can scroll further up.
 */
package com.live.voice_room.bussness.user.personalized.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that draws a short shadow along its top edge once its content is scrolled. */
class TopShadowRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * 8dp in pixels, computed once at construction: a density of 3 gives 24px.
     */
    private val shadowHeight = 8 * resources.displayMetrics.density
    private val paint = Paint()

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        // This is true only when the content is scrolled past its top, so a list at rest at the
        // top shows no shadow.
        if (canScrollVertically(-1)) {
            // Fades from the given colour at y 0 to 0 (transparent) at shadowHeight; a new shader
            // is built on each draw.
            paint.shader = LinearGradient(0f, 0f, 0f, shadowHeight, 0x66000000, 0, Shader.TileMode.CLAMP)
            canvas.drawRect(0f, 0f, width.toFloat(), shadowHeight, paint)
        }
    }
}
