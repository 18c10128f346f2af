/*
 * Fills the given group with a full-screen view of six players' hands split into two teams, all
 * built in the constructor. Textures are loaded synchronously and one horizontally scrolling card
 * row is built per player. Team headings and rows are then stacked in a column, where each row
 * hangs below one laid out before it. The card atlas is fetched but not loaded here, so it must
 * already be in the manager. The ad banner is hidden while the view is up; the close button
 * restores it, plays a sound, tears down the group and unloads the textures.
 */
package com.cyveto.games.fiftysix.view

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.config.ScreenSize
import com.cyveto.games.fiftysix.models.FiftySixCard
import com.cyveto.games.fiftysix.models.TrumpCard

class PlayerScreen(
    private val coreListener: MainGame, private val fullView: Boolean,
    private val trump: TrumpCard, private val group: Group,
    private val manager: AssetManager, private val playersCard: List<List<FiftySixCard>>
) {
    private lateinit var imageTeamA: Image
    private lateinit var imageTeamB: Image
    private lateinit var imageRightTop: Image
    private lateinit var imageLeftTop: Image
    private lateinit var imageScreenTitle: Image
    private lateinit var imageBg: Image
    private lateinit var imageClose: Image
    private lateinit var cardAtlas:TextureAtlas
    private var playerImages = listOf<Image>()
    private var playerScrollPanes = listOf<ScrollPane>()

    val isShowing:Boolean
         get() = group.hasChildren()

    init {
        loadAssets()
        loadImages()
        coreListener.hideBanner()
    }

    /**
     * Looks up the card's atlas region by its image name. The card whose id matches the trump is
     * tinted pure green, which multiplies the texture colour, and every card is drawn at 80
     * percent size.
     */
    private fun createCardImage(card: FiftySixCard):Image{
        val cardRegion = cardAtlas.findRegion(card.cardsImage)
        val cardImage = Image(cardRegion)
        if(trump.id == card.id){
            cardImage.color= Color.valueOf("00ff00")
        }
        cardImage.setScale(0.8f)
        return cardImage
    }
    /**
     * With alignLeft true, this places Team A's heading near the top along with players at even
     * indices 0, 2 and 4. With false, it places Team B's heading and players at odd indices 1, 3
     * and 5. Team B's heading is positioned from playerScrollPanes[4].y, so the true call must run
     * first.
     */
    private fun layoutTeams(alignLeft: Boolean) {
        if (alignLeft) {
            imageTeamA.setPosition(
                ScreenSize.width2/2- imageTeamA.width/2,
                ScreenSize.height2 - imageRightTop.height * 1.5f
            )
            group.addActor(imageTeamA)
        } else {
            // Team B's heading sits four heading heights below the fifth player's pane, which is
            // the last Team A row.
            imageTeamB.setPosition(
                ScreenSize.width2/2- imageTeamB.width/2,
                playerScrollPanes[4].y - imageTeamB.height * 4f
            )
            group.addActor(imageTeamB)
        }
        for (i in playerImages.indices) {
            if ((alignLeft && i % 2 == 0) || (!alignLeft && i % 2 == 1)) {
                // The label's top edge lands half a label height below the y from getRowY, and the
                // pane sits directly under the label at x 25. For example, if pane 0 is at y 500
                // and labels are 40 tall, player 2's label goes to 440 and its 103-tall pane to
                // 337.
                playerImages[i].setPosition(
                    ScreenSize.width2 / 2 - playerImages[i].width / 2,
                    getRowY(i) - playerImages[i].height * 1.5f
                )
                playerScrollPanes[i].setPosition(
                    25f,
                    playerImages[i].y  - playerScrollPanes[i].height
                )
                group.addActor(playerImages[i])
                group.addActor(playerScrollPanes[i])
                // Without fullView, players five and six are laid out but hidden.
                if (!fullView && i > 3) {
                    playerImages[i].isVisible = false
                    playerScrollPanes[i].isVisible = false
                }
            }
        }
    }

    private fun createTrumpImage():Image{
        val cardRegion = cardAtlas.findRegion(trump.cardsImage)
        val cardImage = Image(cardRegion)
        cardImage.color= Color.valueOf("00ff00")
        cardImage.setScale(0.8f)
        return cardImage
    }
    private fun loadAssets() {
        manager.load("bidding/left-rect.png", Texture::class.java)
        manager.load("playerList/player1.png", Texture::class.java)
        manager.load("playerList/player2.png", Texture::class.java)
        manager.load("playerList/player3.png", Texture::class.java)
        manager.load("playerList/player4.png", Texture::class.java)
        manager.load("playerList/player5.png", Texture::class.java)
        manager.load("playerList/player6.png", Texture::class.java)

        manager.load("player_screen/name_team_a.png", Texture::class.java)
        manager.load("player_screen/name_team_b.png", Texture::class.java)

        manager.load("bidding/right_rect.png", Texture::class.java)
        manager.load("cards/balanceHeader.png", Texture::class.java)
        manager.load("bidding/setting_bg.png", Texture::class.java)
        manager.load("settings/image_close.png", Texture::class.java)
        manager.finishLoading()
    }

    /**
     * Indices 0 and 1 start under their team headings. Any later index starts under the pane two
     * places back, which is the previous player of the same team and has already been positioned
     * by the ascending loop in layoutTeams.
     */
    private fun getRowY(i: Int): Float {
        return when (i) {
            0 -> {
                imageTeamA.y
            }
            1 -> {
                imageTeamB.y
            }
            else -> {
                playerScrollPanes[i - 2].y
            }
        }
    }

    /**
     * Builds one table-backed scroll pane per player image, so playerScrollPanes lines up index
     * for index with playerImages. playersCard must hold at least six hands, and trump.playerId is
     * compared as the 1-based player number.
     */
    private fun addPlayerHands() {
        for (i in playerImages.indices) {
            val table = Table()
            // Unrevealed trump is shown in front of its owner's hand while the hand is not full
            if (trump.isOpened.not() && trump.playerId == i + 1
                    && (fullView && playersCard[i].size != 8 || !fullView && playersCard[i].size != 12)
            ) {
                table.add(createTrumpImage())
            }
            // Outside fullView, only the first four hands get card images.
            if (fullView || i < 4) {
                for (j in playersCard[i].indices) {
                    table.add(createCardImage(playersCard[i][j]))
                }
            }

            val scrollPane = ScrollPane(table)
            // The viewport is fixed at 755 by 103, so hands wider than that scroll horizontally
            // inside it.
            scrollPane.setSize(755f, 103f)
            playerScrollPanes = playerScrollPanes + scrollPane
        }
    }

    private fun loadImages() {
        playerImages =
            playerImages + Image(manager.get("playerList/player1.png", Texture::class.java))
        playerImages =
            playerImages + Image(manager.get("playerList/player2.png", Texture::class.java))
        playerImages =
            playerImages + Image(manager.get("playerList/player3.png", Texture::class.java))
        playerImages =
            playerImages + Image(manager.get("playerList/player4.png", Texture::class.java))
        playerImages =
            playerImages + Image(manager.get("playerList/player5.png", Texture::class.java))
        playerImages =
            playerImages + Image(manager.get("playerList/player6.png", Texture::class.java))

        imageTeamA = Image(manager.get("player_screen/name_team_a.png", Texture::class.java))
        imageTeamB = Image(manager.get("player_screen/name_team_b.png", Texture::class.java))
        imageRightTop = Image(manager.get("bidding/right_rect.png", Texture::class.java))
        imageLeftTop = Image(manager.get("bidding/left-rect.png", Texture::class.java))
        imageScreenTitle = Image(manager.get("cards/balanceHeader.png", Texture::class.java))
        imageBg = Image(manager.get("bidding/setting_bg.png", Texture::class.java))
        imageClose = Image(manager.get("settings/image_close.png", Texture::class.java))

        // AssetManager.get throws if the atlas is not loaded, and loadAssets does not queue it.
        cardAtlas = manager.get("cards/cards.atlas", TextureAtlas::class.java)
        // This must come before layoutTeams, which reads the panes' sizes and positions.
        addPlayerHands()
        imageLeftTop.setPosition(0f, ScreenSize.height2 - imageLeftTop.height)
        imageRightTop.setPosition(
            ScreenSize.width2 - imageRightTop.width,
            ScreenSize.height2 - imageRightTop.height
        )
        imageScreenTitle.setPosition(0f, ScreenSize.height2 - imageRightTop.height)

        imageClose.setPosition(
            ScreenSize.width2 - imageClose.width,
            ScreenSize.height2 - imageClose.height
        )
        imageClose.setScale(0.8f)

        // Actors draw in the order they are added, so the background goes first and the close
        // button is drawn above the header strips.
        group.addActor(imageBg)
        group.addActor(imageScreenTitle)
        group.addActor(imageLeftTop)
        group.addActor(imageRightTop)
        group.addActor(imageClose)
        layoutTeams(true)
        layoutTeams(false)
        addCloseListener()
    }

    private fun addCloseListener() {
        imageClose.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                coreListener.playSelectSound()
                // The group is cleared and detached before unloading, so no actor is left drawing
                // a texture that unload may dispose. showBanner undoes the hideBanner call from
                // init.
                group.clear()
                group.remove()
                unloadAssets()
                coreListener.showBanner()
            }
        })
    }

    /**
     * Unloads exactly the thirteen paths that loadAssets queued and leaves the card atlas loaded.
     * AssetManager counts references, so a texture also loaded elsewhere survives until every
     * loader has unloaded it.
     */
    private fun unloadAssets() {
        manager.unload("bidding/left-rect.png")
        manager.unload("playerList/player1.png")
        manager.unload("playerList/player2.png")
        manager.unload("playerList/player3.png")
        manager.unload("playerList/player4.png")
        manager.unload("playerList/player5.png")
        manager.unload("playerList/player6.png")

        manager.unload("player_screen/name_team_a.png")
        manager.unload("player_screen/name_team_b.png")
        manager.unload("bidding/right_rect.png")
        manager.unload("cards/balanceHeader.png")
        manager.unload("bidding/setting_bg.png")
        manager.unload("settings/image_close.png")
    }
}
