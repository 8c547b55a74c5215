package kotlinx.android.synthetic.main.user_activity_labour_union_list_new

import android.app.Activity
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout
import com.hray.library.widget.viewstate.ViewState

/*
 * View accessors for layout user_activity_labour_union_list_new, used by GuildListNewActivity in
 * place of the Kotlin Android Extensions synthetics. Each looks up its id in the activity's
 * content.
 */

val Activity.guild_refresh_layout: HRefreshRecyclerLayout
    get() = findViewById(R.id.guild_refresh_layout)

val Activity.view_state: ViewState
    get() = findViewById(R.id.view_state)
