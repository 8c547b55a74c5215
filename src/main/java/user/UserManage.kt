package user

import nk.UserSession
import utils.PreferenceStore

/**
 * The juvenile mode state of this device's user: on or off (kept in the session's user info, so
 * [UserSession.isJuvenileMode] blocks paying, gifting and rewarding), whether a password is set,
 * whether the mode was forced, and the restrictions the server sent with the mode.
 */
object UserManage {

    private fun prefs() = PreferenceStore.getInstance()

    fun isJuvenileModeOpen(): Boolean = UserSession.isJuvenileMode()

    fun setJuvenileModeOpen(open: Boolean) {
        UserSession.saveUserInfo(UserSession.getUserInfo().also { it.juvenileStatus = if (open) 1 else 0 })
        if (!open) setJuvenileModeForced(false)
    }

    fun hasJuvenilePwd(): Boolean = prefs().getBoolean("juvenilePwd")

    fun setHasJuvenilePwd(has: Boolean) = prefs().putBoolean("juvenilePwd", has)

    /** True while the mode was turned on by force (the screen may not be closed). */
    fun isJuvenileModeForced(): Boolean = prefs().getBoolean("juvenileForced")

    fun setJuvenileModeForced(forced: Boolean) = prefs().putBoolean("juvenileForced", forced)

    /** The text of the juvenile restrictions (restriction type 2). */
    fun getRestrictionDesc(): String = prefs().getString("juvenileRestrictionDesc")

    fun setRestrictionDesc(desc: String?) = prefs().putString("juvenileRestrictionDesc", desc)

    /** The numeric juvenile restriction (restriction type 3), 0 when none came. */
    fun getRestrictionValue(): Long = prefs().prefs.getLong("juvenileRestrictionValue", 0)

    fun setRestrictionValue(value: Long) = prefs().prefs.edit().putLong("juvenileRestrictionValue", value).apply()
}
