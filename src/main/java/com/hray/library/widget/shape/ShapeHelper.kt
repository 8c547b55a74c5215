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

    private const val UNSET = Int.MIN_VALUE

    /** Reads the shape attributes of [attrs] and, when any is set, makes them [view]'s background. */
    @JvmStatic
    fun apply(view: View, attrs: AttributeSet?): Boolean {
        if (attrs == null) return false
        val a = view.context.obtainStyledAttributes(attrs, R.styleable.HShapeView)
        val solid = a.getColor(R.styleable.HShapeView_shape_solidColor, UNSET)
        val selectedSolid = a.getColor(R.styleable.HShapeView_shape_selectedSolidColor, UNSET)
        val disabledSolid = a.getColor(R.styleable.HShapeView_shape_disabledSolidColor, UNSET)
        val stroke = a.getColor(R.styleable.HShapeView_shape_strokeColor, UNSET)
        val selectedStroke = a.getColor(R.styleable.HShapeView_shape_selectedStrokeColor, UNSET)
        val strokeWidth = a.getDimensionPixelSize(R.styleable.HShapeView_shape_strokeWidth, 0)
        val radius = a.getDimension(R.styleable.HShapeView_shape_radius, 0f)
        val corners = floatArrayOf(
            a.getDimension(R.styleable.HShapeView_shape_topLeftRadius, radius),
            a.getDimension(R.styleable.HShapeView_shape_topRightRadius, radius),
            a.getDimension(R.styleable.HShapeView_shape_bottomRightRadius, radius),
            a.getDimension(R.styleable.HShapeView_shape_bottomLeftRadius, radius)
        )
        val startColor = a.getColor(R.styleable.HShapeView_shape_startColor, UNSET)
        val endColor = a.getColor(R.styleable.HShapeView_shape_endColor, UNSET)
        val angle = a.getInt(R.styleable.HShapeView_shape_gradientAngle, 0)
        a.recycle()

        val hasCorners = corners.any { it > 0f }
        if (solid == UNSET && selectedSolid == UNSET && disabledSolid == UNSET && stroke == UNSET &&
            startColor == UNSET && endColor == UNSET && !hasCorners
        ) {
            return false
        }
        val shape = Shape(corners, strokeWidth)
        val normal = if (startColor != UNSET || endColor != UNSET) {
            shape.gradient(
                if (startColor == UNSET) endColor else startColor,
                if (endColor == UNSET) startColor else endColor,
                angle, stroke
            )
        } else {
            shape.solid(solid, stroke)
        }
        view.background = if (selectedSolid == UNSET && selectedStroke == UNSET && disabledSolid == UNSET) {
            normal
        } else {
            StateListDrawable().apply {
                if (disabledSolid != UNSET) {
                    addState(intArrayOf(-android.R.attr.state_enabled), shape.solid(disabledSolid, stroke))
                }
                if (selectedSolid != UNSET || selectedStroke != UNSET) {
                    addState(
                        intArrayOf(android.R.attr.state_selected),
                        shape.solid(if (selectedSolid == UNSET) solid else selectedSolid,
                            if (selectedStroke == UNSET) stroke else selectedStroke)
                    )
                }
                addState(intArrayOf(), normal)
            }
        }
        return true
    }

    private class Shape(private val corners: FloatArray, private val strokeWidth: Int) {

        fun solid(color: Int, stroke: Int): Drawable = base(stroke).apply {
            setColor(if (color == UNSET) 0 else color)
        }

        fun gradient(start: Int, end: Int, angle: Int, stroke: Int): Drawable = base(stroke).apply {
            orientation = orientationOf(angle)
            colors = intArrayOf(start, end)
        }

        private fun base(stroke: Int) = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(
                corners[0], corners[0], corners[1], corners[1],
                corners[2], corners[2], corners[3], corners[3]
            )
            if (stroke != UNSET && strokeWidth > 0) setStroke(strokeWidth, stroke)
        }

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
