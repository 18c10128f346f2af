/*
 * Plays a timed splash animation with libGDX and then hands over to the main menu. show() loads
 * four assets synchronously, builds a stage over a FillViewport and lays every image out in one
 * group. It then queues tasks on the static Timer that reveal images one by one, rotate and slide
 * them, and start or stop music through the MainGame listener. At 14 s a task replaces this screen
 * with MainMenuScreen. render() only clears and draws, so all motion comes from actions and timers
 * queued in show(), which must run before render() or dispose().
 */
package com.cyveto.games.fiftysix.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.utils.Timer
import com.badlogic.gdx.utils.viewport.FillViewport
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.config.GameSettings
import com.cyveto.games.fiftysix.config.ScreenSize

class SplashScreen : Screen {

    /**
     * Receives every music call and the final screen switch.
     */
    private val coreListener: MainGame
    /**
     * Owned by this screen; dispose() clears the loaded assets and then disposes the manager.
     */
    private var assets = AssetManager()

    private lateinit var camera: OrthographicCamera
    /**
     * Null until createStage() runs; render() and dispose() dereference it with !!, so they throw
     * if show() has not run.
     */
    private var stage: Stage? = null
    private lateinit var splashGroup: Group

    private lateinit var splashBg: Image
    private lateinit var splashImageOuter: Image
    private lateinit var splashImageInner: Image
    private lateinit var splashImageInnerBorder: Image
    private lateinit var splashImageGulan: Image
    private lateinit var splashImageCards: Image
    private lateinit var splashImageLabel: Image
    private lateinit var splashImageOuterBorder: Image
    private lateinit var imageCopyright: Image

    constructor(coreListener: MainGame) {
        this.coreListener = coreListener
        Timer()
    }

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(1f, 1f, 1f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        // act() must come before draw() so the rotation and slide actions advance by delta before
        // the frame is drawn.
        stage!!.act(delta)
        // Sets the GL viewport to the FillViewport's area and the camera's viewport to its world
        // size before drawing.
        stage!!.viewport.apply()
        stage!!.draw()
    }

    /**
     * The order is required: assets must be loaded before setupPositions() reads them, the camera
     * must exist before the stage that wraps it, and the group must exist before actors are added.
     */
    override fun show() {
        loadAssets()
        createCamera()
        createStage()
        createSplashGroup()
        setupPositions()
        scheduleOptionalMusicStop()
        scheduleMenuSwitch()

        // Runs on every show(), so a pending "REMIND_ME_LATER" is turned into "NO".
        if (GameSettings.instance.rateUs == "REMIND_ME_LATER") {
            GameSettings.instance.rateUs = "NO"
        }
        // setupPositions() has just added four actors, so this check always passes and background
        // music starts at 2 s.
        if (splashGroup.hasChildren()) {
            Timer.schedule(object : Timer.Task() {
                override fun run() {
                    coreListener.playBackgroundMusic()
                }
            }, 2f)
        }
    }

    override fun resize(width: Int, height: Int) {
    }

    override fun pause() {}

    override fun resume() {}

    override fun hide() {}

    /**
     * Calling this before show() throws, because stage is still null.
     */
    override fun dispose() {
        assets.clear()
        assets.dispose()
        stage!!.clear()
        stage!!.dispose()
    }

    private fun loadAssets() {
        assets.load("icon.png", Texture::class.java)
        assets.load("splash/splash_card_item.png", Texture::class.java)

        assets.load("splash/numbers.atlas", TextureAtlas::class.java)
        assets.load("splash/splash.atlas", TextureAtlas::class.java)
        // Blocks until all four assets are loaded, so the get() calls in setupPositions() cannot
        // find them missing.
        assets.finishLoading()
    }

    private fun createCamera() {
        camera = OrthographicCamera().apply {
            // The FillViewport later resets the viewport to its own world size when applied, so
            // the stage works in ScreenSize.width2 by height2 units.
            setToOrtho(false, 800f, 1280f)
        }
    }

    private fun createStage() {
        // FillViewport keeps the aspect ratio and scales the world until it covers the whole
        // screen, cropping any overflow.
        stage = Stage(FillViewport(ScreenSize.width2, ScreenSize.height2, camera))

    }

