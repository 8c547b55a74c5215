package router

import android.content.Context
import com.fengyou.books.R
import util.Logger
import we.ToastUtils

/**
 * Starts screens of areas that come into the build after the ones that open them (the user
 * profile): each is looked up by name, and while it is not in the build a
 * toast says so.
 */
object ScreenLinks {

    const val USER_MAIN = "com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity"

    /** Opens the profile of [userId] through `UserMainActivity.start`. */
    @JvmStatic
    fun openUser(context: Context, userId: Long) {
        call(context, USER_MAIN, "start", context, userId)
    }

    /** Calls [method] of the Kotlin object or companion of class [name] with [args]. */
    private fun call(context: Context, name: String, method: String, vararg args: Any) {
        val target = try {
            val cls = Class.forName(name)
            cls.fields.firstOrNull { it.name == "INSTANCE" || it.name == "Companion" }?.get(null)
        } catch (e: ClassNotFoundException) {
            null
        }
        val function = target?.javaClass?.methods?.firstOrNull { m ->
            m.name == method && m.parameterTypes.size == args.size &&
                m.parameterTypes.zip(args).all { (type, arg) -> wrap(type).isInstance(arg) }
        }
        if (function == null) {
            Logger.log("ScreenLinks", "$name.$method is not in this build")
            ToastUtils.show(context.getString(R.string.home_screen_not_in_build))
            return
        }
        function.invoke(target, *args)
    }

    private fun wrap(type: Class<*>): Class<*> = when (type) {
        java.lang.Long.TYPE -> java.lang.Long::class.java
        Integer.TYPE -> Integer::class.java
        java.lang.Boolean.TYPE -> java.lang.Boolean::class.java
        else -> type
    }

    /** Opens the screen of class [name] through its `start(context, args...)`. */
    @JvmStatic
    fun open(context: Context, name: String, vararg args: Any) {
        call(context, name, "start", context, *args)
    }

    const val JOKE_ANCHOR_LIST = "com.live.voice_room.bussness.live.features.joke.JokeAnchorListActivity"
    const val LIVE_START = "com.live.voice_room.bussness.live.LiveStartHelperNew"

    /** Starts a live room as its anchor through `LiveStartHelperNew.startAsAnchor`. */
    @JvmStatic
    fun startAsAnchor(context: Context, builder: Any) {
        call(context, LIVE_START, "startAsAnchor", context, builder)
    }

    /** Leaves (as anchor: closes) the live room the user is in, through `LiveStartHelperNew.exitLive`. */
    @JvmStatic
    fun exitRoom(context: Context) {
        call(context, LIVE_START, "exitLive", true, true)
    }

    /** Enters the room that [builder] names, through `LiveStartHelperNew.enterLiveActivity`. */
    @JvmStatic
    fun enterLiveRoom(context: Context, builder: Any) {
        call(context, LIVE_START, "enterLiveActivity", context, builder)
    }
}
