/*
 * Holds fixed live-room settings in one singleton: the Agora app id, two resolution pairs, a list
 * of video encoder dimensions, preset mode numbers and the catalog of sound effects. Each getter
 * returns the stored object itself, not a copy. The arrays from getVideoDimensions and
 * getPresetModes are therefore shared, and a write into either is seen by every later caller.
 */
package com.live.voice_room.bussness.live

import com.fengyou.books.R
import com.live.voice_room.bussness.live.view.dialog.SoundEffectDialog
import io.agora.rtc.video.VideoEncoderConfiguration

object LiveConstance {

    /**
     * Built on first read by joining two literals; every later read returns that cached string.
     */
    val agoraAppId: String by lazy {
        val key = StringBuilder()
        key.append("YOUR_AGORA_")
        key.append("APP_ID")
        return@lazy key.toString()
    }


    /**
     * Each pair lists the larger side first; getLargeResolution and getSmallResolution return the
     * same list instance on every call.
     */
    object Resolutions {
        private val smallResolution = listOf(640, 480)
        private val largeResolution = listOf(1280, 720)
        fun getLargeResolution() = largeResolution
        fun getSmallResolution() = smallResolution
    }

    /**
     * Ordered by pixel count, from 320x240 (76,800) up to 1280x720 (921,600); 854x480 is the one
     * entry built from a width and height passed directly.
     */
    private var videoDimensions = arrayOf(
        VideoEncoderConfiguration.VD_320x240,
        VideoEncoderConfiguration.VD_480x360,
        VideoEncoderConfiguration.VD_640x360,
        VideoEncoderConfiguration.VD_640x480,
        VideoEncoderConfiguration.VideoDimensions(854, 480),
        VideoEncoderConfiguration.VD_1280x720
    )

    private var presetModes = intArrayOf(
        0, 1, 2
    )

    /**
     * Effect ids run from 1 to 13 in list order, so an item's id equals its index plus one. Each
     * entry points at an asset path under /assets/effect and starts with the flag set to false.
     */
    private var soundEffects = listOf(
        SoundEffectDialog.SoundEffectItem(
            R.string.dj_effect,
            1,
            "/assets/effect/music_dj.mp3",
            false, 4400
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.spring_effect,
            2,
            "/assets/effect/music_tanhuang.mp3",
            false, 3000
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.applaud_effect,
            3,
            "/assets/effect/music_guzhang.mp3",
            false, 5000
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.sing_effect,
            4,
            "/assets/effect/music_huanchang.mp3",
            false, 5000
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.cheer_effect,
            5,
            "/assets/effect/music_huanhui.mp3",
            false, 5000
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.answer_error_effect,
            6,
            "/assets/effect/music_error.mp3",
            false, 1500
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.applaud_fierce_effect,
            7,
            "/assets/effect/music_relie.mp3",
            false, 5000
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.smile_effect_play,
            8,
            "/assets/effect/music_jianxiao.mp3",
            false, 3000
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.masses_effect,
            9,
            "/assets/effect/music_qunzhong.mp3",
            false, 5000
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.crow_effect, 10,
            "/assets/effect/music_wuya.mp3", false, 3500
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.kiss_effect, 11,
            "/assets/effect/music_xiangwen.mp3", false, 2000
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.evil_smile_effect, 12,
            "/assets/effect/music_xiee.mp3", false, 7000
        ),
        SoundEffectDialog.SoundEffectItem(
            R.string.drop_effect, 13,
            "/assets/effect/music_yuanbao.mp3", false, 3000
        )

    )

    fun getSoundEffects() = soundEffects

    fun getVideoDimensions() = videoDimensions

    fun getPresetModes() = presetModes

}
