package kotlinx.android.synthetic.main.dialog_live_sound_effect2.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R

/*
 * View accessors for layout dialog_live_sound_effect2, used by LiveVoiceMusicView in place of the
 * Kotlin Android Extensions synthetics. Each looks up its id in this view.
 */

val View.rv: RecyclerView
    get() = findViewById(R.id.rv)
