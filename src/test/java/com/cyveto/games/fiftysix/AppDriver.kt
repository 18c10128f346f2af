package com.cyveto.games.fiftysix

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.backends.android.AndroidGraphics
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.utils.Timer
import com.cyveto.games.fiftysix.config.GameSettings
import com.cyveto.games.fiftysix.game.MainMenuScreen
import org.mockito.Mockito
import org.mockito.stubbing.Answer
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.nio.IntBuffer
import javax.microedition.khronos.opengles.GL10

/**
 * Starts the real AndroidLauncher as Robolectric runs an activity, with a GL20 stand-in in place of
 * the GPU, and drives the backend's own renderer callbacks: frames, touches and the main looper.
 */
class AppDriver {
    val activity: AndroidLauncher
    val game: MainGame
    private val graphics: AndroidGraphics
    private val gl10 = Mockito.mock(GL10::class.java)

    init {
        // The settings singleton outlives each test's app; a new app starts with its own.
        GameSettings::class.java.getDeclaredField("settings").apply { isAccessible = true }.set(null, null)
        ShadowMediaPlayer.setMediaInfoProvider { _: DataSource -> ShadowMediaPlayer.MediaInfo(1000, 0) }
        activity = Robolectric.buildActivity(AndroidLauncher::class.java).setup().get()
        val gl = glStandIn()
        Gdx.gl = gl
        Gdx.gl20 = gl
        graphics = activity.graphics as AndroidGraphics
        graphics.onSurfaceChanged(gl10, 800, 1280)
        game = activity.applicationListener as MainGame
    }

    val screen: Screen get() = game.screen

    /** Runs frames (posted runnables, timers, input, render) for about the given seconds. */
    fun run(seconds: Float) {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        do frame() while (System.nanoTime() < end)
    }

    fun frame() {
        Thread.sleep(16)
        graphics.onDrawFrame(gl10)
        ShadowLooper.idleMainLooper()
    }

    /** Runs frames until the condition holds, failing after the given seconds. */
    fun runUntil(seconds: Float, condition: () -> Boolean) {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        while (!condition()) {
            check(System.nanoTime() < end) { "condition not met in $seconds s" }
            frame()
        }
    }

    fun tap(x: Float, y: Float) {
        touch(MotionEvent.ACTION_DOWN, x, y)
        frame()
        touch(MotionEvent.ACTION_UP, x, y)
        frame()
        frame()
    }

    /** Presses at one stage point, moves in steps to another over about half a second, releases. */
    fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY)
        frame()
        for (i in 1..20) {
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 20, fromY + (toY - fromY) * i / 20)
            frame()
        }
        Thread.sleep(300)
        touch(MotionEvent.ACTION_MOVE, toX, toY)
        frame()
        touch(MotionEvent.ACTION_UP, toX, toY)
        frame()
        frame()
    }

    /** Presses and releases an Android key on the game view. */
    fun key(keyCode: Int) {
        activity.gameView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        activity.gameView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
        frame()
    }

    /** Taps a text field, empties it and types the digits. */
    fun typeInto(x: Float, y: Float, digits: String) {
        tap(x, y)
        key(KeyEvent.KEYCODE_MOVE_END)
        repeat(3) { key(KeyEvent.KEYCODE_DEL) }
        digits.forEach { key(KeyEvent.KEYCODE_0 + (it - '0')) }
    }

    /** What the splash does when its time is up, without the wait: its timers go, the menu comes. */
    fun toMainMenu() {
        Timer.instance().clear()
        game.disposeScreen()
        game.setScreen(MainMenuScreen(game))
        frame()
    }

    /** A private field of an object, read for what a test observes. */
    fun <T> field(owner: Any, name: String): T {
        var type: Class<*>? = owner.javaClass
        while (type!!.declaredFields.none { it.name == name }) type = type.superclass
        @Suppress("UNCHECKED_CAST")
        return type.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
    }

    /** Stage coordinates (y up, 800 x 1280) to the view's (y down). */
    private fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        val event = MotionEvent.obtain(now, now, action, x, 1280f - y, 0)
        activity.gameView.dispatchTouchEvent(event)
        event.recycle()
    }

    private fun glStandIn(): GL20 {
        var ids = 1
        return Mockito.mock(GL20::class.java, Answer { inv ->
            val name = inv.method.name
            when {
                name.startsWith("glGen") || name.startsWith("glCreate") -> if (inv.method.returnType == Int::class.javaPrimitiveType) ids++ else null
                (name == "glGetShaderiv" || name == "glGetProgramiv") &&
                    (inv.getArgument<Int>(1) == GL20.GL_COMPILE_STATUS || inv.getArgument<Int>(1) == GL20.GL_LINK_STATUS) -> {
                    inv.getArgument<IntBuffer>(2).put(0, 1); null
                }
                inv.method.returnType == Int::class.javaPrimitiveType -> 0
                inv.method.returnType == Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        })
    }
}
