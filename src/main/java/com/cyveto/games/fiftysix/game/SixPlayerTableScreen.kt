/*
 * Builds a six-seat card table screen on top of GameScreen2. The constructor queues the card atlas
 * and seat textures and then blocks until they finish loading. show() builds the stage, places
 * each seat's table background, player icon and team name image, adds them to stage2 and starts
 * the game. Seat textures alternate between team A and team B from player 1 to player 6, so
 * neighbouring seats belong to different teams. layoutPlayers reads textures with
 * assetManager.get, which depends on the loading done in init.
 */
package com.cyveto.games.fiftysix.game

import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.cyveto.games.fiftysix.MainGame

class SixPlayerTableScreen(coreListener: MainGame) : GameScreen2(true,coreListener) {

    /**
     * Order matters here: the finishLoading call at the end of loadPlayerTextures blocks until
     * every asset queued by the earlier calls is loaded as well, including the card atlas.
     */
    init {
        loadAssets()
        loadCardAtlas()
        loadPlayerTextures()
    }

    private fun loadCardAtlas() {
        assetManager.load("cards/bot_cards.atlas",TextureAtlas::class.java)
    }

    /**
     * Each seat's three images are passed to the setters, then placed by hand in stage
     * coordinates. An Actor's origin defaults to its lower-left corner, so the rotations and the
     * 0.9 scale pivot there, and the positions are chosen for that pivot.
     */
    private fun layoutPlayers() {
        createTableImages()
        setPlayer1TableImage(Image(assetManager.get("player_screen/sixPlayerTableTeamA.png",Texture::class.java)))
        // Player 1 layout
        setPlayer1NameImage(Image(assetManager.get("player_screen/name_team_a.png",Texture::class.java)))
        setPlayer1IconImage(Image(assetManager.get("player_screen/ic_player1.png",Texture::class.java)))
        // A 180-degree turn about the lower-left origin makes the background extend left and down
        // from (570, 300) rather than up and right.
        player1bg.rotation = 180f
        player1bg.setScale(0.9f)
        player1bg.setPosition( 570f,300f)
        player1Icon.setScale(0.9f)
        player1Icon.setPosition(265f,165f)
        player1Name.setPosition(355f,245f)
        // Player 2 layout
        setPlayer2TableImage(Image(assetManager.get("player_screen/sixPlayerTableTeamB.png",Texture::class.java)))
        // Seats 2 and 3 share x 620 and the 270-degree turn and differ only in y (660 against
        // 1033), so they stack in one column.
        player2bg.rotation=270f
        player2bg.setScale(0.9f)
        player2bg.setPosition(620f,660f)
        setPlayer2IconImage(Image(assetManager.get("player_screen/ic_player2.png",Texture::class.java)))
        // rotateBy adds to the current rotation, which is 0 for a newly created Image, so this has
        // the same result as assigning rotation = 270f as done for the background.
        player2Icon.rotateBy(270f)
        player2Icon.setScale(0.9f)
        player2Icon.setPosition(700f,410f)
       setPlayer2NameImage(Image(assetManager.get("player_screen/name_team_b.png",Texture::class.java)))
        player2Name.rotation=270f
        player2Name.setPosition(660f,530f)
        // Player 3 layout
        setPlayer3TableImage(Image(assetManager.get("player_screen/sixPlayerTableTeamA.png",Texture::class.java)))
        player3bg.rotation=270f
        player3bg.setScale(0.9f)
        player3bg.setPosition(620f,1033f)
        setPlayer3IconImage(Image(assetManager.get("player_screen/ic_player3.png",Texture::class.java)))
        player3Icon.rotateBy(270f)
        player3Icon.setScale(0.9f)
        player3Icon.setPosition(700f,780f)
        setPlayer3NameImage(Image(assetManager.get("player_screen/name_team_a.png",Texture::class.java)))
        player3NameTeamA.rotation=270f
        player3NameTeamA.setPosition(660f,900f)
        // Player 4 layout
        setPlayer4TableImage(Image(assetManager.get("player_screen/sixPlayerTableTeamB.png",Texture::class.java)))
        // Player 4 keeps rotation 0, the only seat drawn without a turn.
        player4bg.setPosition(230f,1000f)
        player4bg.setScale(0.9f)
        setPlayer4IconImage(Image(assetManager.get("player_screen/ic_player4.png",Texture::class.java)))
        player4Icon.setScale(0.9f)
        player4Icon.setPosition(480f,1080f)
        setPlayer4NameImage(Image(assetManager.get("player_screen/name_team_b.png",Texture::class.java)))
        player4NameTeamB.setPosition(360f, 1040f)
        // Player 5 layout
        setPlayer5TableImage(Image(assetManager.get("player_screen/sixPlayerTableTeamA.png",Texture::class.java)))
        // Seats 5 and 6 mirror seats 2 and 3 with a 90-degree turn at x 180, 100 and 140; their
        // backgrounds differ by 380 in y (690 against 310).
        player5bg.rotation=90f
        player5bg.setScale(0.9f)
        player5bg.setPosition(180f, 690f)
        setPlayer5IconImage(Image(assetManager.get("player_screen/ic_player5.png",Texture::class.java)))
        player5Icon.rotateBy(90f)
        player5Icon.setScale(0.9f)
        player5Icon.setPosition(100f, 945f)
        setPlayer5NameImage(Image(assetManager.get("player_screen/name_team_a.png",Texture::class.java)))
        player5NameTeamA.rotateBy(90f)
        player5NameTeamA.setPosition(140f, 820f)
        // Player 6 layout
        setPlayer6TableImage(Image(assetManager.get("player_screen/sixPlayerTableTeamB.png",Texture::class.java)))
        player6bg.rotation=90f
        player6bg.setScale(0.9f)
        player6bg.setPosition(180f, 310f)
        setPlayer6IconImage(Image(assetManager.get("player_screen/ic_player6.png",Texture::class.java)))
        player6Icon.rotateBy(90f)
        player6Icon.setScale(0.9f)
        player6Icon.setPosition(100f, 560f)
        setPlayer6NameImage(Image(assetManager.get("player_screen/name_team_b.png",Texture::class.java)))
        player6NameTeamB.rotateBy(90f)
        player6NameTeamB.setPosition(140f, 440f)
    }

