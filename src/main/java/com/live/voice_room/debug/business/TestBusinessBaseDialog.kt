/*
 * A base bottom-sheet dialog for debug menus. It fills the full width, sets its height to the
 * screen height minus the status bar and 52dp, rises from the bottom and shows a three-column
 * grid. Subclasses supply getMenuItems and handle onItemChosen. They must call setupRecyclerView
 * after the view exists, because it uses requireView().
 */
package com.live.voice_room.debug.business

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R
import com.hray.library.ui.base.BaseDialogFragment
import com.fengyou.books.R.id as ViewIds
import we.DensityUtils

open class TestBusinessBaseDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.test_dialog_business_main
    }

    override fun isFullWidth()=true

    override fun initWindow() {
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.getScreenHeight() - DensityUtils.getStatusBarHeight() - DensityUtils.dp2px(
                52F
            )
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
    }

    open fun getMenuItems(): List<DebugBusinessMainActivity.TestItemBean> {
        return emptyList()
    }

    open fun onItemChosen(id: Int){

    }

    fun setupRecyclerView(){
        val adapter = BaseItemAdapter()
        adapter.setList(getMenuItems())
        adapter.addChildClickViewIds(R.id.itemTv)
        // The position indexes adapter.data, so onItemChosen receives the tapped item's own id
        // rather than its position. The base getMenuItems returns an empty list, which leaves the
        // grid empty.
        adapter.setOnItemChildClickListener { _, _, position ->
            val item = adapter.data[position]
            onItemChosen(item.id)
        }
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter = adapter
    }
}
