package kotlinx.android.synthetic.main.square_fragment_new

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R
import net.lucode.hackware.magicindicator.MagicIndicator

/*
 * View accessors for layout square_fragment_new, used by SquareNewFragment and SquareTitleAdapter
 * in place of the Kotlin Android Extensions synthetics. Each looks up its id in the fragment's
 * view (requireView), so it is read once the view exists.
 */

val Fragment.filterIv: View
    get() = requireView().findViewById(R.id.filterIv)

val Fragment.indicator: MagicIndicator
    get() = requireView().findViewById(R.id.indicator)

val Fragment.iv_post: View
    get() = requireView().findViewById(R.id.iv_post)

val Fragment.sContent: View
    get() = requireView().findViewById(R.id.sContent)

val Fragment.viewpager: ViewPager2
    get() = requireView().findViewById(R.id.viewpager)
