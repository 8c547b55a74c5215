/*
 * Shows a full-screen guide to live-room viewers, one tip at a time, and records in UserSession
 * that each tip was seen. show() checks the same flags that onViewCreated reads later, so the
 * dialog opens only when a tip is pending. onViewCreated picks the first pending tip and wires a
 * tap on the guide view to step onward or close. Each tip clears its own flag once filled in, so
 * it appears at most once.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import nk.UserSession
import ff.ViewClickUtil
import com.fengyou.books.R.id as ViewIds

/*
 * 左右滑动清屏引导弹窗
 */
class ClearScreenGuideDialog : BaseDialogFragment() {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()


    companion object {
        fun show(activity: Context?) {
            activity?.let {
                // Anchors, and screens outside a live room, never get the guide.
                if (!LiveRoomManager.instance.isAnchor() && LiveRoomManager.instance.isLiveRoom()) {
                    val shouldClear = UserSession.shouldShowClearScreenGuide()
                    val shouldSwitch = UserSession.shouldShowSwitchLiveGuide()
                    val isVideoLive = LiveRoomManager.instance.isVideoLive()
                    // Together the two checks mean: in a video live, open if either tip is
                    // pending; otherwise open only if the switch tip is pending. Example: not
                    // video, shouldSwitch=false and shouldClear=true give canShow=false, so
                    // nothing opens.
                    val canShow = isVideoLive || shouldSwitch
                    val canShowClear = !isVideoLive || shouldSwitch || shouldClear
                    if (canShow && canShowClear) {
                        val dialogFragment = ClearScreenGuideDialog()
                        dialogFragment.showDialog(
                            supportFM = activity,
                            tag = ClearScreenGuideDialog::class.java.simpleName
                        )
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_clear_screen_guide

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The switch tip comes first; if no flag is still set by now, the dialog closes without
        // wiring a tap.
        if (LiveRoomManager.instance.isVideoLive()) {
            if (UserSession.shouldShowSwitchLiveGuide()) {
                showSwitchLiveTip()
            } else if (UserSession.shouldShowClearScreenGuide()) {
                showClearScreenTip()
            } else {
                dismiss()
                return
            }
            // After the switch tip, a tap shows the clear tip if it is still pending; after the
            // clear tip its flag is already false, so the next tap closes.
            ViewClickUtil.setClickListener(findCachedView<ConstraintLayout>(ViewIds.guideView)!!) {
                if (UserSession.shouldShowClearScreenGuide()) {
                    showClearScreenTip()
                } else {
                    dismiss()
                }
            }
        } else {
            if (UserSession.shouldShowSwitchLiveGuide()) {
                showSwitchLiveTip()
            } else {
                dismiss()
                return
            }
            ViewClickUtil.setClickListener(findCachedView<ConstraintLayout>(ViewIds.guideView)!!) {
                dismiss()
            }
        }
    }

    override fun initWindow() {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }


    /**
     * Only found views are cached; a missing id or a view of another type yields null, and callers
     * apply !!, so the layout must contain guideView, guideImage and guideText.
     */
    private fun <T : View> findCachedView(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById<View>(id)
            if (view != null) viewCache[id] = view
        }
        return view as? T
    }

    private fun showClearScreenTip() {
        findCachedView<AppCompatImageView>(ViewIds.guideImage)!!.setImageResource(R.mipmap.ic_clear_screen_guide)
        findCachedView<AppCompatTextView>(ViewIds.guideText)!!.text =
            context?.getString(R.string.str_right_scroll_clear_screen)
        UserSession.setShouldShowClearScreenGuide(false)
    }

    private fun showSwitchLiveTip() {
        findCachedView<AppCompatImageView>(ViewIds.guideImage)!!.setImageResource(R.mipmap.ic_switch_live_guide)
        findCachedView<AppCompatTextView>(ViewIds.guideText)!!.text =
            context?.getString(R.string.str_switch_live_info)
        UserSession.setShouldShowSwitchLiveGuide(false)
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy; clearing them makes a recreated view be
        // looked up afresh.
        clearViewCache()
    }
}
