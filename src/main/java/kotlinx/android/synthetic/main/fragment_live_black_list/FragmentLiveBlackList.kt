package kotlinx.android.synthetic.main.fragment_live_black_list

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.fengyou.books.R

/*
 * View accessors for layout fragment_live_black_list, used by LiveBlackEmptyFragment in place of
 * the Kotlin Android Extensions synthetics. Each looks up its id in the fragment's view
 * (requireView), so it is read once the view exists.
 */

val Fragment.backIndexTv: View
    get() = requireView().findViewById(R.id.backIndexTv)

val Fragment.roomBgIv: ImageView
    get() = requireView().findViewById(R.id.roomBgIv)
