// Stand-in for guideview's com.binioter.guideview.GuideBuilder (library not served here): collects
// the target view, the mask settings and the components of a Guide.
package com.binioter.guideview

import android.view.View

/** Settings of one guide; [createGuide] makes the guide, which the caller shows. */
class GuideBuilder {
    internal var targetView: View? = null
    internal var alpha = 255
    internal var corner = 0
    internal var paddingLeft = 0
    internal var paddingTop = 0
    internal var paddingRight = 0
    internal var paddingBottom = 0
    internal var listener: OnVisibilityChangedListener? = null
    internal val components = mutableListOf<Component>()

    /** Told when the guide appears and when it goes away. */
    interface OnVisibilityChangedListener {
        fun onShown()

        fun onDismiss()
    }

    /** The view left uncovered and pointed at. */
    fun setTargetView(view: View?): GuideBuilder = apply { targetView = view }

    /** Opacity of the dark mask, 0 to 255. */
    fun setAlpha(alpha: Int): GuideBuilder = apply { this.alpha = alpha.coerceIn(0, 255) }

    /** Corner radius in px of the hole around the target. */
    fun setHighTargetCorner(corner: Int): GuideBuilder = apply { this.corner = corner }

    fun setHighTargetPaddingLeft(padding: Int): GuideBuilder = apply { paddingLeft = padding }

    fun setHighTargetPaddingTop(padding: Int): GuideBuilder = apply { paddingTop = padding }

    fun setHighTargetPaddingRight(padding: Int): GuideBuilder = apply { paddingRight = padding }

    fun setHighTargetPaddingBottom(padding: Int): GuideBuilder = apply { paddingBottom = padding }

    fun setOnVisibilityChangedListener(listener: OnVisibilityChangedListener?): GuideBuilder =
        apply { this.listener = listener }

    fun addComponent(component: Component): GuideBuilder = apply { components.add(component) }

    fun createGuide(): Guide = Guide(this)
}
