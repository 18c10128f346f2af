/*
 * Robolectric tests that drive the whole app through AppDriver: the splash sequence and its music,
 * the main menu's buttons, and the back key's exit dialog. Every test builds a fresh AppDriver,
 * and the menu tests first reach the main menu through toMainMenu. Time moves only through run and
 * runUntil, and buttons are hit by tapping fixed screen coordinates. Screen and game state is read
 * from private fields by name through app.field, so renaming one of those fields breaks the test
 * that reads it.
 */
package com.cyveto.games.fiftysix

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import org.robolectric.RuntimeEnvironment
import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.cyveto.games.fiftysix.config.GameSettings
import com.cyveto.games.fiftysix.game.GameScreen
import com.cyveto.games.fiftysix.game.MainMenuScreen
import com.cyveto.games.fiftysix.game.SettingsPanel
import com.cyveto.games.fiftysix.game.SixPlayerTableScreen
import com.cyveto.games.fiftysix.game.SplashScreen
import com.cyveto.games.fiftysix.view.ExitDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashAndMenuTest {

    @Test
    fun splashRevealsItsPartsPlaysItsMusicAndHandsOverToTheMenu() {
        // The stored RateUs value is written before AppDriver starts the app; the assertion below
        // expects GameSettings to report NO for it.
        RuntimeEnvironment.getApplication().getSharedPreferences("FiftySix", Context.MODE_PRIVATE)
            .edit().putString("RateUs", "REMIND_ME_LATER").commit()
        val app = AppDriver()
        val splash = app.screen as SplashScreen
        assertEquals("NO", GameSettings.instance.rateUs)
        val group = app.field<Group>(splash, "splashGroup")
        // The splash opens with four parts, the background first; later parts are added to this
        // same group as time passes.
        assertEquals(4, group.children.size)
        assertTrue(group.children.first() === app.field<Image>(splash, "splashBg"))
        app.run(1.5f)
        // This Music reference is kept so the check after the next second can show that
        // numberMusic was replaced: the old instance stops and the field's new one plays.
        val firstNumberMusic = app.field<Music>(app.game, "numberMusic")
        app.run(1f)
        assertEquals(6, group.children.size)
        assertFalse(firstNumberMusic.isPlaying)
        assertTrue(app.field<Music>(app.game, "numberMusic").isPlaying)
        assertTrue(app.field<Music>(app.game, "backgroundMusic").isPlaying)
        // By 6.5 seconds in total, the group holds ten parts.
        app.run(4f)
        assertEquals(10, group.children.size)
        app.runUntil(9f) { app.screen is MainMenuScreen }
        assertTrue(app.field<Music>(app.game, "backgroundMusic").isPlaying)
    }

    @Test
    fun numberMusicStopsWithSoundEffectsOff() {
        val app = AppDriver()
        // Sound effects are switched off only after the driver is built, so the stop call is
        // tested with effects off.
        GameSettings.getInstance().setSfxOnOff(false)
        app.game.playNumberMusic()
        app.game.stopNumberMusic()
        assertFalse(app.field<Music>(app.game, "numberMusic").isPlaying)
    }

    private fun menu(): AppDriver = AppDriver().apply { toMainMenu() }

    @Test
    fun fourPlayersOpensTheFourPlayerTable() {
        val app = menu()
        // The menu buttons share x 380 and are stacked by y: four players at 620, six at 495, help
        // at 370, settings at 245, contact at 120.
        app.tap(380f, 620f)
        assertTrue(app.screen is GameScreen)
    }

    @Test
    fun sixPlayersOpensTheSixPlayerTable() {
        val app = menu()
        app.tap(380f, 495f)
        assertTrue(app.screen is SixPlayerTableScreen)
    }

    @Test
    fun needHelpOpensTheHelpDialog() {
        val app = menu()
        app.tap(380f, 370f)
        assertTrue(ShadowDialog.getLatestDialog() is HelpDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun contactUsStartsTheMailChooser() {
        val app = menu()
        app.tap(380f, 120f)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app.activity).nextStartedActivity.action)
    }

    @Test
    fun settingsOpensTheSettingsPanel() {
        val app = menu()
        app.tap(380f, 245f)
        assertTrue(app.field<SettingsPanel>(app.screen, "settingsPanel").isShowing())
    }

    @Test
    fun backOpensExitDialogWhoseNoClosesAndYesEndsTheApp() {
        val app = menu()
        app.key(KeyEvent.KEYCODE_BACK)
        val dialog = app.field<ExitDialog>(app.screen, "exitDialog")
        assertTrue(dialog.isShowing)
        // No sits at x 300 and Yes at x 500 on the same row; back is pressed again so that Yes has
        // a showing dialog to tap.
        app.tap(300f, 560f)
        assertFalse(dialog.isShowing)
        app.key(KeyEvent.KEYCODE_BACK)
        app.tap(500f, 560f)
        assertTrue(app.activity.isFinishing)
    }
}
