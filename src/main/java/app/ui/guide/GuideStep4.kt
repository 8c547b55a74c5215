/*
 * Fourth step of the voice-room guide as a guideview Component. It takes no dismiss callback, so
 * nothing in its view is made clickable. Only the second child is changed, set to the screen width
 * and offset from anchorY.
 */
package app.ui.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.fengyou.books.R
import com.binioter.guideview.Component
import we.DensityUtils

/**
 * Description: 开启语音聊天室引导第四步
 */
class GuideStep4(private val anchorY: Int) : Component {
    override fun getAnchor(): Int {
        return 2
    }

    override fun getXOffset(): Int {
        return 0
    }

    override fun getYOffset(): Int {
        return -5
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getView(inflater: LayoutInflater?): View {
        val view = inflater?.inflate(R.layout.guide_open_voice_room_step4, null)
        if (view is LinearLayout && view.childCount > 1) {
            val textView = view.getChildAt(1)
            val params = (textView?.layoutParams as? LinearLayout.LayoutParams)?.apply {
                width = DensityUtils.screenWidth()
                // Example: anchorY 1000, a 72 px status bar and density 3 give 1000 − 72 − 453 =
                // 475 px.
                topMargin = anchorY - DensityUtils.getStatusBarHeight() - DensityUtils.dp2px(151f)
            }
            textView?.layoutParams = params
        }

        // 返回整个容器，布局不是 LinearLayout 时返回空 View
        return (view as? LinearLayout) ?: View(inflater?.context)
    }
}
