package com.cyveto.games.fiftysix

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command: the real AndroidLauncher on Robolectric as its Android host, its game
 * run frame by frame for app.seconds (default 20), each screen named as it appears.
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {
    @Test
    fun run() {
        val app = AppDriver()
        val seconds = System.getProperty("app.seconds", "20").toFloat()
        var shown: Any? = null
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (System.nanoTime() < end) {
            app.frame()
            if (app.screen !== shown) {
                shown = app.screen
                println("screen: ${shown.javaClass.simpleName}")
            }
        }
    }
}
