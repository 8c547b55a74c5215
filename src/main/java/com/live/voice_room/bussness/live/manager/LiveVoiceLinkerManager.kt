package com.live.voice_room.bussness.live.manager

import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import io.agora.rtc.IRtcEngineEventHandler
import nk.UserSession

/**
 * The mic seats of the voice room: who sits where, and the user's own linker state
 * (0 not on mic, 1 waiting in the mic queue, 3 on a seat).
 */
class LiveVoiceLinkerManager private constructor() {

    /** The users on seats, by seat number. */
    @get:JvmName("linerListValue")
    val linerList: MutableList<VoiceLianmaiBean> = ArrayList()

    /** Screen positions of the seats' avatars (seat 0 the host's), set by the seat view. */
    val userImgLocalList: MutableList<IntArray> = ArrayList()

    private val stateListeners = ArrayList<StateChangeListener>()

    var onLinkerChangerListener: OnLinkerChangeListener? = null
    @set:JvmName("onGiftLinkerChangerListenerValue")
    var onGiftLinkerChangerListener: OnLinkerChangeListener? = null
    var onAudioVolumeListener: OnAudioVolumeListener? = null

    /** The user's linker state; listeners hear each change. */
    @get:JvmName("linkerStateValue")
    @set:JvmName("linkerStateValue")
    var linkerState: Int = 0
        set(value) {
            if (field == value) return
            field = value
            ArrayList(stateListeners).forEach { it.onStateChanged(value) }
        }

    fun getLinkerState(): Int = linkerState

    /** True while the user sits on a seat. */
    @get:JvmName("isLinkerProperty")
    val isLinker: Boolean
        get() = linerList.any { it.userId == UserSession.getUserId() }

    fun isLinker(): Boolean = isLinker

    /** The ids of the users on seats. */
    val currLinkerUserIds: List<Long>
        get() = linerList.map { it.userId }

    fun getLinerList(): MutableList<VoiceLianmaiBean> = linerList

    /** Replaces the seats with [list] (the room info's or a seat notice's) and tells the views. */
    fun initLinkerList(list: List<VoiceLianmaiBean>?) {
        val wasLinker = isLinker
        linerList.clear()
        list?.let { linerList.addAll(it.sortedBy { bean -> bean.seatNum }) }
        val state = if (isLinker) 3 else if (linkerState == 3) 0 else linkerState
        if (state != linkerState) {
            linkerState = state
        } else if (wasLinker != isLinker) {
            // Seated or unseated with no change of state (the seat call set it first): the views
            // that follow the user's seat are told again.
            ArrayList(stateListeners).forEach { it.onStateChanged(state) }
        }
        onLinkerChangerListener?.onLinkerChanged()
    }

    fun addStateChangerListener(listener: StateChangeListener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener)
    }

    fun removeStateChangerListener(listener: StateChangeListener) {
        stateListeners.remove(listener)
    }

    fun setOnGiftLinkerChangerListener(listener: OnLinkerChangeListener?) {
        onGiftLinkerChangerListener = listener
    }

    /** Volumes reported by the engine, passed to the seat view. */
    fun onAudioVolume(infos: Array<out IRtcEngineEventHandler.AudioVolumeInfo>) {
        onAudioVolumeListener?.onAudioVolume(infos)
    }

    /** Forgets the seats when the room is left. */
    fun release() {
        linerList.clear()
        linkerState = 0
    }

    /** The user's seat: 0 the anchor's, 1-8 a mic seat, -1 none. */
    val mySeat: Int
        get() = if (LiveRoomManager.getInstance().isAnchor) 0
        else linerList.firstOrNull { it.userId == UserSession.getUserId() }?.seatNum ?: -1

    /** A seat that somebody sits on, drawn at random (the user's own seat when none). */
    val randomSeat: Int
        get() = linerList.map { it.seatNum }.randomOrNull() ?: mySeat

    /** A dice's face, 1 to 6. */
    val randomTouzi: Int
        get() = kotlin.random.Random.nextInt(1, 7)

    /** A lucky number from 0 to [max]. */
    fun getRandomTouzi(max: Int): Int = kotlin.random.Random.nextInt(max + 1)

    interface StateChangeListener {
        fun onStateChanged(state: Int)
    }

    interface OnLinkerChangeListener {
        fun onLinkerChanged()
    }

    interface OnAudioVolumeListener {
        fun onAudioVolume(infos: Array<out IRtcEngineEventHandler.AudioVolumeInfo>)
    }

    companion object {
        private val manager = LiveVoiceLinkerManager()

        @get:JvmName("instanceProperty")
        val instance: LiveVoiceLinkerManager
            get() = manager

        @JvmStatic
        fun getInstance(): LiveVoiceLinkerManager = manager

        @JvmStatic
        fun instance(): LiveVoiceLinkerManager = manager

        @JvmStatic
        fun get(): LiveVoiceLinkerManager = manager
    }
}
