/*
 * Builds a yes/no exit prompt into the given group. It loads four textures synchronously, then
 * lays out a full-screen backdrop, a centred panel and two buttons, and attaches click handlers.
 * Yes switches to a new main menu screen. No closes the prompt, unloads the textures and, when
 * callbackOnNo is set, tells exitCallback. The exiting flag means only the first click on either
 * button takes effect.
 */
package com.cyveto.games.fiftysix.view

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.config.ScreenSize
import com.cyveto.games.fiftysix.game.MainMenuScreen

// This class is just the simple exit dialog
class ExitDialog2(
    private val callbackOnNo: Boolean,
    private val coreListener: MainGame,
    private val group: Group,
    private val manager: AssetManager,
    private val exitCallback: ExitCallback?
) {

    /**
     * Tells the owner that No was pressed; it is called only when callbackOnNo is true.
     */
    interface ExitCallback {
        fun onExitCancelled()
    }

    private lateinit var imageBtnNo: Image
    private lateinit var imageBtnTransparent: Image
    private lateinit var imageGameExitView: Image
    private lateinit var imageBtnYes: Image

    /**
     * Set by the first click on either button, so a second tap before the group is removed does
     * nothing.
     */
    private var exiting = false

    /**
     * The order matters: the images need the loaded textures, and the listeners need the images.
     */
    init {
        loadAssets()
        createImages()
        addListeners()
    }


    private fun loadAssets(){
        manager.load("exitView/exit_no.png", Texture::class.java)
        manager.load("exitView/balance_bg.png", Texture::class.java)
        manager.load("exitView/exit_game_view.png", Texture::class.java)
        manager.load("exitView/exit_yes.png", Texture::class.java)

        // Blocks until every queued asset in the manager is loaded, not just these four.
        manager.finishLoading()
    }


    private fun createImages(){
        imageBtnYes = Image(manager.get("exitView/exit_yes.png", Texture::class.java))
        imageBtnTransparent = Image(manager.get("exitView/balance_bg.png", Texture::class.java))
        imageGameExitView = Image(manager.get("exitView/exit_game_view.png", Texture::class.java))
        imageBtnNo = Image(manager.get("exitView/exit_no.png", Texture::class.java))

        // The panel is centred on the screen; the No button ends at the centre and Yes starts
        // there, both 1.5 button heights below the middle.
        imageGameExitView
            .setPosition(
                (ScreenSize.getWidth2() / 2 - (imageGameExitView.width / 2)),
                (ScreenSize.getHeight2() / 2 - (imageGameExitView.height / 2))
            )
        imageBtnNo
            .setPosition(
                (ScreenSize.getWidth2() / 2 - imageBtnNo.width),
                (ScreenSize.getHeight2() / 2 - (imageBtnNo.height * 1.5f))
            )

        imageBtnYes
            .setPosition(
                (ScreenSize.getWidth2() / 2),
                (ScreenSize.getHeight2() / 2 - (imageBtnYes.height * 1.5f))
            )

        // Stretched to the full screen and added first, so it draws beneath the panel and the
        // buttons.
        imageBtnTransparent.setSize(ScreenSize.getWidth2(),ScreenSize.getHeight2())

        group.addActor(imageBtnTransparent)
        group.addActor(imageGameExitView)
        group.addActor(imageBtnYes)
        group.addActor(imageBtnNo)
    }

    /**
     * Only the No handler calls this; the Yes path leaves the four textures loaded in the manager.
     */
    private fun unloadAssets() {
        manager.unload("exitView/exit_no.png")
        manager.unload("exitView/balance_bg.png")
        manager.unload("exitView/exit_game_view.png")
        manager.unload("exitView/exit_yes.png")
    }

    private fun addListeners(){
        imageBtnYes.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!exiting) {
                    exiting = true

                    // The current screen is disposed and replaced before the sound plays, the
                    // music stops and the group is cleared and detached.
                    coreListener.disposeScreen()
                    coreListener.setScreen(MainMenuScreen(coreListener))
                    coreListener.playSelectSound()
                    coreListener.stopCountdownMusic()
                    group.clear()
                    group.remove()
                }
            }
        })

        imageBtnNo.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!exiting) {
                    exiting = true
                    coreListener.playSelectSound()
                    group.clear()
                    group.remove()

                    unloadAssets()
                    if (callbackOnNo) {
                        // When callbackOnNo is true, exitCallback must be non-null, or the !!
                        // throws.
                        exitCallback!!.onExitCancelled()
                    }
                }
            }
        })
    }

    /**
     * After either button clears the group, this returns false until something else is added to
     * it.
     */
    fun hasActors(): Boolean {
        return group.hasChildren()
    }

}
