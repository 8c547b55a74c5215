package com.live.voice_room.app

import gk.ApiClient

/**
 * The app's fixed settings: its distribution channel and the addresses of its web pages, which
 * the backend serves under `h5/` of the base URL setting.
 */
object AppConfig {

    /** The distribution channel this build is made for (sent with feedback). */
    @JvmStatic
    val channel: String = "official"

    private fun page(path: String): String = ApiClient.baseUrl() + "h5/" + path

    /** The user agreement. */
    @JvmStatic
    fun getUserProtocolUrl(): String = page("userProtocol")

    /** The privacy policy. */
    @JvmStatic
    fun getPrivacyProtocolUrl(): String = page("privacyProtocol")

    /** The software licence agreement. */
    @JvmStatic
    fun softwareProtocolUrl(): String = page("softwareProtocol")

    /** The community guidelines. */
    @JvmStatic
    fun guidelinesUrl(): String = page("guidelines")

    /** The rank rules; the caller appends the rank type. */
    @JvmStatic
    fun getRankRuleUrl(): String = page("rankRule?type=")

    @JvmStatic
    fun getFeedbackUrl(): String = page("feedback")

    /** The invite-friends page. */
    @JvmStatic
    fun getInviteUrl(): String = page("invite")

    /** The anchors' help center. */
    @JvmStatic
    fun liveHelpUrl(): String = page("liveHelp")

    /** The account cancellation notice. */
    @JvmStatic
    fun unsubscribeUrl(): String = page("unsubscribe")

    /** The recharge help page. */
    @JvmStatic
    fun rechargeUrl(): String = page("recharge")

    /** The treasure box game. */
    @JvmStatic
    fun getBoxPlayerUrl(): String = page("boxPlayer")

    /** The page a web dialog shows when it is given none. */
    @JvmStatic
    fun defaultWebUrl(): String = page("index")

    /** The guard help page. */
    @JvmStatic
    fun getGuardHelpUrl(): String = page("guardHelp")
}
