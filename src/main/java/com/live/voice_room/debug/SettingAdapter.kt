/*
 * Binds each DebugSetBean to a row showing its title and a switch, and stores the switch state in
 * PreferenceStore under the bean's valueKey as soon as it is toggled.
 */
package com.live.voice_room.debug

import android.annotation.SuppressLint
import android.widget.CompoundButton
import android.widget.Switch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fengyou.books.R
import com.live.voice_room.debug.DebugSettingActivity.DebugSetBean
import utils.PreferenceStore

class SettingAdapter : BaseQuickAdapter<DebugSetBean, BaseViewHolder>(R.layout.test_activity_debug_setting_item) {
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    override fun convert(holder: BaseViewHolder, item: DebugSetBean) {
        holder.setText(R.id.titleTv, item.titleHint)
        val switch = holder.getView<Switch>(R.id.switchView)
        switch.isChecked = item.value
        // The listener is set on every bind and captures this row's item.
        switch.setOnCheckedChangeListener { buttonView, isChecked ->
            onSwitchChanged(item, buttonView, isChecked)
        }
    }

    companion object {
        private fun onSwitchChanged(item: DebugSetBean, button: CompoundButton, isChecked: Boolean) {
            // Only the preference is written; item.value keeps the state read when the list was
            // built.
            PreferenceStore.getInstance().putBoolean(item.valueKey, isChecked)
        }
    }
}
