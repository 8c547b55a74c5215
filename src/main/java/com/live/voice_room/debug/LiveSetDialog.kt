/*
 * A centered popup for debugging the live engine's audio profile. It inflates the layout from
 * getImplLayoutId, and onCreate wires the close icon and the scenario radio group once that layout
 * exists. Checking a scenario shows a toast that describes it, then calls
 * LiveEngine.getInstance().setAudioProfile with a fixed pair of arguments for that scenario.
 */
package com.live.voice_room.debug

import android.content.Context
import android.widget.ImageView
import android.widget.RadioGroup
import com.fengyou.books.R
import com.live.voice_room.bussness.live.LiveEngine
import com.lxj.xpopup.core.CenterPopupView
import com.fengyou.books.R.id as ViewIds
import we.ToastUtils

class LiveSetDialog(context: Context) : CenterPopupView(context) {

    companion object {
    }

    override fun getImplLayoutId(): Int {
        return R.layout.test_debug_dialog_live_set
    }

    /**
     * The listeners are attached after super.onCreate because the views come from the layout that
     * getImplLayoutId returns.
     */
    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(ViewIds.closeIv).setOnClickListener {
            dismiss()
        }
        // A checked id that is not one of the five listed buttons matches no branch, so no toast
        // appears and the profile stays as it is.
        findViewById<RadioGroup>(ViewIds.scenarioGroup).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.happyTv -> {
                    ToastUtils.show("娱乐场景，适用于用户需要频繁上下麦的场景。")
                    LiveEngine.getInstance().setAudioProfile(5, 1)
                }
                R.id.gameTv -> {
                    ToastUtils.show("游戏开黑场景，适用于只有人声的场景。")
                    LiveEngine.getInstance().setAudioProfile(5, 5)
                }
                R.id.chatTv -> {
                    ToastUtils.show("高音质语聊房场景，适用于音乐为主的场景。")
                    LiveEngine.getInstance().setAudioProfile(5, 3)
                }
                R.id.showTv -> {
                    ToastUtils.show("秀场场景，适用于需要高音质的单主播场景。")
                    LiveEngine.getInstance().setAudioProfile(5, 4)
                }
                R.id.educationTv -> {
                    ToastUtils.show("教育场景，适用于需要高流畅度和稳定性的场景。")
                    LiveEngine.getInstance().setAudioProfile(5, 2)
                }
            }
        }
        findViewById<RadioGroup>(ViewIds.profileGroup).setOnCheckedChangeListener { _, _ ->
        }
    }
}
