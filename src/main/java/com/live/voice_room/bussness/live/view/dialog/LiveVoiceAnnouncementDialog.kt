/*
 * A popup with the room announcement, read from LiveRoomManager's current roomInfo when the popup
 * is created. It is as wide as the screen and is shown through show11 just below a given anchor
 * view. If there is no text, it shows an empty-state view instead of the scrolling content.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import com.fengyou.books.R
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.lxj.xpopup.core.PositionPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils
import com.lxj.xpopup.XPopup

/**
 *   直播间的公告
 */
@SuppressLint("ViewConstructor")
class LiveVoiceAnnouncementDialog @JvmOverloads constructor(
    context: Context
) : PositionPopupView(context) {


    override fun getImplLayoutId(): Int {
        return R.layout.dialog_live_voice_announcement
    }

    override fun getPopupWidth(): Int {
        return DensityUtils.screenWidth()
    }

    override fun onCreate() {
        super.onCreate()


        // A null roomInfo and an empty announcement both lead to the empty state.
        if (LiveRoomManager.instance.roomInfo?.announcement.isNullOrEmpty()) {
            findViewById<ScrollView>(ViewIds.scrollView).visibility = GONE
            findViewById<TextView>(ViewIds.tv_null).visibility = VISIBLE
        } else {
            // The scroll view and the empty-state view are always set opposite to each other, so
            // only one of them is visible.
            findViewById<TextView>(ViewIds.tv_content).text = LiveRoomManager.instance.roomInfo?.announcement
            findViewById<ScrollView>(ViewIds.scrollView).visibility = VISIBLE
            findViewById<TextView>(ViewIds.tv_null).visibility = GONE
        }



    }

    companion object {
        fun show11(context: Context, view: View) {
            val livePkSettingViewPopView = LiveVoiceAnnouncementDialog(context)

            // The vertical offset is the anchor's bottom plus its height. For example, bottom 200
            // and height 50 give an offset of 250. The popup is centred horizontally and scales in
            // from its centre.
            XPopup.Builder(context)
                .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
                .isCenterHorizontal(true)
                .offsetY(view.bottom+view.height)
                .asCustom(livePkSettingViewPopView)
                .show()
        }
    }
}
