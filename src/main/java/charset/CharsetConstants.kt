package charset

import java.nio.charset.Charset

/** The character sets the app decodes IM payloads with. */
object CharsetConstants {
    /** UTF-8, the charset of the IM service's custom payloads. */
    @JvmField
    val DEFAULT: Charset = Charsets.UTF_8
}
