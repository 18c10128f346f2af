/*
 * Shows the player's hand as a fan of card images along an arc near the bottom of the stage, with
 * a single drop zone above it. layoutCards rebuilds the card group and every DragAndDrop source
 * and target from playerCardList. Each card is a drag source and also registers a target on the
 * shared validTarget image. A drop on the zone, while dragging is enabled and the round is not
 * being quit, asks the CardCallback whether the card is playable; if so it shows the card in the
 * centre, turns dragging off and passes the card to placeCard. sortCards only replaces the list,
 * so layoutCards or updatePlayerCards must run before the new order is shown.
 */
package com.cyveto.games.fiftysix.view

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.DragAndDrop
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.callbacks.CardCallback
import com.cyveto.games.fiftysix.config.GameSettings
import com.cyveto.games.fiftysix.config.ScreenSize
import com.cyveto.games.fiftysix.models.FiftySixCard
import kotlin.math.cos
import kotlin.math.sin

class PlayerCardView(
    private val coreListener: MainGame,
    private val stage: Stage,
    private var playerCardList: List<FiftySixCard>,
    private val assetManager: AssetManager,
    private var dragEnabled: Boolean,
    private val textureAtlas: TextureAtlas, private val mode: Int, private val callBack: CardCallback) {

    private val dragAndDrop = DragAndDrop()
    private lateinit var validTarget: Image
    /**
     * This image is created on the first accepted drop and kept afterwards; later plays only swap
     * its drawable.
     */
    private var playedImage: Image? = null
    private var lastCardImage: Image? = null
    private val cardGroup = Group()

    // Clear existing cards using the group
    fun clearCards() {
        lastCardImage?.let {
            cardGroup.removeActor(it)
        }
        cardGroup.clear()
    }

    // Layout the cards from left to right in an arc pattern
    fun layoutCards() {
        cardGroup.clear()
        // The cards laid out before, and their drop targets, are dropped with them.
        dragAndDrop.clear()
        // Arc parameters
        val radius = 510f
        val baseY = -200f

        val centerX = ScreenSize.width2 / 2
        // This is the starting angle in degrees for the leftmost card. Each card then steps 5
        // degrees lower, moving right along the arc. With 4 cards the angles are 101.5, 96.5, 91.5
        // and 86.5. With 1 card the angle is 95, so x = centerX − 44.5 and y = −200 + 508.1 ≈ 308
        // for the card's bottom-left corner. Hands above 12 cards start at 0 degrees, which puts
        // the first card at centerX + 510, y = −200.
        var angle = when (playerCardList.size) {
            1 -> (0 * 5) + 95.0
            2 -> (1 * 5) + 90 + 1.5
            3 -> (5 * 1.5) + 90 + 1.5
            4 -> (2 * 5) + 90 + 1.5
            5 -> (5 * 2.5) + 90 + 1.5
            6 -> (3 * 5) + 90 + 1.5
            7 -> (5 * 3.5) + 90 + 1.5
            8 -> (4 * 5) + 90 + 1.5
            9 -> (5 * 4.5) + 90 + 1.5
            10 -> (5 * 5) + 90 + 1.5
            11 -> (5 * 5.5) + 90 + 1.5
            12 -> (6 * 5) + 90 + 1.5
            else -> 0.0
        }
        // The starting tilt is 2.25 degrees per card, except for a single card, which gets none.
        // Each card then tilts 4.5 degrees less, so 4 cards get 9, 4.5, 0 and −4.5, and the left
        // side leans counterclockwise in scene2d's convention.
        var rotation:Float = when (playerCardList.size) {
            1 -> 0f
            2 -> 4.5f
            3 -> 6.75f
            4 -> 9f
            5 -> 11.25f
            6 -> 13.5f
            7 -> 15.75f
            8 -> 18f
            9 -> 20.25f
            10 -> 22.5f
            11 -> 24.75f
            12 -> 27f
            else -> {0f}
        }

        // Set up the drag & drop target. The image is made once; each layout call adds it to the
        // stage again, which only moves it up.
        if (!::validTarget.isInitialized) {
            val skin = Skin()
            skin.add("valid", Texture("valid.png"))
            validTarget = Image(skin, "valid")
        }
        // The 320×320 zone is centred horizontally, with its centre at y = 520.
        validTarget.setSize(320f, 320f)
        validTarget.setPosition(
            (ScreenSize.width2 / 2) - (validTarget.width / 2),
            520f - (validTarget.height / 2)
        )
        stage.addActor(validTarget)

        // For each card, compute its arc position and add it to the group.
        for (card in playerCardList) {
            val image = createCardImage(angle, rotation, centerX, radius, baseY, card)
            // After the loop this holds the rightmost card.
            lastCardImage = image
            // The drop handler reads the card back from source.actor.userObject, so every drag
            // source must carry it.
            image.userObject = card
            cardGroup.addActor(image)
            angle  -= 5.0
            rotation -= 4.5f
        }

        // Add the card group to the stage.
        stage.addActor(cardGroup)
    }

    // Create an image for a card and add drag & drop functionality.
    private fun createCardImage(
        angle: Double, rotation: Float, centerX: Float, radius: Float, baseY: Float,
        card: FiftySixCard
    ): Image {
        var image: Image
        // Mode 1 shows card faces from the atlas region named by cardsImage. Every other mode
        // shows the same back texture, which must already be loaded in the AssetManager, because
        // get throws for assets that are not loaded.
        if (mode == 1) {
            val region = textureAtlas.findRegion(card.cardsImage)
            image = Image(region)
        } else {
            val texture = assetManager.get("demo_card.png", Texture::class.java)

            image = Image(texture)
        }
        // Convert angle to radians (assuming angle is in degrees)
        val angleRadians = Math.toRadians(angle)

        // Compute the arc offset using cosine and sine.
        // The horizontal position is relative to the center, the vertical one is added to the base line.
        image.rotation = rotation
        image.name = card.name
        image.setScale(0.9f)
        image.setPosition(
            centerX + radius * cos(angleRadians).toFloat(),
            baseY + (radius * sin(angleRadians)).toFloat()
        )

        // Add drag & drop to the card.
        dragAndDrop.addSource(object : DragAndDrop.Source(image) {
            override fun dragStart(event: InputEvent, x: Float, y: Float, pointer: Int): DragAndDrop.Payload {
                val payload = DragAndDrop.Payload()
                // When dragging is off, an empty payload without a drag actor is returned and the
                // card stays visible; the drop handler rejects the play by the same flag.
                if (dragEnabled) {
                    image.isVisible = false
                    payload.setObject(payload)
                    // The dragged copy shows the face from the atlas in every mode, even where the
                    // hand image shows the back.
                    val dragImage = Image(textureAtlas.findRegion(card.cardsImage))
                    dragImage.setScale(0.9f)
                    payload.dragActor = dragImage
                    // The drag copy appears one card width to the right of where the card was
                    // grabbed, because x and y are the grab point inside the card.
                    dragAndDrop.setDragActorPosition(-x + image.width, -y)
                }
                return payload
            }

            override fun dragStop(event: InputEvent?, x: Float, y: Float, pointer: Int,
                                  payload: DragAndDrop.Payload?, target: DragAndDrop.Target?) {
                // The hand card shows again whether or not the drop was accepted.
                image.isVisible = true
            }
        })

        // Every card adds its own target on the same validTarget image. Since the handler reads
        // the card from source.actor rather than from this card, any of these targets acts the
        // same on a drop.
        dragAndDrop.addTarget(object : DragAndDrop.Target(validTarget) {
            override fun drag(
                source: DragAndDrop.Source,
                payload: DragAndDrop.Payload,
                x: Float,
                y: Float,
                pointer: Int
            ): Boolean {
                // Every drag over the zone is accepted; playability is checked only in drop.
                return true
            }

            override fun drop(
                source: DragAndDrop.Source,
                payload: DragAndDrop.Payload,
                x: Float,
                y: Float,
                pointer: Int
            ) {
                if (dragEnabled && !GameSettings.peekInstance().isQuitRound) {
                    val cardImage = playedImage
                    // Drop condition for first played card
                    if (cardImage == null) {
                        val card = source.actor.userObject as FiftySixCard
                        if (callBack.isPlayable(card)) {
                            // Dragging turns off at once, so no further card can be played until
                            // setDragEnabled(true) is called.
                            dragEnabled = false
                            coreListener.stopCountdownMusic()
                            // Place the card visually and notify the game logic.
                            val region = textureAtlas.findRegion(source.actor.name)
                            val newCardImage = Image(region)
                            playedImage = newCardImage
                            newCardImage.setScale(0.9f)
                            newCardImage.setPosition(
                                (ScreenSize.width2 / 2) - 46 + 15,
                                440f
                            )
                            stage.addActor(newCardImage)
                            callBack.placeCard(mode, card)
                        }
                    } else {
                        // Drop condition for other cards
                        val card = source.actor.userObject as FiftySixCard
                        if (callBack.isPlayable(card)) {
                            dragEnabled = false
                            coreListener.stopCountdownMusic()
                            val region = textureAtlas.findRegion(source.actor.name)
                            val textureRegion = TextureRegion(region)
                            // The drawable is swapped in place, so the card keeps the position set
                            // on the first play. addActor re-attaches the image if
                            // removePlayedImage detached it and puts it on top.
                            cardImage.drawable = TextureRegionDrawable(textureRegion)
                            cardImage.setScale(0.9f)
                            stage.addActor(cardImage)
                            callBack.placeCard(mode, card)
                        }
                    }
                }
            }

            override fun reset(source: DragAndDrop.Source?, payload: DragAndDrop.Payload?) {
            }
        })


        return image
    }

    // Replace the player cards and lay them out again
    fun updatePlayerCards(player1List: List<FiftySixCard>) {
        playerCardList = player1List
        layoutCards()
    }

    fun setDragEnabled(dragEnabled: Boolean) {
        this.dragEnabled = dragEnabled
    }

    fun removePlayedImage() {
        // The image is detached but the reference is kept, so the next accepted drop reuses it at
        // the same spot.
        playedImage?.remove()
    }

    fun sortCards(player1List: List<FiftySixCard>) {
        // Cards are sorted by ascending id and the view is not re-laid out.
        playerCardList = player1List.sortedWith(CardComparator())
    }

    class CardComparator : Comparator<FiftySixCard> {
        override fun compare(card1: FiftySixCard, card2: FiftySixCard): Int {
            // Order cards by their id
            return card1.id.compareTo(card2.id)
        }
    }

}
