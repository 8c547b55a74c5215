/*
 * A 150x72dp popup holding a single send item; tapping it closes the popup and then runs the
 * callback. show places it horizontally around the touch X, clamped to the anchor view's on-screen
 * bounds. Vertically, its bottom edge sits 30dp above the touch Y.
 */
package app.live.popup2

import android.content.Context
import android.view.View
import android.widget.PopupWindow
import com.fengyou.books.R
import we.DensityUtils

class SendMenuPopup(context: Context?, var onSendClick: (() -> Unit)?) : PopupWindow(context) {

    init {
        initView(context)
    }

    fun initView(context: Context?) {
        // Touches outside the popup dismiss it.
        isOutsideTouchable = true
        width = DensityUtils.dp2px(150f)
        height = DensityUtils.dp2px(72f)
        setBackgroundDrawable(null)
        val contentView = View.inflate(context, R.layout.live_joke_send_menu_dialog, null)
        // The popup is dismissed before the callback runs.
        contentView.findViewById<View>(R.id.sendTv).setOnClickListener { dismiss();onSendClick?.invoke() }
        setContentView(contentView)
    }


    companion object {
        fun show(
            nowX: Float, nowY: Float, anchorView: View, context: Context?, onSendClick: (() -> Unit)?
        ) {
            val view = anchorView
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            // nowX is measured against the anchor's on-screen left edge, so it must be a screen
            // coordinate. Example: anchor at 0, width 1080px, popup 450px (density 3). A touch at
            // 100 pins the popup to 0; at 1000 it moves to 630; at 500 it is centred at 275.
            val offsetX = nowX - location[0]
            // 根据点击位置水平放置弹窗，并限制在锚点视图范围内
            val xV: Int = when {
                offsetX < DensityUtils.dp2px(150f) / 2 -> {
                    location[0]
                }
                offsetX > view.width - DensityUtils.dp2px(150f) / 2 -> {
                    location[0] + view.width - DensityUtils.dp2px(150f)
                }
                else -> {
                    (location[0] + offsetX - DensityUtils.dp2px(150f) / 2).toInt()
                }
            }
            // Gravity 0 places the popup at absolute coordinates. Subtracting its 72dp height plus
            // a 30dp gap puts it above the finger.
            SendMenuPopup(context, onSendClick).showAtLocation(
                anchorView,
                0,
                xV,
                nowY.toInt() - DensityUtils.dp2px(30f) - DensityUtils.dp2px(72f)
            )
        }
    }
}
