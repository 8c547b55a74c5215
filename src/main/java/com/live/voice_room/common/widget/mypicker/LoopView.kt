package com.live.voice_room.common.widget.mypicker

import android.content.Context
import android.util.AttributeSet
import com.contrarywind.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView

/** A wheel of text items (the date wheels): scroll and pick; [setListener] hears the pick. */
class LoopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WheelView(context, attrs) {

    private var items: List<String?> = emptyList()

    /** Told the position of the item the wheel settled on. */
    fun interface LoopListener {
        fun onItemSelect(position: Int)
    }

    /** Shows [list] as the wheel's items. */
    fun setArrayList(list: List<String?>) {
        items = list
        adapter = ArrayWheelAdapter(list)
    }

    /** The text of the current item ("" with no items). */
    val currentItemValue: String
        get() = items.getOrNull(currentItem) ?: ""

    /** Stops the wheel wrapping around at its ends. */
    fun setNotLoop() = setCyclic(false)

    fun setListener(listener: LoopListener) = setOnItemSelectedListener { listener.onItemSelect(it) }
}
