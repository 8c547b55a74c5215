package kotlinx.android.synthetic.main.live_box_view_gift_wheel.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R

/*
 * View accessors for layout live_box_view_gift_wheel, used by BoxGiftWheelView in place of the
 * Kotlin Android Extensions synthetics. Each looks up its id in this view.
 */

val View.rv: RecyclerView
    get() = findViewById(R.id.rv)
