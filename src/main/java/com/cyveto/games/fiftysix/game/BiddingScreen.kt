/*
 * Shows a full-screen bidding overlay on the given stage and reports one decision through
 * BidListener. The constructor runs a fixed sequence: it loads textures synchronously, then builds
 * the layout and a scrolling strip of bid values from minBid to 56, then adds the hand's cards and
 * the Pass and Done buttons, and finally starts a countdown. Card and number clicks update
 * selectedIndex and currentBid. Done, Pass or the countdown sets bidSubmitted, tears the overlay
 * down with clearBidding, and calls the matching listener method. clearBidding also unloads the
 * assets and cancels both timers.
 */
package com.cyveto.games.fiftysix.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont.BitmapFontData
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.Event
import com.badlogic.gdx.scenes.scene2d.EventListener
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Timer
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.config.GameSettings
import com.cyveto.games.fiftysix.config.ScreenSize
import com.cyveto.games.fiftysix.models.BarFactory
import com.cyveto.games.fiftysix.models.FiftySixCard
import com.cyveto.games.fiftysix.models.TrumpCard
import com.cyveto.games.fiftysix.view.LoadingProgressBar

/**
 * Full-screen bidding UI. The caller provides the player's hand, the minimum
 * bid, the last bid, and a listener that receives the bid decision.
 *
 * On timeout the minimum bid is placed automatically with the first card.
 */
