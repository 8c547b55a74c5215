/*
 * Bottom-sheet single-choice picker: a WheelView shows the items list starting at currentItem, and
 * Save reports the selected index to onResult before dismissing. Callers set items, currentItem,
 * cyclic, itemsVisibleCount and onResult before the view is created, because setupWheel reads them
 * once from onViewCreated.
 */
package com.live.voice_room.bussness.user.anchorCenter.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatTextView
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import ff.setClickListener
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

class PickSelectDialog : BaseDialogFragment() {

    var cyclic: Boolean = false
    var onResult: (Int) -> Unit = {}
    var itemsVisibleCount = 3
    var items: List<String> = ArrayList()
    var currentItem = 0
    /**
     * Filled lazily by findViewCached and cleared in onDestroyView, so a recreated view is looked
     * up afresh.
     */
    var viewCache = mutableMapOf<Int, View>()

    override fun getLayoutId(): Int = R.layout.user_dialog_pick_select

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
        setupWheel()

        findViewCached<AppCompatTextView>(ViewIds.tv_cancel).setClickListener {
            onCancel()
        }
        findViewCached<AppCompatTextView>(ViewIds.tv_save).setClickListener {
            onSave()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun initWindow() {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(315f))
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(@IdRes id: Int): T {
        var v = viewCache[id]
        if (v != null) return v as T
        v = view?.findViewById(id)
        if (v != null) {
            viewCache[id] = v
        }
        return v as T
    }

    private fun onCancel() {
        dismiss()
    }

    private fun onSave() {
        val wheelView = findViewCached<WheelView>(ViewIds.wv_wheel)
        val index = wheelView.currentItem
        // With an empty items list, or an index past its end, onResult is not called, yet the
        // dialog still dismisses.
        if (index < items.size) {
            onResult(index)
        }
        dismiss()
    }

    fun setupWheel() {
        findViewCached<WheelView>(ViewIds.wv_wheel).setItemsVisibleCount(itemsVisibleCount)
        findViewCached<WheelView>(ViewIds.wv_wheel).setCyclic(cyclic)
        findViewCached<WheelView>(ViewIds.wv_wheel).currentItem = currentItem
        findViewCached<WheelView>(ViewIds.wv_wheel).setLineSpacingMultiplier(2.4f)
        // The adapter gets the list object held at this moment; assigning a new list to items
        // afterwards does not reach the wheel.
        findViewCached<WheelView>(ViewIds.wv_wheel).adapter = ArrayWheelAdapter(items)
    }

}
