package event

/** The signed-in user's noble level or state changed. */
class NobleChangedEvent
