/*
 * Robolectric harness that runs the real main screen against a comic server started from a JSON
 * library file. It gives the background loads time to finish and saves the rendered window as a
 * PNG.
 */
package com.albevex.xxfzmh

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.albevex.xxfzmh.splash.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start: `mvn test -Dtest=AppStart` (-Dlibrary=file.json for another library).
 * Starts the comic server stand-in, launches MainActivity, lets it settle and writes target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class AppStart {

    @Test
    fun start() {
        val server = startComicServer(System.getProperty("library") ?: "stubs/library.json")
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Let the requests and the covers arrive.
            repeat(150) {
                // Each of the 150 rounds advances the paused main looper by 10 ms and sleeps 20 ms
                // of real time. That is 1.5 s of looper time and at least 3 s of wall time for the
                // IO threads to deliver.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
                Thread.sleep(20)
            }
            val view = activity.window.decorView
            // At mdpi one dp is one pixel, so the bitmap's size follows the configured screen
            // directly.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val file = File("target/screenshot.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${file.absolutePath}")
        } finally {
            // Stops the server even when launching or drawing throws.
            server.stop()
        }
    }
}
