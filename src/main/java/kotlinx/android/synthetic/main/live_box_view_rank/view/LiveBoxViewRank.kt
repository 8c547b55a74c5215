package kotlinx.android.synthetic.main.live_box_view_rank.view

import android.view.View
import android.widget.ImageView
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout

/*
 * View accessors for layout live_box_view_rank, used by BoxRankView in place of the Kotlin Android
 * Extensions synthetics. Each looks up its id in this view.
 */

val View.closeIv: View
    get() = findViewById(R.id.closeIv)

val View.contentRl: View
    get() = findViewById(R.id.contentRl)

val View.emptyIv: View
    get() = findViewById(R.id.emptyIv)

val View.refreshLayout: HRefreshRecyclerLayout
    get() = findViewById(R.id.refreshLayout)

val View.todayIb: ImageView
    get() = findViewById(R.id.todayIb)

val View.weekIb: ImageView
    get() = findViewById(R.id.weekIb)

val View.yesdayIb: ImageView
    get() = findViewById(R.id.yesdayIb)
