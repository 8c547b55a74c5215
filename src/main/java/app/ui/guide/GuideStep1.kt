/*
 * Provides the first step of the voice-room guide as a guideview Component, with a fixed anchor,
 * offsets and fit position. Its view comes from a layout whose first child acts as a close button
 * and whose second child is a text block placed relative to anchorY. Tapping the close child calls
 * onClickDismiss with true.
 */
package app.ui.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.fengyou.books.R
import ff.ViewClickUtil
import com.binioter.guideview.Component
import we.DensityUtils

/**
 * Description: 开启语音聊天室引导
 */
class GuideStep1(private val anchorY: Int, private val onClickDismiss: (Boolean) -> Unit) : Component {
    override fun getAnchor(): Int {
        return 2
    }

    override fun getXOffset(): Int {
        return -20
    }

    override fun getYOffset(): Int {
        return -15
    }

    override fun getFitPosition(): Int {
        return 48
    }

    override fun getView(inflater: LayoutInflater?): View {
        val view = inflater?.inflate(R.layout.guide_open_voice_room_step1, null)
        if (view is LinearLayout && view.childCount > 1) {
            // 添加点击事件处理
            view.getChildAt(0)?.let { crossIcon ->
                ViewClickUtil.setClickListener(crossIcon) { onDismissClicked(crossIcon) }
            }
            val textView = view.getChildAt(1)
            val params = (textView?.layoutParams as? LinearLayout.LayoutParams)?.apply {
                // At width 1080 and density 3, this gives 1080 − 297 = 783 px.
                width = DensityUtils.screenWidth() - DensityUtils.dp2px(99f)
                // Margin in px: anchorY 1000, a 72 px status bar and density 3 give 1000 − 72 −
                // 615 = 313. An anchorY below the status bar plus 205 dp gives a negative margin
                // that pulls the text upward.
                topMargin = anchorY - DensityUtils.getStatusBarHeight() - DensityUtils.dp2px(205f)
            }
            textView?.layoutParams = params
        }

        // 返回整个容器，布局不是 LinearLayout 时返回空 View
        return (view as? LinearLayout) ?: View(inflater?.context)
    }

    private fun onDismissClicked(view: View) {
        onClickDismiss.invoke(true)
    }
}
