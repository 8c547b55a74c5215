package we

import android.content.Context
import stack.ActivityStack

/** Tells whether the chat input sits in a live room (the room screen is on the stack). */
object ChatPermissionChecker {

    private const val LIVE_ROOM = "com.live.voice_room.bussness.live.view.activity.LiveNewActivity"

    @JvmStatic
    fun isInLiveRoom(context: Context): Boolean =
        context.javaClass.name == LIVE_ROOM ||
            ActivityStack.getInstance().currentActivity()?.javaClass?.name == LIVE_ROOM
}
