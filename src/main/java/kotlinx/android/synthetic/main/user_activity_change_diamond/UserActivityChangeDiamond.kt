package kotlinx.android.synthetic.main.user_activity_change_diamond

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.fengyou.books.R

/*
 * View accessors for layout user_activity_change_diamond, used by ChangeDiamondActivity in place
 * of the Kotlin Android Extensions synthetics. Each looks up its id in the activity's content.
 */

val Activity.et_diamond_num: EditText
    get() = findViewById(R.id.et_diamond_num)

val Activity.iv_clear: View
    get() = findViewById(R.id.iv_clear)

val Activity.tv_change_all: View
    get() = findViewById(R.id.tv_change_all)

val Activity.tv_change_tips: TextView
    get() = findViewById(R.id.tv_change_tips)

val Activity.tv_diamond_balance: TextView
    get() = findViewById(R.id.tv_diamond_balance)

val Activity.tv_sure: View
    get() = findViewById(R.id.tv_sure)
