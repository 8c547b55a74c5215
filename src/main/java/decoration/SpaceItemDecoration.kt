package decoration

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps between the items of a list or grid: [horizontalSpacing] between columns and
 * [verticalSpacing] between rows (pixels); with [includeEdge] the outer edges get them too.
 * Built with [builder].
 */
class SpaceItemDecoration private constructor(
    private val horizontalSpacing: Int,
    private val verticalSpacing: Int,
    private val includeEdge: Boolean,
    private val gravity: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = horizontalSpacing - column * horizontalSpacing / spanCount
            outRect.right = (column + 1) * horizontalSpacing / spanCount
            if (position < spanCount) outRect.top = verticalSpacing
            outRect.bottom = verticalSpacing
        } else {
            outRect.left = column * horizontalSpacing / spanCount
            outRect.right = horizontalSpacing - (column + 1) * horizontalSpacing / spanCount
            if (position >= spanCount) outRect.top = verticalSpacing
        }
        if (gravity == Gravity.CENTER && spanCount == 1) {
            outRect.left = horizontalSpacing / 2
            outRect.right = horizontalSpacing / 2
        }
    }

    class Builder {
        private var horizontal = 0
        private var vertical = 0
        private var includeEdge = false
        private var gravity = Gravity.NO_GRAVITY

        /** The same gap between columns and rows. */
        fun spacing(spacing: Int) = apply { horizontal = spacing; vertical = spacing }

        fun horizontalSpacing(spacing: Int) = apply { horizontal = spacing }

        fun verticalSpacing(spacing: Int) = apply { vertical = spacing }

        fun includeEdge(includeEdge: Boolean) = apply { this.includeEdge = includeEdge }

        fun gravity(gravity: Int) = apply { this.gravity = gravity }

        fun build() = SpaceItemDecoration(horizontal, vertical, includeEdge, gravity)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
