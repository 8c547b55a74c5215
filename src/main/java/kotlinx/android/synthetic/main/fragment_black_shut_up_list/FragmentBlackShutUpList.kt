package kotlinx.android.synthetic.main.fragment_black_shut_up_list

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.fengyou.books.R
import com.hray.library.widget.refresh.HRefreshRecyclerLayout

/*
 * View accessors for layout fragment_black_shut_up_list, used by LiveBlackListFragment in place of
 * the Kotlin Android Extensions synthetics. Each looks up its id in the fragment's view
 * (requireView), so it is read once the view exists.
 */

val Fragment.emptyViewState: View
    get() = requireView().findViewById(R.id.emptyViewState)

val Fragment.refreshLayout: HRefreshRecyclerLayout
    get() = requireView().findViewById(R.id.refreshLayout)

val Fragment.searchEt: EditText
    get() = requireView().findViewById(R.id.searchEt)
