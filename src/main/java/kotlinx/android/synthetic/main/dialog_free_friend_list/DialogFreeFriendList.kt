package kotlinx.android.synthetic.main.dialog_free_friend_list

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout

/*
 * View accessors for layout dialog_free_friend_list, used by FreeFriendListDialog in place of the
 * Kotlin Android Extensions synthetics. Each looks up its id in the fragment's view (requireView),
 * so it is read once the view exists.
 */

val Fragment.et_search: EditText
    get() = requireView().findViewById(R.id.et_search)

val Fragment.rvRefresh: HRefreshRecyclerLayout
    get() = requireView().findViewById(R.id.rvRefresh)

val Fragment.tv_empty_notice: TextView
    get() = requireView().findViewById(R.id.tv_empty_notice)

val Fragment.tv_sure: View
    get() = requireView().findViewById(R.id.tv_sure)

val Fragment.tv_value_complete: TextView
    get() = requireView().findViewById(R.id.tv_value_complete)
