package state

/** The gift panel is shown ([isShow] true) or closed: room animations below it may pause. */
class AnimStateEvent(val isShow: Boolean)
