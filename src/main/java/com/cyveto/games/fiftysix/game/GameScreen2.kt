package com.cyveto.games.fiftysix.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Screen
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.utils.viewport.FillViewport
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.config.ScreenSize

/**
 * The table both game screens share: the seats, the cards and the run of the game. The subclasses
 * only lay out their seats; the seat images they set are read back per seat, index 0 being seat 1.
 */
open class GameScreen2(private val isSixPlayer: Boolean, protected val coreListener: MainGame) : Screen {

    val assetManager = AssetManager()
    lateinit var stage2: Stage

    private val seatCount = if (isSixPlayer) 6 else 4
    private val tables = arrayOfNulls<Image>(seatCount)
    private val icons = arrayOfNulls<Image>(seatCount)
    private val names = arrayOfNulls<Image>(seatCount)

    fun assets(): AssetManager = assetManager

    /** Queues what every table needs; the subclass's finishLoading loads it with its own art. */
    fun loadAssets() {
        assetManager.load("cards/cards.atlas", TextureAtlas::class.java)
        assetManager.load("demo_card.png", Texture::class.java)
    }

    fun createStage() {
        val camera = OrthographicCamera().apply { setToOrtho(false, 800f, 1280f) }
        stage2 = Stage(FillViewport(ScreenSize.width2, ScreenSize.height2, camera))
        Gdx.input.inputProcessor = stage2
    }

    fun createTableImages() {
    }

    // Seat images, four-player names
    fun setTable1Image(image: Image) { tables[0] = image }
    fun setTable2Image(image: Image) { tables[1] = image }
    fun setTable3Image(image: Image) { tables[2] = image }
    fun setTable4Image(image: Image) { tables[3] = image }
    fun setPlayer1Image(image: Image) { icons[0] = image }
    fun setPlayer2Image(image: Image) { icons[1] = image }
    fun setName1Image(image: Image) { names[0] = image }
    fun setName2Image(image: Image) { names[1] = image }
    fun setName4Image(image: Image) { names[3] = image }
    fun getPlayer1Table(): Image = tables[0]!!
    fun getPlayer2Table(): Image = tables[1]!!
    fun getPlayer3Table(): Image = tables[2]!!
    fun getPlayer4bg(): Image = tables[3]!!
    fun getPlayer1Avatar(): Image = icons[0]!!
    fun getPlayer2Avatar(): Image = icons[1]!!
    fun getPlayer3Avatar(): Image = icons[2]!!
    fun getPlayer4Avatar(): Image = icons[3]!!
    fun getPlayer1Name(): Image = names[0]!!
    fun getPlayer2Name(): Image = names[1]!!
    fun getPlayer3Name(): Image = names[2]!!
    fun getPlayer4NameTeamB(): Image = names[3]!!

    // Seat images, six-player names
    fun setPlayer1TableImage(image: Image) { tables[0] = image }
    fun setPlayer2TableImage(image: Image) { tables[1] = image }
    fun setPlayer3TableImage(image: Image) { tables[2] = image }
    fun setPlayer4TableImage(image: Image) { tables[3] = image }
    fun setTeamAImage(image: Image) { tables[4] = image }
    fun setPlayer6TableImage(image: Image) { tables[5] = image }
    fun setPlayer1IconImage(image: Image) { icons[0] = image }
    fun setPlayer2IconImage(image: Image) { icons[1] = image }
    fun setPlayer5IconImage(image: Image) { icons[4] = image }
    fun setMarkerImage(image: Image) { icons[5] = image }
    fun setPlayer1NameImage(image: Image) { names[0] = image }
    fun setPlayer2NameImage(image: Image) { names[1] = image }
    fun setPlayer4NameImage(image: Image) { names[3] = image }
    fun setPlayer5NameImage(image: Image) { names[4] = image }
    fun setPlayer6NameImage(image: Image) { names[5] = image }
    val paused3: Image get() = tables[0]!!
    val hand: Image get() = tables[1]!!
    val handPlayer3: Image get() = tables[2]!!
    val player4bg: Image @JvmName("player4bg") get() = tables[3]!!
    val player5bg: Image get() = tables[4]!!
    val player6bg: Image get() = tables[5]!!
    val player1Icon: Image get() = icons[0]!!
    val player2Icon: Image get() = icons[1]!!
    val player3Icon: Image get() = icons[2]!!
    val player4Icon: Image get() = icons[3]!!
    val player5Icon: Image get() = icons[4]!!
    val player6Icon: Image get() = icons[5]!!
    val player1Name: Image @JvmName("player1Name") get() = names[0]!!
    val player2Name: Image @JvmName("player2Name") get() = names[1]!!
    val handPlayer2: Image get() = names[2]!!
    val player4NameTeamB: Image @JvmName("player4NameTeamB") get() = names[3]!!
    val player5NameTeamA: Image get() = names[4]!!
    val player6NameTeamB: Image get() = names[5]!!

    // Shared setters: seat 3's avatar and name plate are set through these two in both layouts,
    // each subclass under the other name.
    fun setValueImage(image: Image) { if (isSixPlayer) names[2] = image else icons[2] = image }
    fun setPlayerImage(image: Image) { if (isSixPlayer) icons[2] = image else names[2] = image }
    fun setHandImage(image: Image) { icons[3] = image }

    fun setupPlayerViews() {
    }

    fun createHandViews() {
        setupPlayerViews()
    }

    fun hideCoconutRings() {
    }

    fun addButtonListeners() {
    }

    fun layoutRounds() {
    }

    fun initGame() {
        layoutRounds()
    }

    fun startGame() {
    }

    override fun show() {}

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        stage2.act(delta)
        stage2.viewport.apply()
        stage2.draw()
    }

    override fun resize(width: Int, height: Int) {}

    override fun pause() {}

    override fun resume() {}

    override fun hide() {}

    override fun dispose() {
        stage2.dispose()
    }
}
