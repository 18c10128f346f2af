/*
 * Builds a quit-round prompt into a group supplied by the caller: a full-screen backdrop, a
 * centred panel, and No and Yes buttons side by side below the centre. In init the textures are
 * queued on the shared AssetManager and loaded synchronously before the images are made from them.
 * Yes notifies the QuitRoundListener and No plays the select sound; both then clear the whole
 * group.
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

class QuitRoundDialog(
    private val coreListener: MainGame,
    private val group: Group,
    private val assetManager: AssetManager,
    private val quitRoundListener: QuitRoundListener
) {

    interface QuitRoundListener {
        fun onQuitRoundConfirmed()
    }

    private lateinit var imageBtnNo: Image
    private lateinit var imageBtnYes: Image
    private lateinit var imageQuitRoundView: Image
    private lateinit var imageBtnTransparent: Image

    // Load assets with the provided AssetManager, build the dialog and hook up the buttons
    init {
        loadTextures()
        createImages()
        addListeners()
    }

    private fun loadTextures() {
        assetManager.load("exitView/exit_no.png", Texture::class.java)
        assetManager.load("exitView/balance_bg.png", Texture::class.java)
        assetManager.load("exitView/quit_round_view.png", Texture::class.java)
        assetManager.load("exitView/exit_yes.png", Texture::class.java)
        // This blocks until every queued texture is loaded, which lets the get calls in
        // createImages succeed.
        assetManager.finishLoading()
    }

    private fun createImages() {
        // Retrieve textures from AssetManager
        val yesTexture = assetManager.get("exitView/exit_yes.png", Texture::class.java)
        val transparentTexture = assetManager.get("exitView/balance_bg.png", Texture::class.java)
        val quitViewTexture = assetManager.get("exitView/quit_round_view.png", Texture::class.java)
        val noTexture = assetManager.get("exitView/exit_no.png", Texture::class.java)

        // Initialize images
        imageBtnYes = Image(yesTexture)
        imageBtnTransparent = Image(transparentTexture)
        imageQuitRoundView = Image(quitViewTexture)
        imageBtnNo = Image(noTexture)

        // Set positions
        val centerX = ScreenSize.width2 / 2
        val centerY = ScreenSize.height2 / 2
        imageQuitRoundView.setPosition(
            centerX - (imageQuitRoundView.width / 2),
            centerY - (imageQuitRoundView.height / 2)
        )
        // The No button ends at the screen centre, where the Yes button starts.
        imageBtnNo.setPosition(
            centerX - imageBtnNo.width,
            centerY - (imageBtnNo.height * 1.5f)
        )
        // The button's y places its top half a button height below the centre: an 80 px button
        // with centreY 360 gets y = 240, so its top is at 320.
        imageBtnYes.setPosition(
            ScreenSize.width2 / 2,
            centerY - (imageBtnYes.height * 1.5f)
        )
        // The backdrop is stretched over the whole screen and is added first, so it sits beneath
        // the panel and buttons.
        imageBtnTransparent.setSize(ScreenSize.width2, ScreenSize.height2)

        // Add images to the group
        group.addActor(imageBtnTransparent)
        group.addActor(imageQuitRoundView)
        group.addActor(imageBtnYes)
        group.addActor(imageBtnNo)
    }

    private fun addListeners() {
        imageBtnYes.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                quitRoundListener.onQuitRoundConfirmed()
                // The listener runs before clear, and clear removes every child of the group, not
                // only this dialog's four images.
                group.clear()
            }
        })

        imageBtnNo.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                coreListener.playSelectSound()
                // The No button closes the prompt without notifying the listener.
                group.clear()
            }
        })
    }
}
