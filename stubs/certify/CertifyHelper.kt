// Stands in for the face/identity certification SDK helper (certify.CertifyHelper), which can't be
// had: no certification app is there, so a started certification comes straight back unfinished.
package certify

import android.app.Activity
import android.content.Intent

/** Starts a certification of [activity]'s user through the certification app and reads its result. */
class CertifyHelper(private val activity: Activity) {

    /** Starts certifying [name] with ID number [idCode]; the answer comes back as a new intent. */
    fun startCertify(name: String, idCode: String) {
        activity.startActivity(
            Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(KEY_RESULT, RESULT_CANCELLED)
        )
    }

    /** True when [intent] reports a passed certification; this stand-in never does. */
    fun parseResult(intent: Intent): Boolean = intent.getStringExtra(KEY_RESULT) == RESULT_PASSED

    private companion object {
        const val KEY_RESULT = "certify_result"
        const val RESULT_CANCELLED = "cancelled"
        const val RESULT_PASSED = "passed"
    }
}
