package common

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

/**
 * Long-press drag to reorder the rows of a list: each step swaps the two rows in [data] and in
 * [adapter] and tells [callback]; the drop ends with [Callback.onDragEnd]. [isDragEnabled] turns
 * dragging off (e.g. while a row's swipe menu is open).
 */
class DragSortHelper<T>(
    private val context: Context,
    private val data: MutableList<T>?,
    private val adapter: RecyclerView.Adapter<*>?,
    private val callback: Callback,
) : ItemTouchHelper.Callback() {

    interface Callback {
        fun onMove(from: Int, to: Int)
        fun onDragEnd()
    }

    var isDragEnabled = true

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)

    override fun isLongPressDragEnabled(): Boolean = isDragEnabled

    override fun isItemViewSwipeEnabled(): Boolean = false

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        val list = data ?: return false
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        if (from !in list.indices || to !in list.indices) return false
        if (from < to) for (i in from until to) Collections.swap(list, i, i + 1)
        else for (i in from downTo to + 1) Collections.swap(list, i, i - 1)
        adapter?.notifyItemMoved(from, to)
        callback.onMove(from, to)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        callback.onDragEnd()
    }
}
