package kotlinx.android.synthetic.main.main_activity_search

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.fengyou.books.R

/*
 * View accessors for layout main_activity_search, used by SearchActivity in place of the Kotlin
 * Android Extensions synthetics. Each looks up its id in the activity's content.
 */

val Activity.clearSearchButton: View
    get() = findViewById(R.id.clearSearchButton)

val Activity.searchEditText: EditText
    get() = findViewById(R.id.searchEditText)

val Activity.titleBackButton: View
    get() = findViewById(R.id.titleBackButton)
