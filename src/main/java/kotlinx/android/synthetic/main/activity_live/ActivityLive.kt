package kotlinx.android.synthetic.main.activity_live

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import com.fengyou.books.R

/*
 * View accessors for layout activity_live, used by LiveNewActivity in place of the Kotlin Android
 * Extensions synthetics. Each looks up its id in the activity's content.
 */

val Activity.pager: ViewPager2
    get() = findViewById(R.id.pager)
