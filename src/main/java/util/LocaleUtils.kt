package util

import com.hray.library.util.language.SupportLanguageUtil
import com.live.voice_room.app.App

/** Text formats that depend on the app's language. */
object LocaleUtils {

    /**
     * True in the home (Chinese) language, whose counts are written after their label as is;
     * other languages put the count into a formatted string.
     */
    fun isSimpleFormat(): Boolean = !SupportLanguageUtil.isSupportLanguage(App.getContext())
}
