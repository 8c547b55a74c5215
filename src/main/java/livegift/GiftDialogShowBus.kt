package livegift

/** The gift panel was shown ([show] true) or hidden: the room's gift cards move out of its way. */
class GiftDialogShowBus(private val show: Boolean) {
    fun isShow(): Boolean = show
}
