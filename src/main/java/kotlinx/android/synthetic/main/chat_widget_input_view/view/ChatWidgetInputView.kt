package kotlinx.android.synthetic.main.chat_widget_input_view.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fengyou.books.R

/*
 * View accessors for layout chat_widget_input_view, used by InputView in place of the Kotlin
 * Android Extensions synthetics. Each looks up its id in this view.
 */

val View.faceImg: ImageView
    get() = findViewById(R.id.faceImg)

val View.giftImg: ImageView
    get() = findViewById(R.id.giftImg)

val View.mBtnPress: TextView
    get() = findViewById(R.id.mBtnPress)

val View.mEtInput: EditText
    get() = findViewById(R.id.mEtInput)

val View.mFaceLayout: View
    get() = findViewById(R.id.mFaceLayout)

val View.pictureImg: View
    get() = findViewById(R.id.pictureImg)

val View.sendBtn: View
    get() = findViewById(R.id.sendBtn)

val View.voiceImg: ImageView
    get() = findViewById(R.id.voiceImg)
