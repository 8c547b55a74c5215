/*
 * Third step of the voice-room guide as a guideview Component. It builds the same close-child and
 * text-child layout as the first step, but gives the text the full screen width and places it 156
 * dp above anchorY, less the status bar.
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
 * Description: 开启语音聊天室引导第三步
 */
class GuideStep3(private val anchorY: Int, private val onClickDismiss: (Boolean) -> Unit) : Component {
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
        val view = inflater?.inflate(R.layout.guide_open_voice_room_step3, null)
        if (view is LinearLayout && view.childCount > 1) {
            // 添加点击事件处理
            view.getChildAt(0)?.let { crossIcon ->
                ViewClickUtil.setClickListener(crossIcon) { onDismissClicked(crossIcon) }
            }
            val textView = view.getChildAt(1)
            val params = (textView?.layoutParams as? LinearLayout.LayoutParams)?.apply {
                width = DensityUtils.screenWidth()
                // Example: anchorY 1000, a 72 px status bar and density 3 give 1000 − 72 − 468 =
                // 460 px.
                topMargin = anchorY - DensityUtils.getStatusBarHeight() - DensityUtils.dp2px(156f)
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
