package stack

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The app's started activities, oldest first, kept through the application's lifecycle callbacks
 * (registered by the App at start).
 */
class ActivityStack private constructor() : Application.ActivityLifecycleCallbacks {

    private val activities = mutableListOf<Activity>()

    /** The activity on top, null when none is alive. */
    fun currentActivity(): Activity? = activities.lastOrNull()

    /** True when an activity of [cls] is on the stack. */
    fun hasActivity(cls: Class<*>): Boolean = activities.any { it.javaClass == cls }

    /** The same as [hasActivity]. */
    fun contains(cls: Class<*>): Boolean = hasActivity(cls)

    /** The newest activity of [cls] on the stack, or null. */
    fun getActivity(cls: Class<*>): Activity? = activities.lastOrNull { it.javaClass == cls }

    /** Finishes every activity of [cls]. */
    fun finishActivity(cls: Class<*>) {
        activities.filter { it.javaClass == cls }.forEach { it.finish() }
    }

    /** Finishes every activity. */
    fun finishAll() {
        activities.toList().forEach { it.finish() }
    }

    /** Finishes every activity but those of [cls]. */
    fun finishAllExcept(cls: Class<*>) {
        activities.filter { it.javaClass != cls }.forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        // the resumed activity is the top one
        if (activities.remove(activity)) activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val stack = ActivityStack()

        @JvmStatic
        fun getInstance(): ActivityStack = stack

        @get:JvmName("instanceValue")
        val instance: ActivityStack get() = stack
    }
}
