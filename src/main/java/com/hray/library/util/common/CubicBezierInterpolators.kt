package com.hray.library.util.common

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/** Standard CSS easing curves as interpolators. */
object CubicBezierInterpolators {

    enum class Type(val x1: Float, val y1: Float, val x2: Float, val y2: Float) {
        EASE_IN_SINE(0.47f, 0f, 0.745f, 0.715f),
        EASE_OUT_SINE(0.39f, 0.575f, 0.565f, 1f),
        EASE_IN_OUT_SINE(0.445f, 0.05f, 0.55f, 0.95f),
    }

    /** The interpolator for the curve [type]. */
    @JvmStatic
    fun index(type: Type): Interpolator = PathInterpolator(type.x1, type.y1, type.x2, type.y2)
}
