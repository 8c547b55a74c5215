package com.live.voice_room.start

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.hray.library.util.http.HttpErrorException
import com.hray.library.util.http.HttpObserver
import gk.ApiClient
import io.reactivex.Observable
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.BackendServer
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Runs the app under Robolectric against the backend stand-in: starts the server and points
 * `app.baseUrl` at it, launches activities, and [run]s the main looper and the clock, starting
 * each activity the app asks for and destroying each one it finishes.
 */
class AppHost : AutoCloseable {

    companion object {
        /** Forgets the app's last tap ([util.ClickGuard]), whose time outlives a test's clock, so the next tap goes through. */
        fun resetClickGuard() = util.ClickGuard::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(util.ClickGuard, 0L)
    }

    val server: BackendServer = BackendServer.start(0)
    val app: Application = ApplicationProvider.getApplicationContext()
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /** Every activity started so far, oldest first. */
    val started: List<Activity>
        get() = controllers.map { it.get() }

    init {
        System.setProperty(ApiClient.BASE_URL_KEY, server.baseUrl)
    }

    /** The launcher's start of the splash, with [data] as the intent's link. */
    fun launcherIntent(data: String? = null): Intent =
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, "com.live.voice_room.main.view.activity.SplashActivity")
            .also { if (data != null) it.data = android.net.Uri.parse(data) }

    fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent)
        controllers += controller
        controller.setup()
        return controller.get()
    }

    /** The activity on top: the newest one that is not finishing. */
    val top: Activity?
        get() = controllers.map { it.get() }.lastOrNull { !it.isFinishing }

    /**
     * Runs the app for up to [millis] of its clock, until [until] holds; answers whether it did.
     * Network answers come in real time, so a wait for [until] also lasts at least [millis] real ms.
     */
    fun run(millis: Long, until: (() -> Boolean)? = null): Boolean {
        val end = SystemClock.uptimeMillis() + millis
        val realEnd = System.nanoTime() + (if (until == null) 0 else millis * 1_000_000)
        while (true) {
            step()
            if (until?.invoke() == true) return true
            if (SystemClock.uptimeMillis() >= end && System.nanoTime() >= realEnd) return false
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun step() {
        shadowOf(Looper.getMainLooper()).idle()
        while (true) {
            // an activity that finished goes (paused, destroyed) before the ones it started come, as on a device
            controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.close() }
            // the shadow hands the started intents back newest first
            val intents = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
            if (intents.isEmpty()) break
            intents.forEach { if (it.component != null) launch(it) else println("not started (no app screen): $it") }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Taps [view] as a finger does: a touch down and up at its centre, handed to its window, after
     * a scrolling parent has brought it in. Fails when the view is not shown, has no size, or its
     * centre lies outside the window or the screen.
     */
    fun tap(view: View) {
        step()
        view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
        step()
        val name = runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault(view.javaClass.simpleName)
        check(view.isShown) { "$name is not shown" }
        check(view.width > 0 && view.height > 0) { "$name has no size: ${view.width}x${view.height}" }
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val root = view.rootView
        val screen = view.resources.displayMetrics
        check(x >= 0 && y >= 0 && x < minOf(root.width, screen.widthPixels) && y < minOf(root.height, screen.heightPixels)) {
            "$name's centre ($x, $y) is outside the window (${root.width}x${root.height}) or the screen (${screen.widthPixels}x${screen.heightPixels})"
        }
        val time = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            val event = MotionEvent.obtain(time, time + if (action == MotionEvent.ACTION_UP) 50 else 0, action, x, y, 0)
            root.dispatchTouchEvent(event)
            event.recycle()
        }
        step()
    }

    /** Whether [view] is shown with a size, all of it inside its window (the 360x780 screen). */
    fun onScreen(view: View): Boolean {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        return view.isShown && view.width > 0 && view.height > 0 && at[0] >= 0 && at[1] >= 0 &&
            at[0] + view.width <= view.rootView.width && at[1] + view.height <= view.rootView.height
    }

    /** The dialogs showing now, over whatever activity. */
    fun dialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The texts shown on the top activity and its dialogs. */
    fun visibleTexts(): List<String> =
        (listOfNotNull(top?.window?.decorView) + dialogs().mapNotNull { it.window?.decorView })
            .flatMap { texts(it) }

    /** The texts shown in [view] and below it. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Draws the top activity and the dialogs over it into a PNG at [file]. */
    fun writePng(file: File) {
        val decor = top?.window?.decorView ?: return
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        decor.draw(canvas)
        dialogs().mapNotNull { it.window?.decorView }.forEach { view ->
            canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate((decor.width - view.width) / 2f, (decor.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private var closed = false

    override fun close() {
        if (closed) return
        closed = true
        controllers.filter { !it.get().isDestroyed }.reversed().forEach {
            it.get().finish()
            it.close()
        }
        shadowOf(Looper.getMainLooper()).idle()
        System.clearProperty(ApiClient.BASE_URL_KEY)
        server.stop()
    }
}

/** Subscribes an HttpObserver to [observable] and runs the main looper until one of its callbacks came. */
fun <T : Any> callApi(observable: Observable<T>): Pair<T?, HttpErrorException?> {
    var data: T? = null
    var error: HttpErrorException? = null
    var done = false
    observable.subscribe(object : HttpObserver<T>(HttpObserver.ApiObserverOptions("")) {
        override fun onSuccess(t: T) {
            data = t
            done = true
        }

        override fun onError(e: HttpErrorException) {
            error = e
            done = true
        }
    })
    val deadline = System.currentTimeMillis() + 10_000
    while (!done && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    check(done) { "no answer from the backend stand-in" }
    return data to error
}
