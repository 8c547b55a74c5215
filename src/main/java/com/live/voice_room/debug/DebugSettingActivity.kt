/*
 * Lists debug switches in a RecyclerView: buildItems reads each switch's current value from
 * PreferenceStore by its key, and SettingAdapter writes changes back under the same key.
 */
package com.live.voice_room.debug

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.ui.base.HActivity
import com.hray.library.ui.base.mvp.HMvpPresenter
import com.fengyou.books.R.id as ViewIds
import utils.PreferenceStore

class DebugSettingActivity : HActivity<HMvpPresenter<*>>() {
    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, DebugSettingActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.test_activity_debug_setting

    override fun initView() {
        findViewById<RecyclerView>(ViewIds.settingRecyclerView)
            .setAdapter(SettingAdapter().apply { setList(buildItems()) })
    }

    /**
     * valueKey and the key passed to readSetting must be the same string; otherwise the switch
     * shows one setting and writes another.
     */
    fun buildItems(): List<DebugSetBean> {
        return mutableListOf(
            DebugSetBean(
                1,
                "允许1V1通话截图",
                "Debug_Key_Enable_Screenshot",
                readSetting("Debug_Key_Enable_Screenshot")
            )
        )
    }

    /**
     * A key that has never been written reads as defValue, which is false by default.
     */
    fun readSetting(key: String, defValue: Boolean = false): Boolean {
        return PreferenceStore.getInstance().getBoolean(key, defValue)
    }

    /**
     * value is a snapshot taken when the list is built.
     */
    data class DebugSetBean(
        var id: Int,
        var titleHint: String,
        var valueKey: String,
        var value: Boolean,
    )
}
