package com.albevex.xxfzmh

import android.os.Looper
import com.albevex.xxfzmh.splash.SerialConfig
import comicserver.ComicServer
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [condition] holds: the IO work runs on real threads. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        idleMain()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** Starts the comic server stand-in on a free loopback port and points the app at it. */
fun startComicServer(library: String = "stubs/library.json"): ComicServer =
    ComicServer(File(library)).start().also { SerialConfig.baseUrl = it.baseUrl }

/** Points the app at a loopback port where nothing listens. */
fun pointAtNoServer() {
    val port = ServerSocket(0).use { it.localPort }
    SerialConfig.baseUrl = "http://127.0.0.1:$port"
}