class BiddingScreen(
    private val trumpCard: TrumpCard,
    private val playerNumber: Int,
    private val isMultiRow: Boolean,
    private val manager: AssetManager,
    private val player1List: List<FiftySixCard>,
    private val stage: Stage,
    private val minBid: Int,
    private val isHonour: Boolean,
    private val callBack: BidListener,
    private val coreListener: MainGame,
) {
    /**
     * Every call site passes isHonour as isFirst and the literal 1 as playerNumber.
     */
    interface BidListener {
        fun onBidPassed(isFirst: Boolean)
        fun onBidConfirmed(playerNumber: Int, trumpCard: FiftySixCard, bidValue: Int, isFirst: Boolean)
        fun onAutoBid(playerNumber: Int, card: FiftySixCard, bidValue: Int, isFirst: Boolean)
    }

    /**
     * Two separate timers let clearBidding cancel and clear the per-second bar updates and the
     * one-shot auto-bid independently.
     */
    private var biddingTimer = Timer()
    private var progressTimer = Timer()
    private lateinit var biddingTask: Timer.Task
    private lateinit var barTask: Timer.Task
    private lateinit var progressBar: LoadingProgressBar
    /**
     * Set by whichever path ends the bidding first, so the Done and Pass handlers report nothing
     * after a decision has been made.
     */
    private var bidSubmitted = false

    /**
     * Index into both player1List and cardImages of the enlarged card. It starts at 0 and is moved
     * to the trump card's position for an honour bid.
     */
    private var selectedIndex = 0
    /**
     * Starts at minBid, so pressing Done without touching a number bids the minimum.
     */
    private var currentBid = minBid
    /**
     * Last scrollPercentX seen by the scroll listener; a difference from it means the strip has
     * moved.
     */
    private var scrollPosition: Float? = 0f

    private lateinit var biddingGroup: Group
    private lateinit var pixmap: Pixmap
    private lateinit var fontData: BitmapFontData
    private lateinit var fontPixmap: Pixmap

    // Textures / atlases
    private lateinit var cardAtlas: TextureAtlas
    private lateinit var atlasBidNumber: TextureAtlas

    // UI elements
    private lateinit var imageBiddingBg: Image
    private lateinit var imageBidHeading: Image
    private lateinit var imageTopLeft: Image
    private lateinit var imageTopRight: Image
    private lateinit var imagePassBid: Image
    private lateinit var imageDoneBid: Image
    private lateinit var imageLastBidBy: Image
    private lateinit var screenBg: Image

    private lateinit var imageSelectedBid: Image

    private lateinit var scrollPane: ScrollPane
    private lateinit var table: Table

    // Text overlay
    private lateinit var lastBidText: Image
    private lateinit var textPixmap: Pixmap
    private lateinit var textTexture: Texture

    // Dynamic images
    private var numberList: List<Image> = emptyList()
    private var cardImages: List<Image> = emptyList()

    /**
     * Order matters: buildLayout reads textures that loadAssets finished loading, and buildCards
     * adds actors to biddingGroup and listeners to the buttons created in buildLayout.
     */
    init {
        loadAssets()
        buildLayout()
        buildCards()
        startTimers()
        coreListener.hideBanner()
    }

    /**
     * finishLoading blocks until every queued asset is loaded, so the manager.get calls in
     * buildLayout succeed. Both heading textures are queued even though only one is shown.
     */
    private fun loadAssets() {
        manager.load("cards/cards.atlas", TextureAtlas::class.java)
        manager.load("bidding/bid.atlas", TextureAtlas::class.java)
        manager.load("bidding/first_bid_head.png", Texture::class.java)
        manager.load("bidding/honour_bid_head.png", Texture::class.java)
        manager.load("bidding/left-rect.png", Texture::class.java)
        manager.load("bidding/right_rect.png", Texture::class.java)
        manager.load("bidding/pass_bid.png", Texture::class.java)
        manager.load("bidding/btn_done.png", Texture::class.java)
        manager.load("bidding/last_bid_bg.png", Texture::class.java)
        manager.load("bidding/bid_bg.png", Texture::class.java)
        manager.load("bidding/setting_bg.png", Texture::class.java)
        manager.load("bidding/selected_bid.png", Texture::class.java)
        manager.finishLoading()
    }

    private fun buildLayout() {
        biddingGroup = Group()

        coreListener.playCountdownMusic()

        // Screen-sized RGBA canvas that drawText writes the last-bid caption into.
        pixmap = Pixmap(ScreenSize.width2.toInt(), ScreenSize.height2.toInt(), Pixmap.Format.RGBA8888)
        // Loaded with flip set to true, so glyph offsets are y-down like Pixmap coordinates.
        fontData = BitmapFontData(Gdx.files.internal("font.fnt"), true)

        imageBiddingBg = Image(manager.get("bidding/bid_bg.png", Texture::class.java))

        imageBidHeading = if (isHonour)
            Image(manager.get("bidding/honour_bid_head.png", Texture::class.java))
        else
            Image(manager.get("bidding/first_bid_head.png", Texture::class.java))

        imageTopLeft = Image(manager.get("bidding/left-rect.png", Texture::class.java))
        imageTopRight = Image(manager.get("bidding/right_rect.png", Texture::class.java))
        imagePassBid = Image(manager.get("bidding/pass_bid.png", Texture::class.java))
        imageDoneBid = Image(manager.get("bidding/btn_done.png", Texture::class.java))
        imageLastBidBy = Image(manager.get("bidding/last_bid_bg.png", Texture::class.java))
        screenBg = Image(manager.get("bidding/setting_bg.png", Texture::class.java))
        imageSelectedBid = Image(manager.get("bidding/selected_bid.png", Texture::class.java))

        cardAtlas = manager.get("cards/cards.atlas", TextureAtlas::class.java)
        atlasBidNumber = manager.get("bidding/bid.atlas", TextureAtlas::class.java)

        // Must run before the table is filled and before positionSelectedBid reads numberList[0].
        addBidNumbers()

        table = Table()
        // Adding every number to the same row makes a single horizontal strip for the scroll pane.
        for (i in numberList.indices) {
            table.add(numberList[i]).column
        }
        table.setRound(true)
        table.touchable = Touchable.enabled

        // "Last Bid" text overlay
        fontPixmap = Pixmap(Gdx.files.internal("font.png"))
        // The x comes from imageBiddingBg.x, which is read before imageBiddingBg's setPosition
        // call further down. The y is the height of the last-bid background.
        textPixmap = drawText(
            pixmap, fontPixmap, fontData,
            imageBiddingBg.x.toInt(), imageLastBidBy.height.toInt(),
            "Last Bid ${trumpCard.bidValue} by player ${trumpCard.playerId}"
        )
        // Uploads the drawn pixmap to a texture; unloadAssets disposes it.
        textTexture = Texture(textPixmap)
        lastBidText = Image(textTexture)
        lastBidText.color = Color.valueOf("ffffff")
        lastBidText.setPosition(
            imageLastBidBy.width / 4 + 30,
            -ScreenSize.height2 / 2 + imageLastBidBy.height * 1.4f,
        )

        // Scroll pane with bid numbers
        scrollPane = ScrollPane(table)
        // This position is overwritten by one of the branches below.
        scrollPane.setSize(imageBiddingBg.width - 55, 100f)
        scrollPane.setPosition(80f, 285f)

        // Player 1's opening bid has no earlier bid to show or pass on, so those parts are hidden
        // and the strip moves up. The highlight's y is baseY - 510/heightAdj: 510/3.2 = 159.375
        // here and 510/1.7 = 300 in the other branch. These are the same offsets the number click
        // handler uses.
        if (playerNumber == 1 && !isHonour) {
            imagePassBid.isVisible = false
            imageLastBidBy.isVisible = false
            lastBidText.isVisible = false
            scrollPane.setPosition(80f, 418f)
            positionSelectedBid(3.2f)
        } else {
            imagePassBid.isVisible = true
            imageLastBidBy.isVisible = true
            lastBidText.isVisible = true
            scrollPane.setPosition(80f, 285f)
            positionSelectedBid(1.7f)
        }

        // Layout positioning
        screenBg.setSize(ScreenSize.width2, ScreenSize.height2)
        imageSelectedBid.setSize(65f, 66f)

        imageTopLeft.setPosition(
            0f,
            ScreenSize.height2 - imageTopLeft.height,
        )
        imagePassBid.setPosition(
            ScreenSize.width2 / 2 - imagePassBid.width / 2,
            ScreenSize.height2 / 2 - imagePassBid.height * 1.5f,
        )
        imageTopRight.setPosition(
            ScreenSize.width2 - imageTopRight.width,
            ScreenSize.height2 - imageTopRight.height,
        )
        imageBidHeading.setPosition(
            ScreenSize.width2 / 2 - imageBidHeading.width / 2,
            ScreenSize.height2 - imageBidHeading.height,
        )
        imageBiddingBg.setPosition(
            ScreenSize.width2 / 2 - imageBiddingBg.width / 2,
            ScreenSize.height2 / 2 - imageBiddingBg.height / 1.8f,
        )
        // Depends on scrollPane.y, so it has to follow the branch above: a strip at 418 puts Done
        // at 218, and one at 285 puts it at 85.
        imageDoneBid.setPosition(
            ScreenSize.width2 / 2 - imageDoneBid.width / 2,
            scrollPane.y - 200f,
        )
        imageLastBidBy.setPosition(
            ScreenSize.width2 / 2 - imageLastBidBy.width / 2 - 5,
            ScreenSize.height2 / 2 - scrollPane.height / 2.4f,
        )

        // Progress bar
        val barWidth = imageBiddingBg.width.toInt() - 200
        // The bar's range runs from 0 to biddingDelay, the same number of seconds biddingTask
        // waits, and barTask lowers it by 1 each second. The !! throws if the setting is null.
        progressBar = LoadingProgressBar(barWidth, 20, 0f, GameSettings.instance.biddingDelay!!.toFloat())
        progressBar.setPosition(
            imageBiddingBg.x + 100,
            ScreenSize.height2 - imageTopLeft.height * 2.75f,
        )

        // Actors draw in the order added, so screenBg stays behind everything and imageSelectedBid
        // draws over the number strip.
        biddingGroup.addActor(screenBg)
        biddingGroup.addActor(imageBiddingBg)
        biddingGroup.addActor(imageBidHeading)
        biddingGroup.addActor(imageTopLeft)
        biddingGroup.addActor(imageTopRight)
        biddingGroup.addActor(imageLastBidBy)
        biddingGroup.addActor(lastBidText)
        biddingGroup.addActor(imagePassBid)
        biddingGroup.addActor(imageDoneBid)
        biddingGroup.addActor(scrollPane)
        biddingGroup.addActor(imageSelectedBid)
        // Gives the scroll pane scroll focus so scroll input moves the strip without it being
        // touched first.
        stage.setScrollFocus(scrollPane)
        biddingGroup.addActor(progressBar)

        // The highlight sits in group coordinates and does not move with the strip. Any event that
        // finds a changed scroll percentage therefore removes it; the next number click adds it
        // back. Returning false leaves the event unhandled.
        scrollPane.addListener(object : EventListener {
            override fun handle(event: Event?): Boolean {
                if (scrollPosition != scrollPane.scrollPercentX) {
                    biddingGroup.removeActor(imageSelectedBid)
                    scrollPosition = scrollPane.scrollPercentX
                }
                return false
            }
        })
    }

    /**
     * AssetManager.unload lowers each asset's reference count and disposes it when the count
     * reaches zero.
     */
    private fun unloadAssets() {
        manager.unload("cards/cards.atlas")
        manager.unload("bidding/bid.atlas")
        manager.unload("bidding/first_bid_head.png")
        manager.unload("bidding/honour_bid_head.png")
        manager.unload("bidding/left-rect.png")
        manager.unload("bidding/right_rect.png")
        manager.unload("bidding/pass_bid.png")
        manager.unload("bidding/btn_done.png")
        manager.unload("bidding/last_bid_bg.png")
        manager.unload("bidding/bid_bg.png")
        manager.unload("bidding/setting_bg.png")
        manager.unload("bidding/selected_bid.png")
        // The pixmaps, the text texture and the bar's atlas are not managed by the AssetManager,
        // so they are disposed here by hand. textPixmap is the same pixmap as pixmap.
        fontPixmap.dispose()
        pixmap.dispose()
        textTexture.dispose()
        progressBar.dispose()
    }

    /**
     * barTask runs immediately and then every second. biddingTask runs once after biddingDelay
     * seconds.
     */
    private fun startTimers() {
        barTask = object : Timer.Task() {
            override fun run() {
                progressBar.setValue(progressBar.value - 1)
                // Both checks run on every tick. Below 0.3 a new orange knob is created and then
                // replaced by a red one, and a new knob is built on every tick once the bar is
                // under 0.6.
                if (progressBar.percent <= 0.6) {
                    progressBar.style.knobBefore = BarFactory.createKnob(
                        imageBiddingBg.width.toInt() - 200, 20, Color.ORANGE,
                    )
                }
                if (progressBar.percent <= 0.3) {
                    progressBar.style.knobBefore = BarFactory.createKnob(
                        imageBiddingBg.width.toInt() - 200, 20, Color.RED,
                    )
                }
            }
        }
        progressTimer.scheduleTask(barTask, 0f, 1f)

        // Auto-bids minBid with the first card in the hand, whatever card or number is selected.
        // clearBidding also cancels barTask and this task.
        biddingTask = object : Timer.Task() {
            override fun run() {
                bidSubmitted = true
                clearBidding()
                callBack.onAutoBid(1, player1List[0], minBid, isHonour)
                coreListener.stopCountdownMusic()
            }
        }
        biddingTimer.scheduleTask(biddingTask, GameSettings.instance.biddingDelay!!.toFloat())
    }

    /**
     * For multi-row hands, cards go four per row at x = 100 + (i % 4) * 175; otherwise they go at
     * x = (1 + i % 6) * 100. For example, i = 5 lands at (275, 725) in multi-row and at (600, 875)
     * in a single row.
     */
    private fun buildCards() {
        for (i in player1List.indices) {
            cardImages = if (isMultiRow) {
                cardImages + createCardImage(
                    player1List[i],
                    getCardX(i),
                    getCardY(i),
                )
            } else {
                cardImages + createCardImage(
                    player1List[i],
                    getBidButtonX(i),
                    getCardY(i),
                )
            }
            // The list grows by one image per iteration, so index i is the image just appended.
            biddingGroup.addActor(cardImages[i])

            // Each listener keeps its own card index to compare with the selectedIndex current at
            // click time.
            val cardIndex = i
            cardImages[i].addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // Clicking the already selected card does nothing. Otherwise the old card
                    // animates over 0.2 s to the clicked card's current, unenlarged size, and the
                    // clicked card grows by 13 by 16.
                    if (cardIndex != selectedIndex) {
                        coreListener.playSelectSound()
                        cardImages[cardIndex].setOrigin(cardImages[cardIndex].width / 2, cardImages[cardIndex].height / 2)
                        cardImages[selectedIndex].addAction(
                            Actions.sizeTo(
                                cardImages[cardIndex].width,
                                cardImages[cardIndex].height,
                                0.2f,
                            ),
                        )
                        cardImages[cardIndex].addAction(
                            Actions.sizeTo(
                                cardImages[cardIndex].width + 13,
                                cardImages[cardIndex].height + 16,
                                0.2f,
                            ),
                        )
                        selectedIndex = cardIndex
                    }
                }
            })
        }

        // Preselects the card whose id matches the trump card. If several match the last one wins,
        // and if none match the selection stays at 0.
        if (isHonour) {
            for (i in player1List.indices) {
                if (player1List[i].id == trumpCard.id) {
                    selectedIndex = i
                }
            }
        }

        // Enlarges the initial selection the same way a click does.
        cardImages[selectedIndex].addAction(
            Actions.sizeTo(
                cardImages[selectedIndex].width + 13,
                cardImages[selectedIndex].height + 16,
                0.2f,
            ),
        )

        imageDoneBid.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // Done is refused once the bar falls below 5 percent, leaving Pass or the timer to
                // end the bidding.
                if (!bidSubmitted && progressBar.percent >= 0.05) {
                    bidSubmitted = true
                    coreListener.playSelectSound()
                    finishBid()
                    coreListener.stopCountdownMusic()
                }
            }
        })

        // Pass clears the overlay before reporting, like the other two exits.
        imagePassBid.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!bidSubmitted) {
                    bidSubmitted = true
                    clearBidding()
                    coreListener.playSelectSound()
                    callBack.onBidPassed(isHonour)
                    coreListener.stopCountdownMusic()
                }
            }
        })

        // The finished group is attached to the stage only after the cards and button listeners
        // exist.
        stage.addActor(biddingGroup)
    }

    /**
     * Clears first, so the listener is called with the overlay already gone and its assets
     * unloaded.
     */
    private fun finishBid() {
        clearBidding()
        callBack.onBidConfirmed(1, player1List[selectedIndex], currentBid, isHonour)
    }

    /**
     * Column is index % 4 with a 175 px step, for example index 6 gives 100 + 2 * 175 = 450.
     */
    private fun getCardX(index: Int): Float = 100f + (index % 4) * 175f

    /**
     * Rows are four wide for multi-row hands and six wide otherwise. Row 1 is at 725 and every
     * other row at 875.
     */
    private fun getCardY(index: Int): Float {
        val row = if (isMultiRow) index / 4 else index / 6
        return when (row) {
            0 -> 875f
            1 -> 725f
            else -> 875f
        }
    }

    /**
     * Six columns 100 px apart starting at x = 100, for example index 6 gives 100.
     */
    private fun getBidButtonX(index: Int): Float = (1 + index % 6) * 100f

    /**
     * group.clear drops the children and their listeners and group.remove detaches it from the
     * stage. Timer.clear drops any remaining scheduled tasks.
     */
    private fun clearBidding() {
        biddingGroup.clear()
        biddingGroup.remove()
        unloadAssets()
        barTask.cancel()
        progressTimer.clear()
        biddingGroup.remove()
        biddingTask.cancel()
        biddingTimer.clear()
    }

    /**
     * For minBid from 48 to 56, the highlight moves right by half a number width per step above
     * 47. For example, 50 gives baseX + 1.5 * width. Any other value puts it at baseX. Flick
     * scrolling is turned off from 48 upward. minBid must be at most 56; otherwise numberList is
     * empty and numberList[0] throws.
     */
    private fun positionSelectedBid(heightAdj: Float) {
        if (minBid > 47) scrollPane.setFlickScroll(false)
        val baseX = 65f
        val baseY = ScreenSize.height2 / 2
        when (minBid) {
            48 -> imageSelectedBid.setPosition(baseX + numberList[0].width * 0.5f, baseY - 510f / heightAdj)
            49 -> imageSelectedBid.setPosition(baseX + numberList[0].width, baseY - 510f / heightAdj)
            50 -> imageSelectedBid.setPosition(baseX + numberList[0].width * 1.5f, baseY - 510f / heightAdj)
            51 -> imageSelectedBid.setPosition(baseX + numberList[0].width * 2, baseY - 510f / heightAdj)
            52 -> imageSelectedBid.setPosition(baseX + numberList[0].width * 2.5f, baseY - 510f / heightAdj)
            53 -> imageSelectedBid.setPosition(baseX + numberList[0].width * 3, baseY - 510f / heightAdj)
            54 -> imageSelectedBid.setPosition(baseX + numberList[0].width * 3.5f, baseY - 510f / heightAdj)
            55 -> imageSelectedBid.setPosition(baseX + numberList[0].width * 4, baseY - 510f / heightAdj)
            56 -> imageSelectedBid.setPosition(baseX + numberList[0].width * 4.5f, baseY - 510f / heightAdj)
            else -> imageSelectedBid.setPosition(baseX, baseY - 510f / heightAdj)
        }
        // numberList[0] is the minBid image, tinted to match the preselected currentBid.
        numberList[0].color = Color.CHARTREUSE
    }

    /**
     * Looks up the atlas region named by the card's cardsImage and places it at the given
     * stage-group coordinates.
     */
    private fun createCardImage(card: FiftySixCard, x: Float, y: Float): Image {
        val cardRegion = cardAtlas.findRegion(card.cardsImage)
        return Image(cardRegion).apply {
            setPosition(x, y)
        }
    }

    /**
     * Builds one image per value from minBid to 56 inclusive, using the region named by the value
     * in decimal; minBid 40, for example, gives 17 images. A click adds the highlight back
     * (scrolling removes it) and resets every tint to white. It then places the highlight at the
     * image's x minus scrollX plus 75, tints the clicked value and stores it in currentBid.
     */
    private fun addBidNumbers() {
        for (number in minBid..56) {
            val image = Image(atlasBidNumber.findRegion(number.toString()))
            numberList = numberList + image

            image.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent?, x: Float, y: Float) {
                    biddingGroup.addActor(imageSelectedBid)
                    coreListener.playSelectSound()
                    for (img in numberList) img.color = Color.WHITE

                    if (playerNumber == 1 && !isHonour) {
                        imageSelectedBid.setPosition(
                            image.x - scrollPane.scrollX + 75,
                            (ScreenSize.height2 / 2) - 159.375f,
                        )
                    } else {
                        imageSelectedBid.setPosition(
                            image.x - scrollPane.scrollX + 75,
                            (ScreenSize.height2 / 2) - 300,
                        )
                    }
                    image.color = Color.CHARTREUSE
                    // The region was found under number.toString(), so its name parses back to
                    // number.
                    currentBid = atlasBidNumber.findRegion(number.toString()).name.toInt()
                }
            })
        }
    }

    /**
     * Copies each character's glyph rectangle from the font page pixmap into the target at xPos
     * plus the glyph offsets, then advances xPos by xadvance. The target is drawn into and
     * returned, so the result is the same Pixmap object passed in. A character the font lacks
     * makes getGlyph return null, and the field access below throws.
     */
    private fun drawText(
        pixmap: Pixmap,
        font: Pixmap,
        glyphData: BitmapFontData,
        x: Int,
        y: Int,
        text: String,
    ): Pixmap {
        var xPos = x
        for (char in text.toCharArray()) {
            val glyph = glyphData.getGlyph(char)
            val srcX = glyph.srcX
            val srcY = glyph.srcY
            val sW = glyph.width
            val sH = glyph.height
            pixmap.drawPixmap(
                font,
                srcX,
                srcY,
                sW,
                sH,
                xPos + glyph.xoffset,
                y + glyph.yoffset,
                sW,
                sH,
            )
            xPos += glyph.xadvance
        }
        return pixmap
    }
}
