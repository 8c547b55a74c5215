package anim

/** What the "gift flies to every seat" animation needs. */
object AnimModels {
    /** An icon of [width] x [height] px showing [imageUrl], starting at screen point [location]. */
    class AnimParams(val width: Int, val height: Int, val imageUrl: String, val location: IntArray)

    /** One flight of [params] sent by [senderId] to each of [receiverIds], at [scale]. */
    class AnimRequest(val params: AnimParams, val senderId: Long, val scale: Float, val receiverIds: List<Long>)
}
