/*
 * Builds a settings overlay inside the given group from a texture atlas and a UI skin, lets the
 * player toggle music and effects and edit a bidding and a playing delay, and writes the choices
 * to the GameSettings singleton. The constructor does everything: it loads the atlas
 * synchronously, positions images for the embedded or standalone layout, adds text fields and
 * sound icons, and then binds listeners. On save, the visibility of the "on" icons is read as the
 * sound state, and the active save image replaces a disabled one once anything changes. When the
 * phase is 1, delays are not validated or stored.
 */
package com.cyveto.games.fiftysix.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Align
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.config.GameSettings
import com.cyveto.games.fiftysix.config.ScreenSize

/**
 * The phase and embedded flags are fixed for the panel's life; every layout, validation and close
 * branch reads them, and callers tell whether the panel is open through isShowing.
 */
class SettingsPanel(
    private val stage: Stage,
    private val phase: Int,
    private val coreListener: MainGame,
    private val group: Group,
    private val embedded: Boolean,
    private val manager: AssetManager,
    private val settingsListener: SettingsListener
) {

    /**
     * Every lateinit image below is assigned in layoutImages during construction, before any
     * listener can reach it.
     */
    private lateinit var imageSettingBoxBg: Image
    private lateinit var imageBiddingDelayBg: Image
    private lateinit var imagePlayingDelayBg: Image
    private lateinit var imageCloseSettings: Image
    private lateinit var imageSettingSave: Image
    private lateinit var imageSettingsBg: Image
    private lateinit var imageSettingSaveDisabled: Image
    private lateinit var imageGameSoundOn: Image
    private lateinit var imageGameSoundOff: Image
    private lateinit var imageSfxSoundOff: Image
    private lateinit var imageSfxSoundOn: Image
    private lateinit var leftTopRectangle: Image
    private lateinit var rightTopRectangle: Image
    private lateinit var rectangleTop: Image
    private lateinit var skin: Skin
    private lateinit var textFieldBidding: TextField
    private lateinit var textFieldPlaying: TextField
    /**
     * Seeded from the stored delays but overwritten from the text fields on every save click, so
     * only the save handler relies on these values.
     */
    private var biddingText: String = "" + GameSettings.getInstance().getBiddingDelay()
    private var playingText: String = "" + GameSettings.getInstance().getPlayingDelay()
    /**
     * The same singleton that other methods reach through GameSettings.getInstance(); both refer
     * to one store.
     */
    private val preferences: GameSettings = GameSettings.getInstance()
    /**
     * Assigned in createTextFields and shared by both digit filters.
     */
    private lateinit var accepted: CharArray

    /**
     * Called only from restoreInputProcessor, so an embedded panel never notifies its listener.
     */
    interface SettingsListener {
        fun onSettingsClosed()
    }

    /**
     * loadAtlas builds the whole UI, including listeners, so the panel is live as soon as
     * construction returns.
     */
    init {
        loadAtlas()
        coreListener.hideBanner()
    }

    /**
     * finishLoading blocks until every queued asset is loaded, which lets the get call succeed
     * right away.
     */
    private fun loadAtlas() {
        manager.load("settings/settings.atlas", TextureAtlas::class.java)
        manager.finishLoading()
        val atlas = manager.get("settings/settings.atlas", TextureAtlas::class.java)
        layoutImages(atlas)
    }

    private fun bindListeners() {
        // This close path never calls saveSoundPreferences, so icons toggled before closing are
        // not persisted, and no music state is changed.
        imageCloseSettings.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // close settings
                group.clear()
                coreListener.playSelectSound()
                // group.clear() removes only children, so the group is still on the stage here;
                // keyboard focus must be dropped before group.remove(), which would leave
                // group.stage null.
                group.stage.setKeyboardFocus(null)
                restoreInputProcessor()
                group.remove()
                unloadAtlas()
                coreListener.hideKeyboard()
                if (!embedded) coreListener.showBanner()
            }
        })

        imageSettingSave.addListener(object : ClickListener() {
            // Input is checked in this order: empty, both out of range, bidding only, playing
            // only. Bidding "4" with playing "70" gets the combined toast, and bidding "30" with
            // playing "3" gets the playing toast. Each field's maxLength of 2 caps the parsed
            // numbers at 99.
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                biddingText = textFieldBidding.text
                playingText = textFieldPlaying.text

                // In phase 1 the typed delays are ignored; closeSettings still saves the sound
                // toggles and syncs the music.
                if (phase == 1) {
                    group.clear()
                    closeSettings()
                    if (!embedded) coreListener.showBanner()
                } else if (biddingText == "" || playingText == "") {
                    coreListener.showToast("Please enter a valid value between 5 to 60")
                } else if ((5 > biddingText.toInt() || 60 < biddingText.toInt()) && (5 > playingText.toInt() || 60 < playingText.toInt())) {
                    coreListener.showToast("Please enter bidding and playing delay between 5 to 60")
                } else if (5 > biddingText.toInt() || 60 < biddingText.toInt()) {
                    coreListener.showToast("Please enter bidding delay between 5 to 60")
                } else {
                    // Both delays are written only once the playing delay is checked too, so a
                    // valid bidding value with an out-of-range playing value stores nothing.
                    if (5 > playingText.toInt() || 60 < playingText.toInt()) {
                        coreListener.showToast("Please enter playing delay between 5 to 60")
                    } else {
                        preferences.setBiddingDelay(biddingText.toInt())
                        preferences.setPlayingDelay(playingText.toInt())
                        // This branch never calls group.remove(); clearing the children is enough
                        // for isShowing to report the panel as closed.
                        group.stage.setKeyboardFocus(null)
                        group.clear()
                        if (!embedded) coreListener.showBanner()
                        closeSettings()
                    }
                }
            }
        })

        // Each sound toggle keeps two things in step: the visibility flags, which
        // saveSoundPreferences and syncSoundState read, and which icon is a child of the group and
        // so can be clicked. Any toggle enables save, and nothing disables it again.
        imageGameSoundOn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                coreListener.playSelectSound()
                imageGameSoundOn.setVisible(false)
                imageGameSoundOff.setVisible(true)
                group.removeActor(imageGameSoundOn)
                group.addActor(imageGameSoundOff)
                group.removeActor(imageSettingSaveDisabled)
                group.addActor(imageSettingSave)
            }
        })
        imageGameSoundOff.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                coreListener.playSelectSound()
                imageGameSoundOn.setVisible(true)
                imageGameSoundOff.setVisible(false)
                group.removeActor(imageGameSoundOff)
                group.addActor(imageGameSoundOn)
                group.removeActor(imageSettingSaveDisabled)
                group.addActor(imageSettingSave)
            }
        })
        // Unlike the other three toggles, this one plays no select sound.
        imageSfxSoundOn.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                imageSfxSoundOn.setVisible(false)
                imageSfxSoundOff.setVisible(true)
                group.removeActor(imageSfxSoundOn)
                group.addActor(imageSfxSoundOff)
                group.removeActor(imageSettingSaveDisabled)
                group.addActor(imageSettingSave)
            }
        })
        imageSfxSoundOff.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                imageSfxSoundOn.setVisible(true)
                imageSfxSoundOff.setVisible(false)
                group.removeActor(imageSfxSoundOff)
                group.addActor(imageSfxSoundOn)
                coreListener.playSelectSound()
                group.removeActor(imageSettingSaveDisabled)
                group.addActor(imageSettingSave)
            }
        })
    }

    /**
     * Balances the load in loadAtlas, and frees the skin that layoutImages made; both close paths
     * call it once.
     */
    private fun unloadAtlas() {
        manager.unload("settings/settings.atlas")
        skin.dispose()
    }

    /**
     * An embedded panel leaves the current input processor alone and does not call the listener.
     */
    private fun restoreInputProcessor() {
        if (!embedded) {
            Gdx.input.setInputProcessor(stage)
            settingsListener.onSettingsClosed()
        }
    }

    /**
     * Runs after unloadAtlas inside closeSettings, so the select sound plays after the panel's
     * assets are released.
     */
    private fun finishSettings() {
        restoreInputProcessor()
        coreListener.playSelectSound()
    }

    /**
     * Reads the icon flags that saveSoundPreferences has just persisted. Countdown music starts
     * only when effects are on and the phase is 1; in any other phase it is stopped even if
     * effects are on.
     */
    private fun syncSoundState() {
        if (imageGameSoundOn.isVisible) {
            coreListener.playBackgroundMusic()
        } else {
            coreListener.pauseBackgroundMusic()
        }

        if (imageSfxSoundOn.isVisible && phase == 1) {
            coreListener.playCountdownMusic()
        } else {
            coreListener.stopCountdownMusic()
        }
    }

    /**
     * Both callers clear the group first, so no actor still draws from the atlas textures that
     * unloadAtlas may dispose. Reading isVisible afterwards touches only the flag on each Image,
     * not its texture.
     */
    private fun closeSettings() {
        unloadAtlas()
        saveSoundPreferences()
        finishSettings()
        syncSoundState()
    }

    private fun saveSoundPreferences() {
        GameSettings.getInstance().setSfxOnOff(imageSfxSoundOn.isVisible)
        GameSettings.getInstance().setMusicOnOff(imageGameSoundOn.isVisible)
    }

    /**
     * Adds only the icon that matches the stored setting and sets both flags, so the visibility
     * state and the group's children start out agreeing with the preferences.
     */
    private fun restoreSoundIcons() {
        if (GameSettings.getInstance().getMusicOnOff()) {
            group.addActor(imageGameSoundOn)
            imageGameSoundOn.setVisible(true)
            imageGameSoundOff.setVisible(false)
        } else {
            group.addActor(imageGameSoundOff)
            imageGameSoundOn.setVisible(false)
            imageGameSoundOff.setVisible(true)
        }

        if (GameSettings.getInstance().isSfxOnOff()) {
            group.addActor(imageSfxSoundOn)
            imageSfxSoundOn.setVisible(true)
            imageSfxSoundOff.setVisible(false)
        } else {
            group.addActor(imageSfxSoundOff)
            imageSfxSoundOn.setVisible(false)
            imageSfxSoundOff.setVisible(true)
        }
    }

    /**
     * The regions are paired with the fields as shown, for example both delay backgrounds use one
     * region and the effects icons reuse the game sound regions. Positions use unscaled getWidth
     * and getHeight, because setScale does not change them.
     */
    private fun layoutImages(atlas: TextureAtlas) {
        imageCloseSettings = Image(atlas.findRegion("image_close"))
        leftTopRectangle = Image(atlas.findRegion("team_a"))
        rightTopRectangle = Image(atlas.findRegion("team_b"))
        rectangleTop = Image(atlas.findRegion("settings_heading"))
        imageBiddingDelayBg = Image(atlas.findRegion("et_delay_bg"))
        imagePlayingDelayBg = Image(atlas.findRegion("et_delay_bg"))
        imageSettingSave = Image(atlas.findRegion("settings_save"))
        imageSettingBoxBg = Image(atlas.findRegion("settings_box_bg"))
        imageSettingsBg = Image(atlas.findRegion("setting_bg"))
        imageGameSoundOff = Image(atlas.findRegion("game_sound_off"))
        imageGameSoundOn = Image(atlas.findRegion("game_sound_on"))
        imageSfxSoundOff = Image(atlas.findRegion("game_sound_off"))
        imageSfxSoundOn = Image(atlas.findRegion("game_sound_on"))
        imageSettingSaveDisabled = Image(atlas.findRegion("btn_save_disabled"))

        /*
        * elements scale and positioning
        * */
        if (embedded) {
            // The embedded layout scales uniformly to 0.9. The standalone branch instead widens
            // the box and save images to 1.05 and keeps 0.9 vertically, and it moves the box from
            // x 87 to 35.
            imageSettingBoxBg.setPosition(87f, 125f)
            imageSettingBoxBg.setScale(0.9f, 0.9f)
            imageBiddingDelayBg.setScale(0.9f, 0.9f)
            imagePlayingDelayBg.setScale(0.9f, 0.9f)
            imageGameSoundOn.setScale(0.9f, 0.9f)
            imageGameSoundOff.setScale(0.9f, 0.9f)
            imageSfxSoundOff.setScale(0.9f, 0.9f)
            imageSfxSoundOn.setScale(0.9f, 0.9f)
            imageSettingSave.setScale(0.9f, 0.9f)
            imageSettingSaveDisabled.setScale(0.9f, 0.9f)
            imageSettingsBg.setSize(800f, 1280f)
            val centerX = ScreenSize.getWidth2() / 2
            val centerY = ScreenSize.getHeight2() / 2
            imageSettingSave.setPosition(
                centerX - imageSettingSave.getWidth() / 2f + 30,
                centerY - imageSettingSave.getHeight() * 3f + 50
            )
            imageCloseSettings.setPosition(
                centerX - imageCloseSettings.getWidth() + 40f,
                centerY + imageSettingBoxBg.getHeight() / 3f + 50f
            )
            // Works out to (centerX, centerY + 3); createTextFields places the bidding field with
            // the same expression so that it sits over this background.
            imageBiddingDelayBg.setPosition(
                centerX,
                centerY - 42 + 45
            )
            // centerY - 2h + 87 for background height h; with h = 60 the background's y is centerY
            // - 27. The playing field repeats this formula.
            imagePlayingDelayBg.setPosition(
                centerX,
                centerY - imagePlayingDelayBg.getHeight() * 2 + 27 + 60
            )
            // Game sound icons sit at centerY + 2h + 23 and effects icons at centerY + h / 1.25 +
            // 30; with h = 50 these are centerY + 123 and centerY + 70. The off icons are shifted
            // 10 px left.
            imageGameSoundOn.setPosition(
                centerX,
                centerY + imageGameSoundOn.getHeight() * 2 + 18 + 5f
            )
            imageGameSoundOff.setPosition(
                centerX - 10f,
                centerY + imageGameSoundOff.getHeight() * 2 + 18 + 5f
            )
            imageSfxSoundOff.setPosition(
                centerX - 10f,
                centerY + imageGameSoundOff.getHeight() / 1.25f + 30
            )
            imageSfxSoundOn.setPosition(centerX, centerY + imageGameSoundOff.getHeight() / 1.25f + 30)
            // Placed exactly over the active save image, so swapping the two actors changes the
            // button's look without moving it.
            imageSettingSaveDisabled.setPosition(
                centerX - imageSettingSave.getWidth() / 2f + 30,
                centerY - imageSettingSave.getHeight() * 3f + 50
            )

            leftTopRectangle.setPosition(0f, ScreenSize.getHeight2() - leftTopRectangle.getHeight())
            rightTopRectangle.setPosition(
                ScreenSize.getWidth2() - rightTopRectangle.getWidth(),
                ScreenSize.getHeight2() - rightTopRectangle.getHeight()
            )
            rectangleTop.setPosition(
                centerX - rectangleTop.getWidth() / 2f,
                ScreenSize.getHeight2() - rectangleTop.getHeight()
            )

        } else {
            imageSettingBoxBg.setPosition(35f, 125f)
            imageSettingBoxBg.setScale(1.05f, 0.9f)
            imageBiddingDelayBg.setScale(1.0f, 0.9f)
            imagePlayingDelayBg.setScale(1.0f, 0.9f)
            imageGameSoundOn.setScale(1.0f, 0.9f)
            imageGameSoundOff.setScale(1.0f, 0.9f)
            imageSfxSoundOff.setScale(1.0f, 0.9f)
            imageSfxSoundOn.setScale(1.0f, 0.9f)
            imageSettingSave.setScale(1.05f, 0.9f)
            imageSettingSaveDisabled.setScale(1.05f, 0.9f)
            imageSettingsBg.setSize(800f, 1280f)
            val centerX = ScreenSize.getWidth2() / 2
            val centerY = ScreenSize.getHeight2() / 2
            // Same formula as the embedded branch except for the x offset, -18 here instead of
            // +30.
            imageSettingSave.setPosition(
                centerX - imageSettingSave.getWidth() / 2f - 18,
                centerY - imageSettingSave.getHeight() * 3f + 50
            )
            imageCloseSettings.setPosition(
                centerX - imageCloseSettings.getWidth() + 40f,
                centerY + imageSettingBoxBg.getHeight() / 3f + 50f
            )
            imageBiddingDelayBg.setPosition(
                centerX,
                centerY - 42 + 45
            )
            imagePlayingDelayBg.setPosition(
                centerX,
                centerY - imagePlayingDelayBg.getHeight() * 2 + 27 + 60
            )
            imageGameSoundOn.setPosition(
                centerX,
                centerY + imageGameSoundOn.getHeight() * 2 + 18 + 5f
            )
            imageGameSoundOff.setPosition(
                centerX - 10f,
                centerY + imageGameSoundOff.getHeight() * 2 + 18 + 5f
            )
            imageSfxSoundOff.setPosition(
                centerX - 10f,
                centerY + imageGameSoundOff.getHeight() / 1.25f + 30
            )
            imageSfxSoundOn.setPosition(centerX, centerY + imageGameSoundOff.getHeight() / 1.25f + 30)
            imageSettingSaveDisabled.setPosition(
                centerX - imageSettingSave.getWidth() / 2f - 18,
                centerY - imageSettingSave.getHeight() * 3f + 50
            )

            leftTopRectangle.setPosition(0f, ScreenSize.getHeight2() - leftTopRectangle.getHeight())
            rightTopRectangle.setPosition(
                ScreenSize.getWidth2() - rightTopRectangle.getWidth(),
                ScreenSize.getHeight2() - rightTopRectangle.getHeight()
            )
            rectangleTop.setPosition(
                centerX - rectangleTop.getWidth() / 2f,
                ScreenSize.getHeight2() - rectangleTop.getHeight()
            )
        }

        // The skin must exist before createTextFields uses it; it is disposed in unloadAtlas. The
        // font scale applies to this skin's font and so to both fields.
        skin = Skin(Gdx.files.internal("skins/uiskin.json"))
        val font = skin.getFont("default-font")
        font.getData().setScale(2f)

        createTextFields()

        // The order in which actors are added sets the draw order: backdrop, box and delay
        // backgrounds first, and the text fields last so they draw on top of their backgrounds.
        // The sound icons are added afterwards by restoreSoundIcons.
        group.addActor(imageSettingsBg)
        group.addActor(imageSettingBoxBg)
        group.addActor(imageBiddingDelayBg)
        group.addActor(imagePlayingDelayBg)
        group.addActor(rectangleTop)
        group.addActor(leftTopRectangle)
        group.addActor(rightTopRectangle)
        group.addActor(imageCloseSettings)
        group.addActor(imageSettingSaveDisabled)
        group.addActor(textFieldPlaying)
        group.addActor(textFieldBidding)

        restoreSoundIcons()
        // Bound last because the listeners refer to every image and field, including the sound
        // icons just added.
        bindListeners()
    }

    private fun createTextFields() {
        // --- Bidding field ---
        textFieldBidding = TextField("" + preferences.getBiddingDelay(), skin).apply {

            // The field is 90% of its background's size less 10 px of width; a 200 x 60 background
            // gives 171 x 54.
            setSize(
                (imageBiddingDelayBg.width - 10) * 0.9f, imageBiddingDelayBg.height * 0.9f
            )

            setPosition(
                ScreenSize.getWidth2() / 2,
                ScreenSize.getHeight2() / 2 - 42 + 45
            )

            maxLength = 2
            setAlignment(Align.center)
        }

        textFieldBidding.setTextFieldListener(object : TextField.TextFieldListener {
            override fun keyTyped(textField: TextField?, c: Char) {
                // The comparison runs on the field's text after the keystroke; deleting the 5 from
                // a stored 15 leaves "1", which differs and enables save. Typing the value back
                // does not disable save again.
                if (phase != 1) {
                    // The save button is swapped in once the text differs from the stored delay.
                    if (!textFieldBidding.text.equals("" + GameSettings.getInstance().getBiddingDelay())) {
                        group.removeActor(imageSettingSaveDisabled)
                        group.addActor(imageSettingSave)
                    }
                }
            }
        })
        textFieldBidding.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                // The field is not disabled; in phase 1 a click only hides the keyboard and shows
                // a toast.
                if (phase == 1) { // The filed can't be edited at the moment
                    coreListener.hideKeyboard()
                    coreListener.showToast("The filed can't be edited at this moment")
                }
            }
        })

        // --- Playing field ---
        textFieldPlaying = TextField("" + preferences.getPlayingDelay(), skin).apply {
            setSize(
                (imagePlayingDelayBg.width - 10) * 0.9f, imagePlayingDelayBg.height * 0.9f
            )

            setPosition(
                ScreenSize.getWidth2() / 2,
                ScreenSize.getHeight2() / 2 - imagePlayingDelayBg.height * 2 + 27 + 60
            )

            maxLength = 2
            setAlignment(Align.center)
        }

        textFieldPlaying.setTextFieldListener(object : TextField.TextFieldListener {
            override fun keyTyped(textField: TextField?, c: Char) {
                // Unlike the bidding listener this one has no phase check, so in phase 1 an edit
                // here can still enable save, whose phase 1 branch ignores the delays.
                if (!textFieldPlaying.text.equals("" + GameSettings.getInstance().getPlayingDelay())) {
                    group.removeActor(imageSettingSaveDisabled)
                    group.addActor(imageSettingSave)
                }
            }
        })
        textFieldPlaying.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent?, x: Float, y: Float) {
                if (phase == 1) {
                    coreListener.hideKeyboard()
                    coreListener.showToast("The filed can't be edited at this moment")
                }
            }
        })

        // only digits may be typed into the delay fields
        accepted = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9')
        // Each filter accepts a key only if it appears in accepted, so only the digits 0 to 9 can
        // be typed; with maxLength 2 a field holds at most "99".
        textFieldPlaying.setTextFieldFilter(object : TextField.TextFieldFilter {
            override fun acceptChar(textField: TextField, key: Char): Boolean {
                for (c in accepted) if (c == key) return true
                return false
            }
        })

        textFieldBidding.setTextFieldFilter(object : TextField.TextFieldFilter {
            override fun acceptChar(textField: TextField, key: Char): Boolean {
                for (c in accepted) if (c == key) return true
                return false
            }
        })
    }

    /**
     * True from construction until a close or save path clears the group; a save blocked by a
     * range toast leaves the panel showing.
     */
    fun isShowing(): Boolean = group.hasChildren()
}
