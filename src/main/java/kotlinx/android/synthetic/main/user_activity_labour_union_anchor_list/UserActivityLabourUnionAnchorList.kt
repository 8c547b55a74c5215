package kotlinx.android.synthetic.main.user_activity_labour_union_anchor_list

import android.app.Activity
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout

/*
 * View accessors for layout user_activity_labour_union_anchor_list, used by
 * GuildAnchorListActivity in place of the Kotlin Android Extensions synthetics. Each looks up its
 * id in the activity's content.
 */

val Activity.anchor_refresh_layout: HRefreshRecyclerLayout
    get() = findViewById(R.id.anchor_refresh_layout)
