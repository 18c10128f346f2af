/*
 * Builds a quit-confirmation overlay inside the group it is given. The constructor loads four
 * textures synchronously, places a full-screen backdrop, a centred panel and the Yes and No
 * buttons, then attaches the click handlers. Yes ends the application, while No empties the group.
 * Emptying the group is also how isShowing turns false, since visibility is read from the group's
 * children rather than a flag.
 */
package com.cyveto.games.fiftysix.view

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.cyveto.games.fiftysix.config.ScreenSize

class ExitDialog(private val group: Group, private val manager: AssetManager) {
    private lateinit var imageBtnYes:Image
    private lateinit var imageTransparent:Image
    private lateinit var imageExitView:Image
    private lateinit var imageBtnNo:Image

    class QuitListener : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            Gdx.app.exit()
        }
    }
     val isShowing:Boolean
         get() = group.hasChildren()

    private fun loadAssets() {
        manager.load("exitView/exit_no.png", Texture::class.java)
        manager.load("exitView/balance_bg.png", Texture::class.java)
        manager.load("exitView/exit_view.png", Texture::class.java)
        manager.load("exitView/exit_yes.png", Texture::class.java)

        // Blocks until every queued asset is ready, so the manager.get calls in layoutImages
        // cannot reach an unloaded texture.
        manager.finishLoading()
    }


    private fun layoutImages() {
        imageBtnYes = Image(manager.get("exitView/exit_yes.png", Texture::class.java))
        imageTransparent = Image(manager.get("exitView/balance_bg.png", Texture::class.java))
        imageExitView = Image(manager.get("exitView/exit_view.png", Texture::class.java))
        imageBtnNo = Image(manager.get("exitView/exit_no.png", Texture::class.java))

        imageExitView.setPosition(ScreenSize.width2/2-  imageExitView.width/2, ScreenSize.height2 / 2 - imageExitView.height / 2)
        // No sits just left of centre with its right edge on the midline, and Yes starts at the
        // midline. Both bottoms sit one and a half button heights below centre; for example, with
        // a half-height of 360 and 80-pixel buttons, y is 360 - 120 = 240.
        imageBtnNo.setPosition(
            (ScreenSize.width2/2-imageBtnNo.width),
            (ScreenSize.height2 / 2 - imageBtnNo.height * 1.5f)
        )
        imageBtnYes.setPosition(
            ScreenSize.width2 / 2, ScreenSize.height2 / 2 - imageBtnYes.height * 1.5f
        )

        imageTransparent.setSize(ScreenSize.width2, ScreenSize.height2)

        // Actors draw in the order they are added, so the stretched backdrop goes first and stays
        // beneath the panel and buttons.
        group.addActor(imageTransparent)
        group.addActor(imageExitView)
        group.addActor(imageBtnYes)
        group.addActor(imageBtnNo)
    }

    private fun addListeners() {
        imageBtnYes.addListener(QuitListener())
        imageBtnNo.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Removes all four images, which hides the dialog and makes isShowing false. The
                // textures stay loaded in the manager.
                group.clear()
            }
        })
    }

    init {
        loadAssets()
        layoutImages()
        addListeners()
    }
}
