/*
 * Places a floating enter view at the bottom-end of a root container, choosing the bottom margin
 * so the view sits just above the live room's video area or tab bar. Subclasses build the view
 * with createEnterView for data of type T. attachEnterView then positions it, and
 * defaultBottomMargin is the fallback when the tab bar cannot be measured.
 */
package app.ui.enter

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fengyou.books.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.widget.tab.LiveTabMain
import we.DensityUtils

abstract class EnterViewPositioner<T> {

    var listener: DismissListener? = null

    fun attachEnterView(rootView: ViewGroup, showEnterView: View) {
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.BOTTOM or Gravity.END

        val bottomMargin: Int
        // Video example: a 1920 px screen, 72 px status bar, density 3 and width 1080 give 1920 −
        // 72 − 228 − 810 − 12 = 798 px.
        if (LiveRoomManager.getInstance().isVideoLive) {
            // 视频直播：bottomMargin = 屏幕高度 - 状态栏高度 - 76dp - 4:3 视频高度 - 4dp间距
            bottomMargin = DensityUtils.getScreenHeight() -
                    DensityUtils.getStatusBarHeight() -
                    DensityUtils.dp2px(76f) -
                    (DensityUtils.screenWidth() * 480 / 640) -
                    DensityUtils.dp2px(4f)
        } else {
            // 非视频直播：动态获取 liveTabMain 在屏幕上的 y 坐标
            // bottomMargin = 屏幕高度 - tab的y - 12dp间距
            val tabView = rootView.rootView.findViewById<LiveTabMain>(R.id.liveTabMain)
            // rootView.rootView searches the whole window, so the tab does not have to be inside
            // rootView. A tab y of 0 or less falls back to the default margin.
            if (tabView != null) {
                val location = IntArray(2)
                tabView.getLocationOnScreen(location)
                val tabY = location[1]
                if (tabY > 0) {
                    // For example, tabY 1700 on a 1920 px screen at density 3 gives 1920 − 1700 −
                    // 36 = 184 px.
                    bottomMargin = DensityUtils.getScreenHeight() -
                            tabY -
                            DensityUtils.dp2px(12f)
                } else {
                    bottomMargin = defaultBottomMargin()
                }
            } else {
                bottomMargin = defaultBottomMargin()
            }
        }
        layoutParams.bottomMargin = bottomMargin
        rootView.addView(showEnterView, layoutParams)
    }

    /**
     * Fallback example at density 3 with a 72 px status bar: 1920 − 72 − 216 − 1080 = 552 px.
     */
    fun defaultBottomMargin(): Int {
        return DensityUtils.getScreenHeight() -
                DensityUtils.getStatusBarHeight() -
                DensityUtils.dp2px(72f) -
                DensityUtils.dp2px(360f)
    }

    /**
     * Builds the view for one item of data; attachEnterView adds it to the container afterwards.
     */
    abstract fun createEnterView(context: Context, rootView: ViewGroup, data: T): View


    interface DismissListener {
        fun onDismiss()
    }
}
