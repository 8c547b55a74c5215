package we

import nk.UserSession

/** The signed-in account's standing. */
object AccountState {

    /** Whether the account holds a noble title that has not expired. */
    @JvmStatic
    val isVip: Boolean
        get() = UserSession.getNobleType() > 0 && UserSession.nobleState() != 3
}
