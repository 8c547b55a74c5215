package com.live.voice_room.start

import android.content.Intent
import com.fengyou.books.R
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not part of `mvn test`):
 * `mvn -B -q test -Dtest=StartApp [-Dstart.screen=...] [-Dstart.consent=...] [-Dstart.png=...]`.
 * Starts the backend stand-in, launches SplashActivity as the launcher does, follows the start
 * chain and prints the screen it reaches with its texts, and draws it into a PNG.
 * - `start.screen`: `main` (default: the end of the chain), `consent` (stop at the first-run
 *   consent dialog), `tab:N` (the main screen at tab N), or the class name of an activity to open
 *   from the main screen.
 * - `start.consent`: `agree` (default), `decline`, or `stored` (agreed on an earlier run).
 * - `start.png`: the PNG file, `target/start-screen.png` by default.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val screen = System.getProperty("start.screen") ?: "main"
        val consent = System.getProperty("start.consent") ?: "agree"
        val png = File(System.getProperty("start.png") ?: "target/start-screen.png")
        AppHost().use { host ->
            println("backend stand-in: ${host.server.baseUrl}")
            if (consent == "stored") UserPrivatePermissionDialog.markFirstUseDone()
            host.launch(host.launcherIntent())
            host.run(1_000)
            val dialog = host.dialogs().firstOrNull { it.findViewById<android.view.View>(R.id.agree_btn) != null }
            if (dialog != null) {
                println("consent dialog shown")
                if (screen != "consent") {
                    dialog.findViewById<android.view.View>(if (consent == "decline") R.id.no_agree_btn else R.id.agree_btn)
                        .performClick()
                }
            }
            if (screen != "consent") {
                host.run(60_000) { host.top == null || host.top is MainActivity }
                val main = host.top as? MainActivity
                when {
                    main == null -> {}
                    screen.startsWith("tab:") -> {
                        main.switchFragment(screen.removePrefix("tab:").toInt())
                        host.run(1_000)
                    }
                    screen != "main" -> {
                        main.startActivity(Intent().setClassName(main, screen))
                        host.run(5_000) { host.top?.javaClass?.name == screen }
                    }
                }
                host.run(1_000)
            }
            val top = host.top
            println("screen: ${top?.javaClass?.name ?: "none (the app closed)"}")
            host.visibleTexts().forEach { println("  text: $it") }
            if (top != null) {
                host.writePng(png)
                println("png: ${png.absolutePath}")
            }
        }
    }
}
