package bg

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import com.live.voice_room.app.App
import emoticon.EmoticonRepository
import we.DensityUtils

/** Shows the emoticon names in a text (e.g. "[ee_12]") as their images. */
object EmojiSpanBuilder {

    private val names: Map<String, Int> by lazy {
        EmoticonRepository.getEmoticons().associate { it.name to it.resourceId }
    }
    private val token = Regex("\\[ee_\\d+]")

    /** [text] with each known emoticon name drawn as its image, 20dp square (28dp when [large]). */
    @JvmStatic
    fun build(text: String?, large: Boolean): Spannable {
        val spannable = SpannableString(text.orEmpty())
        val size = DensityUtils.dp2px(if (large) 28f else 20f)
        for (match in token.findAll(spannable)) {
            val resId = names[match.value] ?: continue
            val drawable = ContextCompat.getDrawable(App.context, resId) ?: continue
            drawable.setBounds(0, 0, size, size)
            spannable.setSpan(ImageSpan(drawable), match.range.first, match.range.last + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }
}
