package com.live.voice_room.bussness.live.manager

import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveHandoverList
import com.live.voice_room.bussness.live.data.bean.LiveRoomList
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import io.reactivex.disposables.Disposable
import util.Logger

/**
 * The rooms one swipes between in the live screen: the room the user is in, then the other live
 * rooms of the same type, as the room list answers.
 */
class LiveSwitchManager private constructor() {

    /** The rooms of the pager, in page order. */
    val handoverList: MutableList<LiveHandoverList.LiveInfo> = ArrayList()

    /** The pager is being dragged. */
    var isScrolling = false

    /** The room type swiped through: 1 voice. */
    var roomType = 1

    var onLiveSwitchListener: LiveSwitchListener? = null

    private var disposable: Disposable? = null

    /**
     * Reloads the rooms to swipe to. [closeRoomId] is a room that could not be entered (it is
     * dropped); the listener hears the new list, or that there is no room left.
     */
    fun checkHandoverList(closeRoomId: Long) {
        disposable?.dispose()
        LiveApi.getInstance().getLiveInfo(-1, 0, 1, PAGE_SIZE, -1)
            .subscribe(object : HttpObserver<LiveRoomList>() {
                override fun onSubscribe(d: Disposable) {
                    // A reload that drops a room is kept: the page the pager falls back to enters
                    // its room (destroySwitchApi) before the answer comes.
                    if (closeRoomId == 0L) disposable = d
                }

                override fun onSuccess(list: LiveRoomList?) {
                    updateHandover(list?.result ?: emptyList(), closeRoomId)
                }

                override fun onError(e: HttpErrorException) {
                    Logger.log("LiveSwitchManager", "room list failed: ${e.code}")
                    // Code 3 (no more data) is an empty list. After any other failure the list is not
                    // known: the pager keeps its rooms, less the one that could not be entered.
                    if (e.code == 3 || handoverList.all { it.roomId == closeRoomId }) {
                        updateHandover(emptyList(), closeRoomId)
                    } else if (closeRoomId != 0L && handoverList.removeAll { it.roomId == closeRoomId }) {
                        onLiveSwitchListener?.onHandoverUpdated(handoverList, closeRoomId, -2)
                    }
                }
            })
    }

    private fun updateHandover(rooms: List<LiveRoomList.Result>, closeRoomId: Long) {
        val currentId = LiveRoomManager.getInstance().roomId
        val kept = handoverList.filter { it.roomId != closeRoomId && (it.roomId == currentId || rooms.any { r -> r.id == it.roomId }) }
        val list = ArrayList(kept)
        rooms.filter { it.id != closeRoomId && list.none { info -> info.roomId == it.id } }.forEach {
            list.add(LiveHandoverList.LiveInfo().apply {
                roomId = it.id
                img = it.coverImg ?: ""
            })
        }
        if (list.isEmpty() || (list.size == 1 && list[0].roomId == closeRoomId)) {
            onLiveSwitchListener?.onHandoverEmpty()
            // no room is left to switch to: the pages that can't be entered stop switching
            onLiveSwitchListener = null
            return
        }
        handoverList.clear()
        handoverList.addAll(list)
        onLiveSwitchListener?.onHandoverUpdated(handoverList, closeRoomId, -2)
    }

    /** Stops a top-up of the list; entering a room from outside the pager starts a new list. */
    fun destroySwitchApi() {
        disposable?.dispose()
        disposable = null
    }

    /** Forgets the pager's rooms (the live screen is closed). */
    fun release() {
        destroySwitchApi()
        handoverList.clear()
        onLiveSwitchListener = null
    }

    interface LiveSwitchListener {
        /** Switch away from [roomId]: forward (up), back, or null for the last direction. */
        fun onSwitch(isScrollForward: Boolean?, roomId: Long)

        fun onHandoverUpdated(handoverList: MutableList<LiveHandoverList.LiveInfo>, closeRoomId: Long, selectPos: Int)

        fun onHandoverEmpty()
    }

    companion object {
        private const val PAGE_SIZE = 20
        private val manager = LiveSwitchManager()

        @get:JvmName("instanceProperty")
        val instance: LiveSwitchManager
            get() = manager

        @JvmStatic
        fun getInstance(): LiveSwitchManager = manager
    }
}
