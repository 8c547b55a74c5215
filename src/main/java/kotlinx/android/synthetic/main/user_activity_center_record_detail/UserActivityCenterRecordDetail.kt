package kotlinx.android.synthetic.main.user_activity_center_record_detail

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fengyou.books.R

/*
 * View accessors for layout user_activity_center_record_detail, used by CenterRecordActivity in
 * place of the Kotlin Android Extensions synthetics. Each looks up its id in the activity's
 * content.
 */

val Activity.iv_calendar_red: View
    get() = findViewById(R.id.iv_calendar_red)

val Activity.ll_no_top: View
    get() = findViewById(R.id.ll_no_top)

val Activity.rv_career: RecyclerView
    get() = findViewById(R.id.rv_career)

val Activity.tv_balance: View
    get() = findViewById(R.id.tv_balance)

val Activity.tv_month: TextView
    get() = findViewById(R.id.tv_month)

val Activity.tv_total_number: TextView
    get() = findViewById(R.id.tv_total_number)

val Activity.tv_total_title: TextView
    get() = findViewById(R.id.tv_total_title)
