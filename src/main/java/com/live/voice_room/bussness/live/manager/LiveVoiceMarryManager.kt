package com.live.voice_room.bussness.live.manager

import android.os.Handler
import android.os.Looper
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.bean.VoiceLianmaiBean
import nk.UserSession

/**
 * The "heartbeat" (marry) round of a marry room: its stage ([currState] 0 waiting, 1 introduce,
 * 2 choose, 3 publish), the MVP (the guest with the highest heart value) and the hats.
 */
class LiveVoiceMarryManager private constructor() {

    private val stateListeners = ArrayList<Any>()
    private val mvpListeners = ArrayList<MarryMvpChangeListener>()
    private val handler = Handler(Looper.getMainLooper())

    /** The stage; listeners hear each change. */
    @get:JvmName("currStateValue")
    @set:JvmName("currStateValue")
    var currState: Int = 0
        set(value) {
            if (field == value) return
            field = value
            ArrayList(stateListeners).forEach {
                when (it) {
                    is OnMarryStateChangeListener -> it.onMarryStateChanged(value)
                    is MarryStateChangerListener -> it.onStateChanged(value)
                }
            }
        }

    fun getCurrState(): Int = currState

    var heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo? = null

    /** 1 while the user is the MVP on the boss seat. */
    val selfMvpState: Int
        get() = if (meIsMVP()) 1 else 0

    /** The seat users and the MVP. */
    val allLinkerAndMvpList: MutableList<VoiceLianmaiBean>
        get() {
            val list = ArrayList(LiveVoiceLinkerManager.getInstance().linerList)
            heartbeatProcessInfo?.heartbeatMvpInfo?.let { mvp -> if (list.none { it.userId == mvp.userId }) list.add(mvp) }
            return list
        }

    fun meIsMVP(): Boolean = heartbeatProcessInfo?.heartbeatMvpInfo?.userId == UserSession.getUserId()

    /** Gives each seat user the hat of their heart value (level 1 from 520, 2 from 1314, 3 from 5200). */
    fun calculationHat() {
        LiveVoiceLinkerManager.getInstance().linerList.forEach {
            it.hatLevel = when {
                it.heartRate >= 5200 -> 3
                it.heartRate >= 1314 -> 2
                it.heartRate >= 520 -> 1
                else -> 0
            }
        }
    }

    /** Tells the MVP views about [heartbeatProcessInfo]. */
    fun updateHeartbeatProcessInfo() {
        ArrayList(mvpListeners).forEach { it.onMvpChanged(heartbeatProcessInfo) }
    }

    fun cleanMvpInfo() {
        heartbeatProcessInfo?.heartbeatMvpInfo = null
        updateHeartbeatProcessInfo()
    }

    private val pairTask = object : Runnable {
        override fun run() {
            calculationHat()
            LiveVoiceLinkerManager.getInstance().onLinkerChangerListener?.onLinkerChanged()
            handler.postDelayed(this, PAIR_SYNC_MILLIS)
        }
    }

    /** The anchor keeps the guests' pairs and hats in sync while the choosing stage runs. */
    fun anchorAsyncPairInfo() {
        handler.removeCallbacks(pairTask)
        handler.post(pairTask)
    }

    fun stopAnchorAsyncPairInfo() {
        handler.removeCallbacks(pairTask)
    }

    fun addMarryStateChangerListener(listener: OnMarryStateChangeListener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener)
    }

    fun addMarryStateChangerListener(listener: MarryStateChangerListener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener)
    }

    fun removeMarryStateChangerListener(listener: Any?) {
        stateListeners.remove(listener)
    }

    fun addMarryMvpChangerListener(listener: MarryMvpChangeListener) {
        if (!mvpListeners.contains(listener)) mvpListeners.add(listener)
    }

    fun removeMarryMvpChangerListener(listener: MarryMvpChangeListener?) {
        mvpListeners.remove(listener)
    }

    /** Forgets the round when the room is left. */
    fun release() {
        stopAnchorAsyncPairInfo()
        currState = 0
        heartbeatProcessInfo = null
    }

    /** Pairs already shown as "joined hands", so each shows once. */
    private val shownPairs = HashSet<String>()

    /**
     * Takes a marry room's state from the server's room [info]: the seat guests' choices, hearts
     * and published marks, the MVP and the stage; the views hear what changed, and each newly
     * published pair shows as "joined hands".
     */
    fun applyRoomInfo(info: LiveRoomInfo) {
        val process = info.heartbeatProcessInfo ?: LiveRoomInfo.HeartbeatProcessInfo()
        val stateChanged = currState != process.processMark
        currState = process.processMark
        val seats = info.voiceLiveLianmaiSimples ?: emptyList<VoiceLianmaiBean>()
        var changed = stateChanged
        for (bean in LiveVoiceLinkerManager.getInstance().linerList) {
            val server = seats.firstOrNull { it.userId == bean.userId } ?: continue
            changed = takeMarryFields(bean, server) || changed
        }
        val old = heartbeatProcessInfo
        val oldMvp = old?.heartbeatMvpInfo
        val newMvp = process.heartbeatMvpInfo
        var mvpChanged = old == null || old.mvpGiveDiaTotal != process.mvpGiveDiaTotal || oldMvp?.userId != newMvp?.userId
        if (mvpChanged) {
            heartbeatProcessInfo = process
        } else if (oldMvp != null && newMvp != null) {
            mvpChanged = takeMarryFields(oldMvp, newMvp)
        }
        if (changed) {
            calculationHat()
            LiveVoiceLinkerManager.getInstance().onLinkerChangerListener?.onLinkerChanged()
        }
        if (mvpChanged || changed) updateHeartbeatProcessInfo()
        if (process.processMark == 0) shownPairs.clear()
        val activity = stack.ActivityStack.getInstance().currentActivity()
        for (pair in process.pairList) {
            if (shownPairs.add("${pair.puUserId}:${pair.pairUserId}") && activity != null) {
                com.live.voice_room.bussness.live.view.dialog.JoinHandsSucDialog.show(activity, pair)
            }
        }
    }

    /**
     * Copies the server's choice and heart of a guest into the shown [bean]; a choice the anchor
     * published here stays published (the server hears only of mutual pairs). True when it changed.
     */
    private fun takeMarryFields(bean: VoiceLianmaiBean, server: VoiceLianmaiBean): Boolean {
        val publish = if (currState == 3 || server.isPublish) bean.isPublish || server.isPublish else false
        if (bean.optSeatNum == server.optSeatNum && bean.isPublish == publish && bean.heartRate == server.heartRate) return false
        bean.optSeatNum = server.optSeatNum
        bean.isPublish = publish
        bean.heartRate = server.heartRate
        return true
    }

    interface OnMarryStateChangeListener {
        fun onMarryStateChanged(state: Int)
    }

    interface MarryStateChangerListener {
        fun onStateChanged(state: Int)
    }

    interface MarryMvpChangeListener {
        fun onMvpChanged(heartbeatProcessInfo: LiveRoomInfo.HeartbeatProcessInfo?)
    }

    interface MvpChangerListener : MarryMvpChangeListener

    companion object {
        private const val PAIR_SYNC_MILLIS = 5000L
        private val manager = LiveVoiceMarryManager()

        @get:JvmName("instanceProperty")
        val instance: LiveVoiceMarryManager
            get() = manager

        @JvmStatic
        fun getInstance(): LiveVoiceMarryManager = manager

        @JvmStatic
        fun instance(): LiveVoiceMarryManager = manager

        @JvmStatic
        fun get(): LiveVoiceMarryManager = manager
    }
}