    /**
     * finishLoading loads everything queued so far synchronously and blocks the calling thread
     * until it is done.
     */
    private fun loadPlayerTextures() {
        assetManager.load("player_screen/six_playertable_selected.png", Texture::class.java)

        assetManager.load("player_screen/sixPlayerTableTeamA.png", Texture::class.java)
        assetManager.load("player_screen/sixPlayerTableTeamB.png", Texture::class.java)

        assetManager.load("player_screen/ic_player1.png", Texture::class.java)
        assetManager.load("player_screen/ic_player2.png", Texture::class.java)
        assetManager.load("player_screen/ic_player3.png", Texture::class.java)
        assetManager.load("player_screen/ic_player4.png", Texture::class.java)
        assetManager.load("player_screen/ic_player5.png", Texture::class.java)
        assetManager.load("player_screen/ic_player6.png", Texture::class.java)

        assetManager.load("player_screen/name_team_b.png", Texture::class.java)
        assetManager.load("player_screen/name_team_a.png", Texture::class.java)
        assetManager.finishLoading()
    }

    /**
     * Disposing the manager unloads every asset it loaded, so the images built in layoutPlayers
     * must not be drawn afterwards.
     */
    override fun dispose() {
        assetManager.dispose()
        super.dispose()
    }

    override fun resize(width: Int, height: Int) {
        super.resize(width, height)
        // Keeps stage2's viewport matched to the new window size; without it, stage2 would keep
        // projecting at its previous size.
        stage2.viewport.update(width, height)
    }

    override fun show() {
        createStage()
        layoutPlayers()
        createHandViews()
        val atlas = assetManager.get("cards/cards.atlas", TextureAtlas::class.java)

        // A stage draws actors in the order they were added, so all six backgrounds go in first,
        // then the icons, then the names, which keeps icons and names above the table images.
        stage2.addActor(player1bg)
        stage2.addActor(player2bg)
        stage2.addActor(player3bg)
        stage2.addActor(player4bg)
        stage2.addActor(player5bg)
        stage2.addActor(player6bg)
        stage2.addActor(player1Icon)
        stage2.addActor(player2Icon)
        stage2.addActor(player3Icon)
        stage2.addActor(player4Icon)
        stage2.addActor(player5Icon)
        stage2.addActor(player6Icon)
        stage2.addActor(player1Name)
        stage2.addActor(player2Name)

        stage2.addActor(player3NameTeamA)
        stage2.addActor(player4NameTeamB)
        stage2.addActor(player5NameTeamA)
        stage2.addActor(player6NameTeamB)
        // The game is started only after the listeners are attached, and initGame runs before
        // startGame.
        hideCoconutRings()
        addButtonListeners()
        initGame()
        startGame()
    }

}
