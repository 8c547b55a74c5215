package kotlinx.android.synthetic.main.dialog_share

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R

/*
 * View accessors for layout dialog_share, used by ShareMobDialog in place of the Kotlin Android
 * Extensions synthetics. Each looks up its id in the fragment's view (requireView), so it is read
 * once the view exists.
 */

val Fragment.rvShare: RecyclerView
    get() = requireView().findViewById(R.id.rvShare)
