package kotlinx.android.synthetic.main.view_live_attention.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fengyou.books.R

/*
 * View accessors for layout view_live_attention, used by AttentionView in place of the Kotlin
 * Android Extensions synthetics. Each looks up its id in this view.
 */

val View.attentionTv: TextView
    get() = findViewById(R.id.attentionTv)

val View.guardTv: View
    get() = findViewById(R.id.guardTv)

val View.vectorImg: ImageView
    get() = findViewById(R.id.vectorImg)
