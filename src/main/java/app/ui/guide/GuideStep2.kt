package app.ui.guide

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.fengyou.books.R
import ff.ViewClickUtil
import com.binioter.guideview.Component
import we.DensityUtils

/**
 * Description: 开启语音聊天室引导第二步
 */
class GuideStep2(private val anchorY: Int, private val onClickDismiss: (Boolean) -> Unit) : Component {
    private var computedTopMargin = 0

    override fun getAnchor(): Int {
        return 4
    }

    override fun getXOffset(): Int {
        return 0
    }

    override fun getYOffset(): Int {
        // This depends on computedTopMargin, which getView sets. If it is called before getView, the
        // margin is still 0 and this returns -30.
        return -(DensityUtils.px2dp(computedTopMargin) + 30)
    }

    override fun getFitPosition(): Int {
        return 32
    }

    override fun getView(inflater: LayoutInflater?): View {
        val view = inflater?.inflate(R.layout.guide_open_voice_room_step2, null)
        if (view is LinearLayout && view.childCount > 1) {
            // 添加点击事件处理
            view.getChildAt(0)?.let { crossIcon ->
                ViewClickUtil.setClickListener(crossIcon) { onDismissClicked(crossIcon) }
            }
            val textView = view.getChildAt(1)
            val params = (textView?.layoutParams as? LinearLayout.LayoutParams)?.apply {
                width = DensityUtils.screenWidth()
                // The margin is in px and getYOffset converts it back to dp. Example at density 3 with
                // anchorY 600 and a 72 px status bar: 600 - 72 - 162 - 2 = 364 px, so getYOffset gives
                // -(121 + 30) = -151.
                computedTopMargin = anchorY - DensityUtils.getStatusBarHeight() - DensityUtils.dp2px(54f) - 2
                topMargin = computedTopMargin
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
