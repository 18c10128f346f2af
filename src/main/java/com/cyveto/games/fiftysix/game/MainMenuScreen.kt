/*
 * Runs the main menu. On show it loads an atlas and two textures through its own AssetManager,
 * waiting until they finish, then builds a Stage of placed and scaled Images, four of which rotate
 * without end. Click listeners on five images hand control to the MainGame passed in: they switch
 * screens, show help, send email, or open a settings panel inside a new Group. A key listener on
 * the stage maps the back key to closing settings, closing the exit dialog, or opening it, checked
 * in that order. The stage, the asset manager and both groups are shared by these methods, so show
 * must run before render, dispose or any listener.
 */
package com.cyveto.games.fiftysix.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Screen
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.viewport.FillViewport
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.config.ScreenSize
import com.cyveto.games.fiftysix.view.ExitDialog

/**
 * Implements SettingsPanel.SettingsListener so it can pass itself as the last argument when it
 * creates the settings panel.
 */
class MainMenuScreen(private val coreListener: MainGame) : Screen, SettingsPanel.SettingsListener {

    /**
     * These images are lateinit and are assigned only in buildUi. Reading one before show throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imageMenuBox: Image
    private lateinit var imageCircleBorder: Image
    private lateinit var imageCircleOuter: Image
    private lateinit var btnImageFourPlayer: Image
    private lateinit var btnImageNeedHelp: Image
    private lateinit var btnImageSettings: Image
    private lateinit var btnImageSixPlayer: Image
    private lateinit var btnContactUs: Image
    private lateinit var imageInnerCircle: Image
    private lateinit var imageInnerCircleBorder: Image
    private lateinit var imageNumber56: Image
    private lateinit var imageMainMenuBg: Image

    private lateinit var camera: OrthographicCamera

    /**
     * Stays null until the first back press opens a dialog. Each later open replaces it with a new
     * instance.
     */
    private var exitDialog: ExitDialog? = null

    private var settingsPanel: SettingsPanel? = null

    /**
     * Stays null until buildUi runs. Every use goes through !!, so calling render, dispose or a
     * listener before show throws a NullPointerException.
     */
    private var stage: Stage? = null

    private var exitGroup: Group? = null

    private var settingsGroup: Group? = null

    /**
     * Owned by this screen and passed to ExitDialog and SettingsPanel. Disposing it in dispose
     * also frees the textures they got from it.
     */
    private val assetManager = AssetManager()

    override fun onSettingsClosed() {
        TODO("not implemented")
    }


    /**
     * loadAssets must come first, because buildUi reads with get, which throws for an asset that
     * is not loaded.
     */
    override fun show() {

        loadAssets()

        buildUi()

    }

    private fun loadAssets() {

        assetManager.load("mainmenu/main_menu.atlas", TextureAtlas::class.java)
        assetManager.load("mainmenu/settings_box.png", Texture::class.java)
        assetManager.load("mainmenu/btn_contact_us.png", Texture::class.java)

        // Blocks until all three queued assets are loaded, so every get in buildUi succeeds.
        assetManager.finishLoading()

    }