    private fun createSplashGroup() {
        splashGroup = Group()
    }

    private fun setupPositions() {
        // Set up splash images
        val atlasNumber = assets.get("splash/numbers.atlas", TextureAtlas::class.java)
        val atlasSplash = assets.get("splash/splash.atlas", TextureAtlas::class.java)

        // splashImageGulan is created here and again below
        splashImageGulan = Image(atlasSplash.findRegion("gulan"))

        // Column of number images
        val table = Table()
        // The table is 300 wide and 600 × 14 = 8400 tall.
        table.setSize(300f, 600f * 14f)
        // Looks up regions named "1" to "56" and puts each on its own row.
        for (i in 1..56) {
            table.add(Image(atlasNumber.findRegion(i.toString())))
            table.row()
        }
        // Centres the table horizontally. Its bottom is at h/2 + 90 − 8400, so its top edge sits
        // 90 units above the screen centre and the rest hangs below the screen.
        table.setPosition(
            ScreenSize.width2 / 2f - (table.width / 2f),
            -table.height + ScreenSize.height2 / 2f + 90
        )

        // Background and sprites
        splashBg = Image(atlasSplash.findRegion("splash_background"))

        splashImageOuter = Image(atlasSplash.findRegion("splash_outer_circle"))

        splashImageInnerBorder = Image(atlasSplash.findRegion("splash_inner_circle_border"))

        splashImageInner = Image(atlasSplash.findRegion("splash_inner_circle"))

        splashImageGulan = Image(atlasSplash.findRegion("gulan"))

        // setSize(425, 197) is applied before positioning, so the centring below uses that size
        // rather than the texture's own size.
        splashImageCards = Image(assets.get("splash/splash_card_item.png", Texture::class.java))

        splashImageLabel = Image(atlasSplash.findRegion("splash_lable"))

        splashImageOuterBorder = Image(atlasSplash.findRegion("splash_outer_border"))

        // copyright/icon
        imageCopyright = Image(assets.get("icon.png", Texture::class.java))

        // Positions
        splashImageCards.setSize(425f, 197f)
        splashImageOuter.setPosition(
            ScreenSize.width2 / 2f - (splashImageOuter.width / 2f),
            ScreenSize.height2 / 2f - (splashImageOuter.height / 2f)
        )
        // Placed 55 units in from the outer circle's lower-left corner, measured with the outer
        // circle's size.
        splashImageInnerBorder.setPosition(
            ScreenSize.width2 / 2f - (splashImageOuter.width / 2f) + 55,
            ScreenSize.height2 / 2f - (splashImageOuter.height / 2f) + 55
        )
        // Offsets are a third of the outer circle's size, not half.
        splashImageGulan.setPosition(
            ScreenSize.width2 / 2f - (splashImageOuter.width / 3f),
            ScreenSize.height2 / 2f - (splashImageOuter.height / 3f)
        )
        splashImageInner.setPosition(
            ScreenSize.width2 / 2f - (splashImageInner.width / 2f),
            ScreenSize.height2 / 2f - (splashImageInner.height / 2f)
        )
        splashImageCards.setPosition(
            ScreenSize.width2 / 2f - (splashImageCards.width / 2f),
            ScreenSize.height2 / 2f - (splashImageCards.height / 2f) + 220
        )
        splashImageLabel.setPosition(
            ScreenSize.width2 / 2f - (splashImageLabel.width / 2f),
            ScreenSize.height2 / 2f - (splashImageLabel.height / 2f) - 190
        )
        // The offsets are computed from the label's size, not this image's size.
        splashImageOuterBorder.setPosition(
            ScreenSize.width2 / 2f - (splashImageLabel.width / 2f) + 65,
            ScreenSize.height2 / 2f - (splashImageLabel.height / 2f) - 142
        )
        splashBg.setPosition(0f, 0f)
        imageCopyright.setPosition(230f, 100f)
        imageCopyright.setSize(350f, 46f)

        // At 7 s this removes the gulan image and slides the table upward to y = h/2 − 60 over 6
        // s. From y = h/2 + 90 − 8400 that is a rise of 8250 units. pow2 eases the slide in and
        // out, and it ends at 13 s.
        Timer.schedule(object : Timer.Task() {
            override fun run() {
                splashGroup.removeActor(splashImageGulan)
                table.addAction(
                    Actions.moveTo(
                        ScreenSize.width2 / 2f - table.width / 2f,
                        ScreenSize.height2 / 2f - 60f,
                        6f,
                        Interpolation.pow2
                    )
                )
            }
        }, 7f)

        // Runs one second after the slide ends, calling disposeScreen() before setScreen() on a
        // new MainMenuScreen.
        Timer.schedule(object : Timer.Task() {
            override fun run() {
                coreListener.disposeScreen()
                coreListener.setScreen(MainMenuScreen(coreListener))
            }
        }, 14f)

        // Continuous rotation of the circles
        splashImageOuterBorder.setOrigin(
            splashImageOuterBorder.width / 2f,
            splashImageOuterBorder.height / 2f
        )
        // The speed is -300° every 10 s, or 30°/s clockwise. The origin is set first so the image
        // spins about its own centre instead of its corner.
        splashImageOuterBorder.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-300f, 10f)))

        splashImageOuter.setOrigin(
            splashImageOuter.width / 2f,
            splashImageOuter.height / 2f
        )
        // Same rate and direction as the outer border, so the two turn together.
        splashImageOuter.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(-300f, 10f)))

        splashImageInnerBorder.setOrigin(
            splashImageInnerBorder.width / 2f,
            splashImageInnerBorder.height / 2f
        )
        // A positive angle turns counter-clockwise, opposite to the two outer rings.
        splashImageInnerBorder.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(300f, 10f)))

        // Reveal the splash parts one after another
        Timer.schedule(object : Timer.Task() {
            override fun run() {
                coreListener.playNumberMusic()
                splashGroup.addActor(splashImageInnerBorder)
            }
        }, 1f)
        Timer.schedule(object : Timer.Task() {
            override fun run() {
                coreListener.playNumberMusic()
                splashGroup.addActor(splashImageOuter)
            }
        }, 2f)
        Timer.schedule(object : Timer.Task() {
            override fun run() {
                coreListener.playNumberMusic()
                splashGroup.addActor(splashImageOuterBorder)
            }
        }, 4f)
        Timer.schedule(object : Timer.Task() {
            override fun run() {
                coreListener.playNumberMusic()
                splashGroup.addActor(splashImageCards)
                splashGroup.addActor(splashImageLabel)
            }
        }, 5f)
        Timer.schedule(object : Timer.Task() {
            override fun run() {
                // This is the only reveal step that plays no number sound.
                splashGroup.addActor(imageCopyright)
            }
        }, 6f)

        splashGroup.addActor(splashImageInner)
        splashGroup.addActor(table)
        splashGroup.addActor(splashImageGulan)
        // Children draw in the order they were added, so the background goes in first, under the
        // inner circle, the number column and the gulan image. Every actor that a timer adds later
        // draws above it too.
        splashGroup.addActorAt(0, splashBg)

        // The stage receives the group only after every child is in place.
        stage!!.addActor(splashGroup)
    }

    /**
     * When SFX is on, at 7 s this swaps the background music for countdown music. It then calls
     * scheduleMenuSwitch() again, queuing a second switch at 7 + 12 = 19 s.
     */
    private fun scheduleOptionalMusicStop() {
        if (GameSettings.instance.isSfxOnOff) {
            Timer.schedule(object : Timer.Task() {
                override fun run() {
                    coreListener.stopBackgroundMusic()
                    coreListener.playCountdownMusic()
                    scheduleMenuSwitch()
                }
            }, 7f)
        }
    }

    /**
     * Each call queues a new, independent task; tasks from repeated calls are not merged.
     */
    private fun scheduleMenuSwitch() {
        // Switches from the number sound to the background music after 12 seconds
        Timer.schedule(object : Timer.Task() {
            override fun run() {
                coreListener.stopNumberMusic()
                coreListener.playBackgroundMusic()
            }
        }, 12f)
    }

    /** Whether the splash group holds any actors. */
    fun hasSplashChildren(): Boolean = splashGroup.hasChildren()

}
