/*
 * Shows a rate-the-app overlay inside a caller-supplied scene2d Group and records the player's
 * answer in GameSettings. Construction runs the three init steps in order. Textures are loaded
 * before layoutViews reads them from the AssetManager, and the images exist before addListeners
 * attaches click handlers to the lateinit fields. Each button plays the select sound through
 * MainGame and stores its own choice string.
 */
package com.cyveto.games.fiftysix.view

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.config.GameSettings
import com.cyveto.games.fiftysix.config.ScreenSize

/**
 * Builds the rate-us overlay into group on construction; the dialog counts as showing while
 * group has children, and either button empties it.
 */
class RateUsDialog(private val coreListener: MainGame, private val group: Group, private val assetManager: AssetManager) {

    private lateinit var imageBtnYes: Image
    private lateinit var imageTransparent: Image
    private lateinit var imageRateUsBg: Image
    private lateinit var imageBtnRemindLater: Image

    fun hasGroupChildren(): Boolean {
        return group.hasChildren()
    }

    init {
        loadAssets()
        layoutViews()
        addListeners()
    }

    /**
     * finishLoading blocks until every queued asset is loaded, so the get calls in layoutViews can
     * run straight after this method.
     */
    private fun loadAssets() {
        assetManager.load("exitView/balance_bg.png", Texture::class.java)
        assetManager.load("rateus/rate_us_bg.png", Texture::class.java)
        assetManager.load("rateus/btn_rate_yes.png", Texture::class.java)
        assetManager.load("rateus/btn_remind_later.png", Texture::class.java)
        assetManager.finishLoading()
    }

    private fun layoutViews() {
        imageTransparent = Image(assetManager.get("exitView/balance_bg.png", Texture::class.java))
        imageBtnYes = Image(assetManager.get("rateus/btn_rate_yes.png", Texture::class.java))
        imageRateUsBg = Image(assetManager.get("rateus/rate_us_bg.png", Texture::class.java))
        imageBtnRemindLater = Image(assetManager.get("rateus/btn_remind_later.png", Texture::class.java))

        // The backdrop is stretched to the full screen size, and the panel is centred on it.
        imageTransparent.setSize(ScreenSize.width2, ScreenSize.height2)
        imageRateUsBg.setPosition(ScreenSize.width2/2 - imageRateUsBg.width/2, ScreenSize.height2/2 - imageRateUsBg.height/2)
        // The remind-later button's top edge sits at the vertical centre, and the yes button sits
        // two of its own heights below that centre. With height2 800 and buttons 100 high,
        // remind-later spans 300 to 400 and yes spans 200 to 300.
        imageBtnRemindLater.setPosition(ScreenSize.width2/2 - imageBtnRemindLater.width/2, ScreenSize.height2/2 - imageBtnRemindLater.height)
        imageBtnYes.setPosition(ScreenSize.width2/2 - imageBtnYes.width/2, ScreenSize.height2/2 - 2 * imageBtnYes.height)


        // Actors added later draw on top, so the backdrop goes first and the buttons go last.
        group.addActor(imageTransparent)
        group.addActor(imageRateUsBg)
        group.addActor(imageBtnYes)
        group.addActor(imageBtnRemindLater)
    }

    private fun addListeners() {
        imageBtnYes.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                coreListener.playSelectSound()
                coreListener.rateApp()
                // The choice is stored before group.clear() removes every actor, including the
                // one running this listener.
                GameSettings.instance.setRateUs("YES")
                group.clear()
            }
        })

        imageBtnRemindLater.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                coreListener.playSelectSound()
                // Only the stored string differs from the yes button, and rateApp is not called
                // here.
                GameSettings.instance.setRateUs("REMIND_ME_LATER")
                group.clear()
            }
        })
    }

}
