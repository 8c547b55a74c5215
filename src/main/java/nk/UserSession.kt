package nk

import android.content.Context
import com.alibaba.fastjson.JSON
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.bussness.login.dialog.ToLoginDialog
import stack.ActivityStack
import utils.PreferenceStore

/**
 * The signed-in user's session as kept on the device: the user, its token, the device id, the
 * diamond balance and the per-user switches, all in SharedPreferences. The session is logged in
 * while it holds a token and the login has been completed ([setLoggedIn]).
 */
object UserSession {

    /** The app's settings file: a "token" cleared there logs the session out too. */
    private fun prefs() = PreferenceStore.getInstance().prefs

    private fun put(key: String, value: Any?) {
        val editor = prefs().edit()
        when (value) {
            null -> editor.remove(key)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /** The token of the current login, empty when logged out. */
    @JvmStatic
    fun getToken(): String = prefs().getString("token", null) ?: ""

    /** The device id stored at start, empty before that. */
    @JvmStatic
    fun getDeviceId(): String = prefs().getString("deviceId", null) ?: ""

    fun setDeviceId(deviceId: String?) = put("deviceId", deviceId)

    /** True while a completed login holds a token. */
    @JvmStatic
    fun isLogin(): Boolean = prefs().getBoolean("loggedIn", false) && getToken().isNotEmpty()

    /** Marks the login as completed (true) or still in its sign-up steps (false). */
    fun setLoggedIn(loggedIn: Boolean) = put("loggedIn", loggedIn)

    /** True when logged in; otherwise asks the visitor to log in and answers false. */
    @JvmStatic
    fun checkLogin(): Boolean {
        if (isLogin()) return true
        showLoginDialog()
        return false
    }

    /** Shows the "please log in" prompt (ToLoginDialog) over the top activity. */
    fun showLoginDialog() {
        val activity = ActivityStack.getInstance().currentActivity() ?: return
        ToLoginDialog.show(activity)
    }

    /** Visitor room entries counted against the visitor cap. */
    val visitCount: Int
        get() = prefs().getInt("visitCount", 0)

    /** The stored user, an empty one when none is stored. */
    @JvmStatic
    fun getUserInfo(): UserInfo =
        prefs().getString("userInfo", null)?.let { JSON.parseObject(it, UserInfo::class.java) } ?: UserInfo()

    /** Stores [info] as the session's user; its token too when it carries one. */
    @JvmStatic
    fun saveUserInfo(info: UserInfo) {
        put("userInfo", JSON.toJSONString(info))
        if (!info.token.isNullOrEmpty()) put("token", info.token)
        if (info.phone != 0L) put("lastPhone", info.phone.toString())
    }

    private fun update(change: (UserInfo) -> Unit) = saveUserInfo(getUserInfo().also(change))

    /** Drops the login: token, user and login state; the device id and last phone stay. */
    fun clearLoginInfo() {
        prefs().edit().remove("token").remove("userInfo").remove("loggedIn").remove("imPassword").apply()
    }

    @JvmStatic
    fun getUserId(): Long = getUserInfo().id

    fun saveUserId(userId: Long) = update { it.id = userId }

    fun getUserType(): Int = getUserInfo().userType

    fun setLoginType(type: Int) = put("loginType", type)

    @JvmStatic
    fun nickname(): String = getUserInfo().nickname ?: ""

    fun saveNickname(nickname: String?) = update { it.nickname = nickname }

    @JvmStatic
    fun getUserAvatar(): String = getUserInfo().headimgUrl ?: ""

    fun setHeadImgUrl(url: String?) = update { it.headimgUrl = url }

    fun getNumId(): Long = getUserInfo().numId

    fun getRedNameIcon(): String? = getUserInfo().redNameIcon

    /** The IM login password (user signature) of the session's user. */
    fun getImSig(): String = prefs().getString("imPassword", null) ?: getUserInfo().imPassword

    fun saveImPassword(password: String?) = put("imPassword", password)

    /** The bound phone, "-1" when none. */
    fun getPhone(): String = getUserInfo().phone.let { if (it == 0L) "-1" else it.toString() }

    fun setPhone(phone: Long) {
        update { it.phone = phone }
        put("lastPhone", phone.toString())
    }

    /** The phone of the last login on this device, kept after logout. */
    fun getLastPhone(): String = prefs().getString("lastPhone", null) ?: ""

    fun areaCode(): Int = prefs().getInt("areaCode", 86)

    fun setAreaCode(areaCode: Int) = put("areaCode", areaCode)

    /** 1 when a login password is set. */
    fun passwordStatus(): Int = prefs().getInt("passwordStatus", 0)

    fun setPasswordState(status: Int) = put("passwordStatus", status)

    /** The id of the user whose shared link installed or opened the app. */
    fun setShareId(shareId: String?) = put("shareId", shareId)

    @JvmStatic
    fun getDiamondBalance(): Long = getUserInfo().diamondBalance

    @JvmStatic
    fun setDiamondBalance(balance: Long) = update { it.diamondBalance = balance }

    /** The levels and level progress a gift send or purchase answers with. */
    fun updateLevels(platformLevel: Int, wealthNum: Long, wealthLevel: Int, charmNum: Long, charmLevel: Int) =
        update {
            it.platformLevel = platformLevel
            it.wealthNum = wealthNum
            it.wealthLevel = wealthLevel
            it.charmNum = charmNum
            it.charmLevel = charmLevel
        }

    @JvmStatic
    fun getNobleType(): Int = getUserInfo().nobleType

    fun setNobleType(type: Int) = update { it.nobleType = type }

    /** The noble state; 3 means expired. */
    fun nobleState(): Int = getUserInfo().nobleStatus

    fun saveNobleOpenType(type: Int) = update { it.nobleOpenType = type }

    /** Noble purchase is open to logged-in users outside juvenile mode. */
    fun canOpenNoble(): Boolean = checkLogin() && !isJuvenileMode()

    @JvmStatic
    fun isJuvenileMode(): Boolean = getUserInfo().juvenileStatus == 1

    /** 0 when the juvenile mode entry is switched off for this user. */
    fun getJuvenileConfig(): Long = getUserInfo().juvenileConfig

    /** Real-name audit status: 0 none, 1 in review, 2 passed, 3 refused. */
    fun setAuditStatus(status: Int) = update { it.auditStatus = status }

    fun isRealNameVerified(): Boolean = getUserInfo().auditStatus == 2

    /** Certification can be started unless it is in review. */
    val isCertifyAllowed: Boolean
        get() = getUserInfo().auditStatus != 1

    /** Going live needs a login and a passed real-name check. */
    fun checkLiveQualified(): Boolean = checkLogin() && isRealNameVerified()

    /** Entering another room from a broadcast needs a login. */
    fun canEnterRoom(): Boolean = checkLogin()

    /** Recording a voice post needs a login outside juvenile mode. */
    fun canRecord(): Boolean = checkLogin() && !isJuvenileMode()

    /** True when the room screen asks for the microphone (not for visitors). */
    fun needRecordAudio(): Boolean = isLogin()

    /** Whether the user is in a live room right now. */
    fun setLiveFlag(inRoom: Boolean) = put("liveFlag", inRoom)

    fun getOpenPlayAnim(): Boolean = prefs().getBoolean("openPlayAnim", true)

    fun setOpenPlayAnim(open: Boolean) = put("openPlayAnim", open)

    fun isMysteryOpen(): Boolean = prefs().getBoolean("mysteryOpen", false)

    fun setMysteryOpen(open: Boolean) = put("mysteryOpen", open)

    fun canShowMysteryTips(): Boolean = prefs().getBoolean("mysteryTips", true)

    fun setMysteryTipsShown(show: Boolean) = put("mysteryTips", show)

    fun isAgreeLiveProtocol(): Boolean = prefs().getBoolean("agreeLiveProtocol", false)

    fun setAgreeLiveProtocol(agree: Boolean) = put("agreeLiveProtocol", agree)

    fun isShowVerifyHint(): Boolean = prefs().getBoolean("showVerifyHint", true)

    fun setShowVerifyHint(show: Boolean) = put("showVerifyHint", show)

    fun needShowVoiceGuide(): Boolean = prefs().getBoolean("voiceGuide", true)

    fun setNeedShowVoiceGuide(show: Boolean) = put("voiceGuide", show)

    fun shouldShowClearScreenGuide(): Boolean = prefs().getBoolean("clearScreenGuide", true)

    fun setShouldShowClearScreenGuide(show: Boolean) = put("clearScreenGuide", show)

    fun shouldShowSwitchLiveGuide(): Boolean = prefs().getBoolean("switchLiveGuide", true)

    fun setShouldShowSwitchLiveGuide(show: Boolean) = put("switchLiveGuide", show)
}
