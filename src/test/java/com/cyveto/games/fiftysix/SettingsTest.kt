/*
 * Drives the settings panel opened from the main menu with taps and key presses, then checks what
 * GameSettings stored, which toast appeared and whether the panel still shows. Both delay fields
 * are filled through typeInto before save; invalid values leave both stored delays at 60 and keep
 * the panel open.
 */
package com.cyveto.games.fiftysix

import com.badlogic.gdx.audio.Music
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.cyveto.games.fiftysix.config.GameSettings
import com.cyveto.games.fiftysix.game.SettingsPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The settings panel as the main menu embeds it (phase 0), used through touches and keys. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var app: AppDriver
    /**
     * Read through getInstance each time, as each AppDriver starts the settings singleton afresh.
     */
    private val settings get() = GameSettings.getInstance()

    @Before
    fun openSettings() {
        app = AppDriver()
        app.toMainMenu()
        // (380, 245) is the settings button of the main menu.
        app.tap(380f, 245f)
    }

    private fun delays(bidding: String, playing: String) {
        // The bidding field is at y 679 and the playing one at y 603.
        app.typeInto(467f, 679f, bidding)
        app.typeInto(467f, 603f, playing)
    }

    private fun save() = app.tap(400f, 460f)

    private fun toast(): String? {
        // Toasts are posted to the main looper, so it is idled before the latest is read.
        ShadowLooper.idleMainLooper()
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * The panel is a private field of the current screen, read by reflection.
     */
    private val panel get() = app.field<SettingsPanel>(app.screen, "settingsPanel")

    @Test
    fun typedDelaysAreSavedOnSave() {
        delays("5", "60")
        save()
        assertEquals(5, settings.getBiddingDelay())
        assertEquals(60, settings.getPlayingDelay())
        assertFalse(panel.isShowing())
    }

    @Test
    fun emptyFieldShowsToastAndSavesNothing() {
        delays("", "30")
        save()
        assertEquals("Please enter a valid value between 5 to 60", toast())
        assertEquals(60, settings.getBiddingDelay())
        assertEquals(60, settings.getPlayingDelay())
        assertTrue(panel.isShowing())
    }

    @Test
    fun outOfRangeDelaysAreCheckedBothThenBiddingThenPlaying() {
        delays("4", "61")
        // Checks run in order: both out of range, then bidding alone, then playing alone; a
        // failure saves neither delay.
        save()
        assertEquals("Please enter bidding and playing delay between 5 to 60", toast())
        delays("70", "30")
        save()
        assertEquals("Please enter bidding delay between 5 to 60", toast())
        assertEquals(60, settings.getPlayingDelay())
        delays("10", "2")
        save()
        assertEquals("Please enter playing delay between 5 to 60", toast())
        assertEquals(60, settings.getBiddingDelay())
        assertEquals(60, settings.getPlayingDelay())
        assertTrue(panel.isShowing())
    }

    @Test
    fun soundTogglesAreSavedAndTheMusicFollows() {
        app.game.playBackgroundMusic()
        val music = app.field<Music>(app.game, "backgroundMusic")
        // (470, 859) toggles music and (470, 770) sound effects; saving with music off stops the
        // playing music, and turning it back on restarts it.
        app.tap(470f, 859f)
        app.tap(470f, 770f)
        save()
        assertFalse(settings.isMusicOnOff())
        assertFalse(settings.isSfxOnOff())
        assertFalse(music.isPlaying)
        app.tap(380f, 245f)
        app.tap(470f, 859f)
        save()
        assertTrue(settings.isMusicOnOff())
        assertTrue(music.isPlaying)
    }

    @Test
    fun closeKeepsTheStoredValues() {
        delays("20", "25")
        app.tap(470f, 859f)
        // (370, 1042) closes without saving, so the typed delays and the music toggle are dropped.
        app.tap(370f, 1042f)
        assertFalse(panel.isShowing())
        // A font texture handle of 0 shows the panel's skin was freed on close.
        assertEquals(0, app.field<Skin>(panel, "skin").getFont("default-font").region.texture.textureObjectHandle)
        assertEquals(60, settings.getBiddingDelay())
        assertEquals(60, settings.getPlayingDelay())
        assertTrue(settings.isMusicOnOff())
    }
}
