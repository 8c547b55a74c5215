package kotlinx.android.synthetic.main.widget_live_voice_botton_lianmai.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fengyou.books.R

/*
 * View accessors for layout widget_live_voice_botton_lianmai, used by LiveVoiceLianMaiButtonView
 * in place of the Kotlin Android Extensions synthetics. Each looks up its id in this view.
 */

val View.ivPhoneLian: ImageView
    get() = findViewById(R.id.ivPhoneLian)

val View.tvPhoneLian: TextView
    get() = findViewById(R.id.tvPhoneLian)
