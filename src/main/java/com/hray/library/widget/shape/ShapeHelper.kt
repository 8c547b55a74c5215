/*
 * Builds one shape background per view from its XML attributes. All attributes are read from a
 * typed array that is recycled before any drawable is made. When nothing is set, it returns false
 * and the view is left as it was. Otherwise it makes a normal drawable, either a gradient or a
 * solid colour, through the private Shape class. When selected or disabled values exist, it wraps
 * that drawable in a StateListDrawable. The Boolean result tells the caller whether a background
 * was set; HImageView uses it to turn on outline clipping.
 */
package com.hray.library.widget.shape

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.View
import com.fengyou.books.R

/**
 * Builds the background of a shape view from its `HShapeView` attributes: solid colour, stroke,
 * corner radius (all corners or each one) and a two-colour gradient, with optional colours for the
 * selected and disabled states. A view that sets none of them keeps its own background.
 */
object ShapeHelper {

    /** Reads the shape attributes of [attrs] and, when any is set, makes them [view]'s background. */
    @JvmStatic
    fun apply(view: View, attrs: AttributeSet?): Boolean {
        // Views built without XML attributes have nothing to read, so false is returned and
        // nothing changes.
        if (attrs == null) return false
        // Every read must happen before the recycle below, because the array cannot be used after
        // it is recycled.
        val a = view.context.obtainStyledAttributes(attrs, R.styleable.HShapeView)
        // null for a colour the view leaves unset; every Int is a colour that can be set
        fun color(index: Int): Int? = if (a.hasValue(index)) a.getColor(index, 0) else null
        val solid = color(R.styleable.HShapeView_shape_solidColor)
        val selectedSolid = color(R.styleable.HShapeView_shape_selectedSolidColor)
        val disabledSolid = color(R.styleable.HShapeView_shape_disabledSolidColor)
        val stroke = color(R.styleable.HShapeView_shape_strokeColor)
        val selectedStroke = color(R.styleable.HShapeView_shape_selectedStrokeColor)
        // A width of 0 means no stroke is drawn, even when a stroke colour is set (see base).
        val strokeWidth = a.getDimensionPixelSize(R.styleable.HShapeView_shape_strokeWidth, 0)
        val radius = a.getDimension(R.styleable.HShapeView_shape_radius, 0f)
        // The corners run top-left, top-right, bottom-right, bottom-left. An unset corner falls
        // back to the shared radius: radius 8 with topLeft 0 gives [0, 8, 8, 8].
        val corners = floatArrayOf(
            a.getDimension(R.styleable.HShapeView_shape_topLeftRadius, radius),
            a.getDimension(R.styleable.HShapeView_shape_topRightRadius, radius),
            a.getDimension(R.styleable.HShapeView_shape_bottomRightRadius, radius),
            a.getDimension(R.styleable.HShapeView_shape_bottomLeftRadius, radius)
        )
        val startColor = color(R.styleable.HShapeView_shape_startColor)
        val endColor = color(R.styleable.HShapeView_shape_endColor)
        val angle = a.getInt(R.styleable.HShapeView_shape_gradientAngle, 0)
        a.recycle()

        // Corners alone count as a shape. A view with only a radius gets a transparent rounded
        // background, because solid turns a null colour into 0.
        val hasCorners = corners.any { it > 0f }
        if (solid == null && selectedSolid == null && disabledSolid == null && stroke == null &&
            startColor == null && endColor == null && !hasCorners
        ) {
            return false
        }
        val shape = Shape(corners, strokeWidth)
        // A gradient wins over a solid colour. If only one end is set, it is used for both ends,
        // so start red alone gives red to red. The !! cannot fail, because this branch needs at
        // least one of the two.
        val normal = if (startColor != null || endColor != null) {
            shape.gradient(
                startColor ?: endColor!!,
                endColor ?: startColor!!,
                angle, stroke
            )
        } else {
            shape.solid(solid, stroke)
        }
        view.background = if (selectedSolid == null && selectedStroke == null && disabledSolid == null) {
            normal
        } else {
            // StateListDrawable uses the first state that matches. So disabled is tested before
            // selected, and the empty state set goes last as the catch-all; adding it first would
            // hide the others.
            StateListDrawable().apply {
                if (disabledSolid != null) {
                    addState(intArrayOf(-android.R.attr.state_enabled), shape.solid(disabledSolid, stroke))
                }
                // The selected look falls back to the normal solid and stroke. It is always a
                // solid fill, even when the normal look is a gradient.
                if (selectedSolid != null || selectedStroke != null) {
                    addState(
                        intArrayOf(android.R.attr.state_selected),
                        shape.solid(selectedSolid ?: solid, selectedStroke ?: stroke)
                    )
                }
                addState(intArrayOf(), normal)
            }
        }
        return true
    }

    /**
     * Holds the corner radii and stroke width shared by every state. Each call makes a new
     * GradientDrawable, so the states never share one drawable.
     */
    private class Shape(private val corners: FloatArray, private val strokeWidth: Int) {

        fun solid(color: Int?, stroke: Int?): Drawable = base(stroke).apply {
            setColor(color ?: 0)
        }

        fun gradient(start: Int, end: Int, angle: Int, stroke: Int?): Drawable = base(stroke).apply {
            orientation = orientationOf(angle)
            colors = intArrayOf(start, end)
        }

        private fun base(stroke: Int?) = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // GradientDrawable takes an x and a y radius for each corner, so each corner value is
            // written twice.
            cornerRadii = floatArrayOf(
                corners[0], corners[0], corners[1], corners[1],
                corners[2], corners[2], corners[3], corners[3]
            )
            // A stroke needs both a colour and a positive width.
            if (stroke != null && strokeWidth > 0) setStroke(strokeWidth, stroke)
        }

        /**
         * The angle is first brought into 0..359, so -90 becomes 270 (TOP_BOTTOM) and 450 becomes
         * 90 (BOTTOM_TOP). Only multiples of 45 pick a direction; any other value, such as 30,
         * falls back to LEFT_RIGHT.
         */
        private fun orientationOf(angle: Int): GradientDrawable.Orientation =
            when (((angle % 360) + 360) % 360) {
                45 -> GradientDrawable.Orientation.BL_TR
                90 -> GradientDrawable.Orientation.BOTTOM_TOP
                135 -> GradientDrawable.Orientation.BR_TL
                180 -> GradientDrawable.Orientation.RIGHT_LEFT
                225 -> GradientDrawable.Orientation.TR_BL
                270 -> GradientDrawable.Orientation.TOP_BOTTOM
                315 -> GradientDrawable.Orientation.TL_BR
                else -> GradientDrawable.Orientation.LEFT_RIGHT
            }
    }
}
