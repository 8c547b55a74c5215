/*
 * Shows a fixed-layout bottom sheet. The window is pinned to the bottom with a rising animation
 * and sized to full width by 346dp. The companion show creates a new instance on every call,
 * tagged with the class's simple name.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import we.DensityUtils

class MysteryMenDialog : BaseDialogFragment() {
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations=R.style.Animation_Bottom_Rising


    }

    override fun getLayoutId(): Int {
        return R.layout.user_dialog_mystery_men
    }

    override fun initWindow() {
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(346f)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    companion object {
        fun show(context: Context?) {
            // A null context makes show do nothing.
            context ?: return
            MysteryMenDialog().showDialog(context, MysteryMenDialog::class.java.simpleName)
        }
    }
}
