/*
 * Builds the in-game pause menu into settingsGroup as soon as it is constructed and sends its
 * button taps to MainGame and a TeamScoreListener. Construction runs loadAssets, which blocks
 * until the textures and atlases are loaded, then buildLayout, which creates, positions and
 * animates the images, fills settingsGroup, hides the banner and only then attaches the click
 * listeners. The menu counts as open while settingsGroup has children; Resume, Team Score and a
 * confirmed Quit Round close it by clearing that group. All click handlers share the inTransition
 * flag, and most of them do nothing once it is set.
 */
package com.cyveto.games.fiftysix.game

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.config.ScreenSize
import com.cyveto.games.fiftysix.view.ExitDialog2
import com.cyveto.games.fiftysix.view.QuitRoundDialog

/**
 * The caller owns the three Group parameters; this class fills settingsGroup itself and passes
 * quitRoundGroup and gameExitGroup to the dialogs it creates.
 */
class GameMenu(
    private val coreListener: MainGame,
    private val teamScoreListener: TeamScoreListener,
    private val settingsGroup: Group,
    private val quitRoundGroup: Group,
    private val gameExitGroup: Group,
    private val assets: AssetManager,
    private val stage: Stage
) {

    /**
     * Every image is assigned in buildLayout during construction, so each is set before any
     * listener can run.
     */
    private lateinit var imageSettingsMenuBg: Image
    private lateinit var imageSettingMenuBoxBg: Image
    private lateinit var image56InnerCircle: Image
    private lateinit var image56OuterCircle: Image
    private lateinit var image56OuterCircleBorder: Image
    private lateinit var image56InnerCircleBorder: Image

    private lateinit var imageBtnContactUs: Image
    private lateinit var imageBtnHelp: Image
    private lateinit var imageBtnResume: Image
    private lateinit var imageBtnMainMenu: Image
    private lateinit var imageBtnQuitRound: Image
    private lateinit var imageBtnTeamScore: Image

    /**
     * Together with mainMenu, this keeps only the dialog built by the latest tap; each new tap
     * replaces the reference.
     */
    private var quitDialog: QuitRoundDialog? = null

    /**
     * Only the Resume handler sets this, and nothing here clears it, so after Resume every handler
     * that checks it ignores taps on this instance.
     */
    private var inTransition = false

    private var mainMenu: ExitDialog2? = null

    init {
        loadAssets()
    }

    private fun loadAssets() {
        assets.load("splash/splash_outer_circle.png", Texture::class.java)
        assets.load("splash/splash_outer_border.png", Texture::class.java)
        assets.load("settings_box.png", Texture::class.java)
        assets.load("settingsMenu/btn_contact_us.png", Texture::class.java)

        assets.load("settingsMenu/settings.atlas", TextureAtlas::class.java)
        assets.load("mainmenu/main_menu.atlas", TextureAtlas::class.java)
        // finishLoading blocks until every queued asset is ready; the get calls below and in
        // buildLayout depend on this, because AssetManager.get only returns assets that are
        // already loaded.
        assets.finishLoading()

        val settingsMenuAtlas = assets.get(
            "settingsMenu/settings.atlas",
            TextureAtlas::class.java
        )
        val mainMenuAtlas = assets.get("mainmenu/main_menu.atlas", TextureAtlas::class.java)

        buildLayout(settingsMenuAtlas, mainMenuAtlas)
    }

    private fun addButtonListeners() {
        imageBtnHelp.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!inTransition) {
                    coreListener.showHelp()
                    coreListener.playSelectSound()
                }
            }
        })

        imageBtnQuitRound.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The sound plays before the guard, so this button still makes a sound while
                // inTransition is true.
                coreListener.playSelectSound()
                if (!inTransition) {
                    quitDialog = QuitRoundDialog(
                        coreListener,
                        quitRoundGroup,
                        assets,
                        object : QuitRoundDialog.QuitRoundListener {

                            // Runs when the player confirms in the dialog: the round ends, the
                            // pause menu is emptied so isSettingsOpen turns false, and the banner
                            // is shown again.
                            override fun onQuitRoundConfirmed() {
                                teamScoreListener.endRound()
                                coreListener.playSelectSound()
                                settingsGroup.clear()
                                coreListener.showBanner()
                            }
                        })
                }
            }
        })

        imageBtnMainMenu.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!inTransition) {
                    coreListener.playSelectSound()

                    mainMenu = ExitDialog2(false, coreListener, gameExitGroup, assets, null)
                    // Calling remove and then addActor moves the group to the end of the stage's
                    // children, so it draws above everything already on the stage and is
                    // hit-tested first.
                    gameExitGroup.remove()
                    stage.addActor(gameExitGroup)
                }
            }
        })

        imageBtnResume.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!inTransition) {
                    // Set before the other steps so that every later tap on this menu is ignored.
                    inTransition = true
                    // Detaches all the menu images so they are no longer drawn or touched, and
                    // makes isSettingsOpen return false.
                    settingsGroup.clear()
                    coreListener.playSelectSound()
                    teamScoreListener.resumeRound()
                    coreListener.showBanner()
                }
            }
        })

        imageBtnContactUs.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!inTransition) {
                    coreListener.sendSupportEmail()
                    coreListener.playSelectSound()
                }
            }
        })

        imageBtnTeamScore.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!inTransition) {
                    teamScoreListener.showTeamScore()
                    coreListener.playSelectSound()
                    // Unlike Resume, this does not set inTransition, so the other handlers keep
                    // working if the menu is rebuilt into the same group.
                    settingsGroup.clear()
                }
            }
        })
    }

    /**
     * Each open check only asks whether the group has at least one child, so an empty group reads
     * as closed even if it is still attached to the stage.
     */
    fun isQuitRoundOpen(): Boolean {
        return quitRoundGroup.hasChildren()
    }

    fun isSettingsOpen(): Boolean {
        return settingsGroup.hasChildren()
    }

    fun isGameExitOpen(): Boolean {
        return gameExitGroup.hasChildren()
    }

    private fun buildLayout(
        settingsMenuAtlas: TextureAtlas,
        mainMenuAtlas: TextureAtlas
    ) {
        imageSettingsMenuBg = Image(settingsMenuAtlas.findRegion("main_menu_background"))
        imageSettingMenuBoxBg = Image(assets.get("settings_box.png", Texture::class.java))
        image56InnerCircle = Image(mainMenuAtlas.findRegion("image_number_inner"))
        image56OuterCircle =
            Image(assets.get("splash/splash_outer_circle.png", Texture::class.java))
        image56OuterCircleBorder =
            Image(assets.get("splash/splash_outer_border.png", Texture::class.java))
        image56InnerCircleBorder = Image(mainMenuAtlas.findRegion("splash_inner_circle_border"))

        imageBtnContactUs = Image(assets.get("settingsMenu/btn_contact_us.png", Texture::class.java))
        imageBtnHelp = Image(settingsMenuAtlas.findRegion("btn_help"))
        imageBtnResume = Image(settingsMenuAtlas.findRegion("btn_resume_game"))
        imageBtnMainMenu = Image(settingsMenuAtlas.findRegion("btn_main_menu"))
        imageBtnQuitRound = Image(settingsMenuAtlas.findRegion("btn_quit_round"))
        imageBtnTeamScore = Image(settingsMenuAtlas.findRegion("btn_team_score"))

        // Positions are pixel offsets from the screen centre (width2 / 2, height2 / 2).
        imageSettingMenuBoxBg.setPosition(
            (ScreenSize.width2 / 2) - 315,
            (ScreenSize.height2 / 2) - imageSettingMenuBoxBg.height + 150
        )

        image56OuterCircle.setPosition(
            (ScreenSize.height2 / 2) - image56OuterCircle.width - 30,
            (ScreenSize.height2 / 2) + image56OuterCircle.height - 270
        )

        image56OuterCircleBorder.setPosition(
            (ScreenSize.height2 / 2) - image56OuterCircleBorder.width - 42,
            (ScreenSize.height2 / 2) + image56OuterCircleBorder.height - 270
        )

        image56InnerCircle.setPosition(
            (ScreenSize.width2 / 2) - (image56InnerCircle.width / 2) - 8,
            (ScreenSize.height2 / 2) + 240
        )

        image56InnerCircleBorder.setPosition(
            (ScreenSize.width2 / 2) - (image56InnerCircleBorder.width / 2) - 10,
            (ScreenSize.height2 / 2) + 222
        )

        // The buttons form a grid of two columns and three rows: the left column ends exactly
        // where the right column begins, 10 px left of centre. With a button height of 100, the
        // rows' y values come out at cy-90, cy-195 and cy-325, which leaves a 5 px gap between the
        // first two rows and a 30 px gap between the last two.
        imageBtnTeamScore.setPosition(
            (ScreenSize.width2 / 2) - imageBtnTeamScore.width - 10,
            (ScreenSize.height2 / 2) - (imageBtnTeamScore.height / 2) - 40
        )

        imageBtnQuitRound.setPosition(
            (ScreenSize.width2 / 2) - 10,
            (ScreenSize.height2 / 2) - (imageBtnQuitRound.height / 2) - 40
        )

        // Left-column positions use Team Score's size and right-column positions use Quit Round's,
        // so the grid follows those two buttons rather than each button's own texture.
        imageBtnContactUs.setPosition(
            (ScreenSize.width2 / 2) - imageBtnTeamScore.width - 10,
            (ScreenSize.height2 / 2) - (imageBtnTeamScore.height * 2) + 5
        )

        imageBtnMainMenu.setPosition(
            (ScreenSize.width2 / 2) - 10,
            (ScreenSize.height2 / 2) - (imageBtnQuitRound.height * 2) + 5
        )

        imageBtnResume.setPosition(
            (ScreenSize.width2 / 2) - imageBtnTeamScore.width - 10,
            (ScreenSize.height2 / 2) - (imageBtnTeamScore.height * 3) - 25
        )

        imageBtnHelp.setPosition(
            (ScreenSize.width2 / 2) - 10,
            (ScreenSize.height2 / 2) - (imageBtnQuitRound.height * 3) - 25
        )

        // Putting the origin at the centre makes the ring spin in place; with the default
        // bottom-left origin it would swing around that corner.
        image56OuterCircleBorder.setOrigin(
            image56OuterCircleBorder.width / 2,
            image56OuterCircleBorder.height / 2
        )
        // At -300 degrees per 10 seconds this is 30 degrees a second clockwise. The inner border
        // turns the other way at the same rate.
        image56OuterCircleBorder.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-300f, 10f)))

        image56OuterCircle.setOrigin(
            image56OuterCircle.width / 2,
            image56OuterCircle.height / 2
        )
        // It turns at the same rate and in the same direction as its border, so the outer circle
        // and its border turn as one.
        image56OuterCircle.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-300f, 10f)))

        image56InnerCircleBorder.setOrigin(
            image56InnerCircleBorder.width / 2,
            image56InnerCircleBorder.height / 2
        )
        image56InnerCircleBorder.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(300f, 10f)))

        // Children draw in the order they are added, so the backgrounds go in first and the
        // buttons last, on top; hit-testing checks children from last to first, so the buttons get
        // touches before the images under them.
        settingsGroup.addActor(imageSettingsMenuBg)
        settingsGroup.addActor(imageSettingMenuBoxBg)
        settingsGroup.addActor(image56InnerCircle)
        settingsGroup.addActor(image56OuterCircle)
        settingsGroup.addActor(image56OuterCircleBorder)
        settingsGroup.addActor(image56InnerCircleBorder)
        settingsGroup.addActor(imageBtnContactUs)
        settingsGroup.addActor(imageBtnHelp)
        settingsGroup.addActor(imageBtnResume)
        settingsGroup.addActor(imageBtnMainMenu)
        settingsGroup.addActor(imageBtnQuitRound)
        settingsGroup.addActor(imageBtnTeamScore)

        // The banner stays hidden while the menu shows; Resume and a confirmed Quit Round show it
        // again.
        coreListener.hideBanner()
        addButtonListeners()
    }

    /**
     * The caller implements these round-state actions: Team Score calls showTeamScore, Resume
     * calls resumeRound and a confirmed Quit Round calls endRound.
     */
    interface TeamScoreListener {
        fun showTeamScore()
        fun endRound()
        fun resumeRound()
    }
}
