/*
 * Shows the card each bot last played as an image beside that bot's table, using a three-bot or
 * five-bot layout. initBotCards must run first to fill the image list with one placeholder per
 * bot. updateBotCard then swaps in or hides the image for one seat, rotates it and places it
 * against that seat's table. It then re-adds the seat's table, icon, team name and ring after the
 * card, so they draw over it. The four arrays passed in share the card list's index, which is the
 * seat number minus 2.
 */
package com.cyveto.games.fiftysix.view

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Image

class BotCardsView(
    private val group: Group,
    private val manager: AssetManager,
    private val sixPlayer: Boolean,
    private val tables: Array<Image>,
    private val playerIcons: Array<Image>,
    private val teamName: Array<Image>,
    private val coconutRing: Array<Image>
) {
    /**
     * One image per bot, indexed by seat minus 2; it stays empty until initBotCards runs, so
     * calling updateBotCard or removeBotCards earlier goes out of bounds.
     */
    private val botCardView = ArrayList<Image>()

    private val cardAtlas: TextureAtlas = manager["cards/bot_cards.atlas", TextureAtlas::class.java]

    private val angleFourPlayer = arrayListOf(270f, 360f, 90f)
    /**
     * Six-player rotations in degrees: the first two bots share 270, the middle one gets 360 and
     * the last two share 90.
     */
    private val angleSixPlayer = arrayListOf(270f, 270f, 360f, 90f, 90f)

    fun updateBotCard(seat: Int, cardValue: Int) {
        // Seats start at 2, so seat 2 maps to index 0; valid seats are 2 to 4 with four players
        // and 2 to 6 with six.
        val botIndex = seat - 2

        botCardView[botIndex].clear()
        botCardView[botIndex].remove()

        // A value of 0 keeps the old image in the list but hidden, and it is still positioned and
        // re-added below. Any other value loads the atlas region named by its decimal text, for
        // example 13 loads "13".
        if (cardValue != 0) {
            val image = Image(cardAtlas.findRegion(cardValue.toString()))
            image.setScale(0.9f)
            botCardView[botIndex] = image
        } else {
            botCardView[botIndex].isVisible = false
        }

        if (sixPlayer) {
            botCardView[botIndex].rotation = angleSixPlayer[botIndex]

            when (botIndex) {
                // For example, with a table width of 200 and a card width of 100, the card sits
                // 22.5 left of the table and at table.y - 90 + 45, which is table.y - 45.
                0, 1 -> botCardView[botIndex].setPosition(
                    tables[botIndex].x - 22.5f,
                    tables[botIndex].y - tables[botIndex].width / 2 * 0.9f + botCardView[botIndex].width / 2 * 0.9f
                )

                2 -> botCardView[botIndex].setPosition(
                    tables[botIndex].x + tables[botIndex].width / 2 * 0.9f - botCardView[botIndex].width / 2 * 0.9f,
                    tables[botIndex].y - 22.5f
                )

                3, 4 -> botCardView[botIndex].setPosition(
                    tables[botIndex].x + 22.5f,
                    tables[botIndex].y + tables[botIndex].width / 2 * 0.9f - botCardView[botIndex].width / 2 * 0.9f
                )
            }
        } else {
            botCardView[botIndex].rotation = angleFourPlayer[botIndex]

            when (botIndex) {
                0 -> botCardView[botIndex].setPosition(
                    tables[botIndex].x - 22.5f,
                    tables[botIndex].y - tables[botIndex].width / 2 * 0.9f + botCardView[botIndex].width / 2 * 0.9f
                )

                1 -> botCardView[botIndex].setPosition(
                    tables[botIndex].x + tables[botIndex].width / 2 * 0.9f - botCardView[botIndex].width / 2 * 0.9f,
                    tables[botIndex].y - 22.5f
                )

                2 -> botCardView[botIndex].setPosition(
                    tables[botIndex].x + 22.5f,
                    tables[botIndex].y + tables[botIndex].width / 2 * 0.9f - botCardView[botIndex].width / 2 * 0.9f
                )
            }
        }
        // Removing these actors and adding them back after the card puts them later in the group's
        // child order, so they draw on top. clear() on each one also drops its listeners and
        // running actions.
        tables[botIndex].remove()
        tables[botIndex].clear()

        playerIcons[botIndex].remove()
        playerIcons[botIndex].clear()

        teamName[botIndex].remove()
        teamName[botIndex].clear()

        coconutRing[botIndex].remove()
        coconutRing[botIndex].clear()

        group.addActor(botCardView[botIndex])
        group.addActor(tables[botIndex])
        group.addActor(playerIcons[botIndex])
        group.addActor(teamName[botIndex])
        group.addActor(coconutRing[botIndex])
    }

    fun initBotCards() {
        // Gives 5 placeholders with six players and 3 otherwise.
        val length = 1..if (sixPlayer) 5 else 3
        for (value in length) {
            val card = Image(cardAtlas.findRegion("1"))
            card.setScale(0.9f)
            botCardView.add(card)
        }
    }

    /**
     * Uses fixed indexes 0 to 2, plus 3 and 4 with six players, so it depends on initBotCards
     * having filled the list.
     */
    fun removeBotCards() {
        group.removeActor(botCardView[0])
        group.removeActor(botCardView[1])
        group.removeActor(botCardView[2])
        if (sixPlayer) {
            group.removeActor(botCardView[3])
            group.removeActor(botCardView[4])
        }
    }
}
