package com.live.voice_room.bussness.live.features.box.data.bean

import android.graphics.Bitmap

/**
 * The lucky box ("fish pond") of one [scene] (1 fish, 2 shrimp) for the user: their bait
 * [activitiyCoin], the price of one draw [everyUseDia] and of ten [tensUseDia], the prize [gifts],
 * the draw multiplier running for [overDuration] seconds, and the luck values.
 */
class KoiConfig {
    var scene: Int = 1
    var activitiyCoin: Int = 0
    var everyUseDia: Int = 0
    var tensUseDia: Int = 0
    var gifts: MutableList<Gift>? = null

    /** 1 when the record rank may be shown. */
    var viewRank: Int = 0
    var multiplier: Int = 0
    var overDuration: Int = 0
    var maxLucky: Int = 0
    var nowLucky: Int = 0
    var lucky: Int = 0

    /** A prize of the box and its chance (a fraction). */
    class Gift {
        var giftId: Int = 0
        var giftName: String? = null
        var giftIcon: String? = null
        var diamondNum: Int = 0
        var winProbability: Double = 0.0

        /** Where the wheel drew it and its rendered info card (local state). */
        @Transient
        var bitmap: Bitmap? = null
        var x: Float = 0f
        var y: Float = 0f
    }
}