    private fun buildUi() {

        camera = OrthographicCamera()
        camera.setToOrtho(false, 800F, 1280F)
        stage = Stage(FillViewport(ScreenSize.width, ScreenSize.height, camera))
        // Touch and key events now reach the listeners added below. This replaces any input
        // processor set before.
        Gdx.input.inputProcessor = stage

        val menuAtlas = assetManager.get("mainmenu/main_menu.atlas", TextureAtlas::class.java)

        imageMenuBox = Image(assetManager.get("mainmenu/settings_box.png", Texture::class.java))
        btnContactUs = Image(assetManager.get("mainmenu/btn_contact_us.png", Texture::class.java))

        imageCircleOuter = Image(menuAtlas.findRegion("splash_outer_circle"))
        imageCircleBorder = Image(menuAtlas.findRegion("splash_outer_border"))
        btnImageFourPlayer = Image(menuAtlas.findRegion("btn_four_player"))
        btnImageNeedHelp = Image(menuAtlas.findRegion("btn_need_help"))
        btnImageSettings = Image(menuAtlas.findRegion("btn_settings"))
        btnImageSixPlayer = Image(menuAtlas.findRegion("btn_six_player"))
        imageInnerCircle = Image(menuAtlas.findRegion("splash_inner_circle"))
        imageInnerCircleBorder = Image(menuAtlas.findRegion("splash_inner_circle_border"))
        imageNumber56 = Image(menuAtlas.findRegion("image_number_inner"))
        imageMainMenuBg = Image(menuAtlas.findRegion("main_menu_background"))

        // Positions are in world units with y pointing up, measured from the bottom-left corner of
        // each image.
        val menuBoxX = 120F
        val menuBoxY = 55F

        imageMenuBox.setPosition(menuBoxX, menuBoxY)
        imageCircleOuter.setPosition(172F, 808F)
        imageCircleBorder.setPosition(184F, 808F)
        // The five buttons sit 125 units apart in a column: 575, 450, 325, 200, 75.
        btnImageFourPlayer.setPosition(200F, 575F)
        btnImageSixPlayer.setPosition(200F, 450F)
        btnImageNeedHelp.setPosition(200F, 325F)
        btnImageSettings.setPosition(200F, 200F)
        btnContactUs.setPosition(200F, 75F)
        imageInnerCircle.setPosition(245F, 882F)
        imageInnerCircleBorder.setPosition(225F, 860F)
        imageNumber56.setPosition(261F, 896F)

        // Outer rings spin one way, inner rings the other
        imageCircleBorder.setOrigin(imageCircleBorder.width / 2, imageCircleBorder.height / 2)
        // The origin is set to the centre so the image turns about its middle. Rotating -300
        // degrees every 10 seconds is 30 degrees a second clockwise, repeated for ever.
        imageCircleBorder.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-300F, 10F)))
        imageCircleOuter.setOrigin(imageCircleOuter.width / 2, imageCircleOuter.height / 2)
        imageCircleOuter.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-300F, 10F)))

        imageInnerCircle.setOrigin(imageInnerCircle.width / 2, imageInnerCircle.height / 2)
        imageInnerCircle.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(300F, 10F)))

        imageInnerCircleBorder.setOrigin(imageInnerCircleBorder.width / 2, imageInnerCircleBorder.height / 2)
        imageInnerCircleBorder.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(300F, 10F)))

        // Scaling happens about the origin. The four rotating images therefore shrink toward their
        // centres, while the rest keep the default origin of 0,0 and shrink toward their
        // bottom-left corners.
        imageMenuBox.setScale(.9f)
        imageCircleOuter.setScale(.9f)
        imageCircleBorder.setScale(.9f)
        btnImageFourPlayer.setScale(.9f)
        btnImageNeedHelp.setScale(.9f)
        btnImageSettings.setScale(.9f)
        btnImageSixPlayer.setScale(.9f)
        btnContactUs.setScale(.9f)
        imageInnerCircle.setScale(.9f)
        imageInnerCircleBorder.setScale(.9f)
        imageNumber56.setScale(.9f)

        // Actors draw in the order they are added. The background comes first, and the inner
        // circle pieces and the number come last, so they sit on top of the outer rings.
        stage!!.addActor(imageMainMenuBg)
        stage!!.addActor(imageMenuBox)
        stage!!.addActor(imageCircleOuter)
        stage!!.addActor(imageCircleBorder)
        stage!!.addActor(btnImageFourPlayer)
        stage!!.addActor(btnImageNeedHelp)
        stage!!.addActor(btnImageSettings)
        stage!!.addActor(btnImageSixPlayer)
        stage!!.addActor(btnContactUs)
        stage!!.addActor(imageInnerCircle)
        stage!!.addActor(imageInnerCircleBorder)
        stage!!.addActor(imageNumber56)

        addButtonListeners()

        addBackKeyListener()

        coreListener.hideBanner()

    }

    /**
     * The listener is attached to the stage root, which receives key events whenever no actor
     * holds keyboard focus.
     */
    private fun addBackKeyListener() {

        stage!!.addListener(object : InputListener() {
            override fun keyDown(event: InputEvent?, keycode: Int): Boolean {

                if (event!!.getKeyCode() == Input.Keys.BACK) {

                    if (settingsPanel != null && settingsPanel!!.isShowing()) {

                        // Dropping focus from any settings widget sends later key presses back to
                        // the root, where this listener sits.
                        settingsGroup!!.stage.setKeyboardFocus(null)

                        // clear removes the panel's actors and actions but leaves the empty group
                        // on the stage.
                        settingsGroup!!.clear()

                        coreListener.playSelectSound()

                        return true

                    }

                    if (exitDialog != null && exitDialog!!.isShowing) {

                        exitGroup!!.clear()

                        coreListener.playSelectSound()

                        return true

                    } else {

                        // With no dialog showing, each back press adds a fresh group and dialog on
                        // top of the stage.
                        createExitDialog()

                        coreListener.playSelectSound()

                    }

                }

                // Returning true marks every key as handled, the back key or any other.
                return true

            }
        })

    }

    private fun addButtonListeners() {

        btnImageFourPlayer.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {

                // Runs inside the stage's event handling: the old screen is disposed before the
                // new one is built and set.
                coreListener.disposeScreen()
                coreListener.setScreen(GameScreen(coreListener))
                coreListener.playSelectSound()

            }
        })

        btnImageSixPlayer.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {

                coreListener.disposeScreen()
                coreListener.setScreen(SixPlayerTableScreen(coreListener))
                coreListener.playSelectSound()

            }
        })

        btnImageNeedHelp.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {

                coreListener.showHelp()
                coreListener.playSelectSound()

            }
        })

        btnImageSettings.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {

                createSettingsPanel()
                coreListener.playSelectSound()

            }
        })

        btnContactUs.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {

                coreListener.playSelectSound()
                coreListener.sendSupportEmail()

            }
        })

    }


    /**
     * act advances the rotation actions by delta. viewport.apply then sets the GL viewport and
     * camera matrices before the stage draws.
     */
    override fun render(delta: Float) {

        Gdx.gl.glClearColor(1F, 1F, 1F, 1F)

        stage!!.act(delta)
        stage!!.viewport.apply()
        stage!!.draw()

    }

    override fun resize(width: Int, height: Int) {
    }

    /**
     * Disposing the asset manager frees the textures the images draw with. The stage is then
     * cleared and disposed, and must not be drawn again.
     */
    override fun dispose() {
        assetManager.dispose()
        stage!!.clear()
        stage!!.dispose()
    }

    override fun pause() {

    }

    /**
     * resume asks MainGame to restart background music. pause does nothing.
     */
    override fun resume() {

        coreListener.playBackgroundMusic()

    }

    override fun hide() {

    }

    private fun createExitDialog() {

        // The new group and dialog overwrite the fields, so the back-key checks look only at the
        // latest dialog.
        exitGroup = Group()
        exitDialog = ExitDialog(exitGroup!!, assetManager)
        stage!!.addActor(exitGroup)

    }

    private fun createSettingsPanel() {

        settingsGroup = Group()
        settingsPanel = SettingsPanel(stage!!, 0, coreListener, settingsGroup!!, true, assetManager, this)
        // Detaching the group and then adding it puts it last among the root's children, so the
        // panel draws above every menu image.
        settingsGroup!!.remove()
        stage!!.addActor(settingsGroup)

    }
}
