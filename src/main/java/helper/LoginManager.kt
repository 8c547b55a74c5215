package helper

import nk.UserSession

/** Gates in the live room that visitors pass only after logging in. */
object LoginManager {

    /** Banner links open for logged-in users; a visitor is asked to log in. */
    fun canOpenBanner(): Boolean = UserSession.checkLogin()

    /** Profiles open from the rank tab for logged-in users; a visitor is asked to log in. */
    fun canOpenUserInfo(): Boolean = UserSession.checkLogin()
}
