package gi

import com.hray.library.ui.base.mvp.HMvpView
import com.live.voice_room.bussness.login.activity.VerifyPhoneCodeActivity

/** The phone verification screen as its presenter sees it. */
interface VerifyPhoneCodeView : HMvpView {
    fun getActivity(): VerifyPhoneCodeActivity

    /** The code went out: show the code entry. */
    fun onCodeSent()

    /** The phone is bound; [record] is the server's answer. */
    fun onBindSuccess(phoneNumber: String, areaCode: String, record: String)

    /** The code checked out: go on to the new password. */
    fun goToResetPassword()
}
