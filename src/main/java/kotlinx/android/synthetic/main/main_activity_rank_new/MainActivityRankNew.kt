package kotlinx.android.synthetic.main.main_activity_rank_new

import android.app.Activity
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R

/*
 * View accessors for layout main_activity_rank_new, used by MainRankNewActivity in place of the
 * Kotlin Android Extensions synthetics. Each looks up its id in the activity's content.
 */

val Activity.monthRankButton: TextView
    get() = findViewById(R.id.monthRankButton)

val Activity.titleRankButton: TextView
    get() = findViewById(R.id.titleRankButton)

val Activity.viewpager: ViewPager2
    get() = findViewById(R.id.viewpager)
