package app.chat.conversation

/** Friend requests waiting for an answer. */
object FriendSuggestions {

    /** Hears how many requests wait (at most 1: whether there is one). */
    interface FriendSuggestionCallback {
        fun onSuggestion(count: Int)
    }
}
