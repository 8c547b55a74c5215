package com.hray.library.widget.rv

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A LinearLayoutManager that catches the "inconsistency detected" IndexOutOfBoundsException that
 * RecyclerView throws when the data changes during a layout pass, so a fast-changing list (the
 * public screen) does not crash; the next layout pass draws it right.
 */
class CatchLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
