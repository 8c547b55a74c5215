package joke

import anim.AnimModels

/**
 * Plays flight animations one after another: requests wait in a queue until the player (the room's
 * seat view) takes them; the player calls [next] when one is done.
 */
class AnimManager private constructor() {

    /** Plays one request and calls [AnimManager.next] when it ends. */
    fun interface Player {
        fun play(request: AnimModels.AnimRequest)
    }

    private val queue = ArrayDeque<AnimModels.AnimRequest>()
    private var player: Player? = null
    private var playing = false

    /** Requests waiting to be played. */
    val pending: List<AnimModels.AnimRequest>
        get() = queue.toList()

    fun setPlayer(player: Player?) {
        this.player = player
        playing = false
        playNext()
    }

    fun enqueue(request: AnimModels.AnimRequest) {
        queue.addLast(request)
        playNext()
    }

    /** The current animation ended: the next one starts. */
    fun next() {
        playing = false
        playNext()
    }

    /** Drops every waiting request (the room is left). */
    fun clear() {
        queue.clear()
        playing = false
    }

    private fun playNext() {
        val p = player ?: return
        if (playing) return
        val request = queue.removeFirstOrNull() ?: return
        playing = true
        p.play(request)
    }

    companion object {
        @JvmStatic
        val instance: AnimManager by lazy { AnimManager() }
    }
}
