/*
 * Builds the four-player table screen on top of GameScreen2 and starts a game as soon as the
 * screen is constructed. Construction is synchronous: assets are queued, loadTextures blocks until
 * they are loaded, and only then does layoutScreen fetch them to build the seat images, so the
 * init order must stay as it is. Each seat gets a table, an avatar and a name image, placed and
 * rotated around the middle. All twelve images are added to stage2 before listeners are attached
 * and the game starts. dispose and resize extend the superclass so they also cover the asset
 * manager and stage2.
 */
package com.cyveto.games.fiftysix.game

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.cyveto.games.fiftysix.MainGame

class GameScreen(coreListener: MainGame) : GameScreen2(false, coreListener) {

    init {
        // loadCardAtlas only queues its atlas. The atlas is actually loaded by the finishLoading
        // call at the end of loadTextures, so both must run before layoutScreen.
        loadAssets()
        loadCardAtlas()
        loadTextures()
        layoutScreen()
    }

    private fun loadCardAtlas() {
        assets().load("cards/bot_cards.atlas", TextureAtlas::class.java)
    }

    private fun layoutScreen() {
        createStage()
        createTableImages()
        // Team A textures go to seats 1 and 3, and team B textures to seats 2 and 4. Seat 1 sits
        // low (y 300) and seat 3 high (y 1000), so partners face each other across the table.
        setTable1Image(Image(assets().get("player_screen/fourPlayerTableTeamA.png", Texture::class.java)))
        getPlayer1Table().rotation = 180.0f
        getPlayer1Table().setScale(0.9f)
        getPlayer1Table().setPosition(610.0f, 300.0f)

        setPlayer1Image(Image(assets().get("player_screen/ic_player1.png", Texture::class.java)))
        getPlayer1Avatar().setScale(0.9f)
        getPlayer1Avatar().setPosition(230.0f, 165.0f)

        setName1Image(Image(assets().get("player_screen/name_team_a.png", Texture::class.java)))
        getPlayer1Name().setPosition(370.0f, 240.0f)

        setTable2Image(Image(assets().get("player_screen/fourPlayerTableTeamB.png", Texture::class.java)))
        // Table rotations run 180, 270, 0 and 90 degrees for seats 1 to 4, which turns the images
        // for the right (x 615) and left (x 185) seats sideways.
        getPlayer2Table().rotation = 270.0f
        getPlayer2Table().setScale(0.9f)
        getPlayer2Table().setPosition(615.0f, 840.0f)

        setPlayer2Image(Image(assets().get("player_screen/ic_player2.png", Texture::class.java)))
        getPlayer2Avatar().setScale(0.9f)
        // rotateBy adds to the current rotation, which is 0 on a new Image, so this has the same
        // effect as setting 270.
        getPlayer2Avatar().rotateBy(270.0f)
        getPlayer2Avatar().setPosition(700.0f, 515.0f)

        setName2Image(Image(assets().get("player_screen/name_team_b.png", Texture::class.java)))
        getPlayer2Name().rotation = 270.0f
        getPlayer2Name().setPosition(650.0f, 670.0f)

        setTable3Image(Image(assets().get("player_screen/fourPlayerTableTeamA.png", Texture::class.java)))
        getPlayer3Table().setScale(0.9f)
        getPlayer3Table().setPosition(190.0f, 1000.0f)

        setPlayer3Image(Image(assets().get("player_screen/ic_player3.png", Texture::class.java)))
        getPlayer3Avatar().setScale(0.9f)
        getPlayer3Avatar().setPosition(515.0f, 1085.0f)

        setName3Image(Image(assets().get("player_screen/name_team_a.png", Texture::class.java)))
        getPlayer3Name().setPosition(360.0f, 1040.0f)

        setTable4Image(Image(assets().get("player_screen/fourPlayerTableTeamB.png", Texture::class.java)))
        getPlayer4bg().setScale(0.9f)
        getPlayer4bg().rotation = 90.0f
        getPlayer4bg().setScale(0.9f)
        getPlayer4bg().setPosition(185.0f, 420.0f)

        setPlayer4Image(Image(assets().get("player_screen/ic_player4.png", Texture::class.java)))
        getPlayer4Avatar().setScale(0.9f)
        getPlayer4Avatar().rotation = 90.0f
        getPlayer4Avatar().setPosition(100.0f, 745.0f)

        setName4Image(Image(assets().get("player_screen/name_team_b.png", Texture::class.java)))
        getPlayer4NameTeamB().rotation = 90.0f
        getPlayer4NameTeamB().setPosition(145.0f, 590.0f)
        setupPlayerViews()
        val fiftySixCards = assets().get("cards/cards.atlas", TextureAtlas::class.java)
        // scene2d draws actors in the order they were added, so the tables go in first and the
        // avatars and names are drawn over them.
        stage2.addActor(getPlayer1Table())
        stage2.addActor(getPlayer2Table())
        stage2.addActor(getPlayer3Table())
        stage2.addActor(getPlayer4bg())
        stage2.addActor(getPlayer1Avatar())
        stage2.addActor(getPlayer2Avatar())
        stage2.addActor(getPlayer3Avatar())
        stage2.addActor(getPlayer4Avatar())
        stage2.addActor(getPlayer1Name())
        stage2.addActor(getPlayer2Name())
        stage2.addActor(getPlayer3Name())
        stage2.addActor(getPlayer4NameTeamB())
        hideCoconutRings()
        addButtonListeners()
        layoutRounds()
        startGame()
    }

    private fun loadTextures() {
        assets().load("player_screen/rounded_rectangle_selected.png", Texture::class.java)
        assets().load("player_screen/fourPlayerTableTeamA.png", Texture::class.java)
        assets().load("player_screen/fourPlayerTableTeamB.png", Texture::class.java)
        assets().load("player_screen/ic_player1.png", Texture::class.java)
        assets().load("player_screen/ic_player2.png", Texture::class.java)
        assets().load("player_screen/ic_player3.png", Texture::class.java)
        assets().load("player_screen/ic_player4.png", Texture::class.java)
        assets().load("player_screen/name_team_b.png", Texture::class.java)
        assets().load("player_screen/name_team_a.png", Texture::class.java)
        assets().load("player_screen/player_cards12.png", Texture::class.java)
        // Blocks until every queued asset has loaded, including the card atlas from loadCardAtlas.
        // The get calls in layoutScreen depend on this having finished.
        assets().finishLoading()

    }

    override fun dispose() {
        super.dispose()
        // Runs after super.dispose and releases every texture and atlas held by the manager, so
        // the screen cannot be drawn again afterwards.
        assets().dispose()
    }

    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
        // stage2 is updated here alongside the superclass's resize, so the seat actors are laid
        // out for the new window size.
        stage2.viewport.update(width, height)
    }


}
