package kotlinx.android.synthetic.main.widget_live_voice_start_count_time_view.view

import android.view.View
import android.widget.TextView
import com.fengyou.books.R

/*
 * View accessors for layout widget_live_voice_start_count_time_view, used by VoiceCountTimeView in
 * place of the Kotlin Android Extensions synthetics. Each looks up its id in this view.
 */

val View.countTv: TextView
    get() = findViewById(R.id.countTv)

val View.frMain: View
    get() = findViewById(R.id.frMain)
