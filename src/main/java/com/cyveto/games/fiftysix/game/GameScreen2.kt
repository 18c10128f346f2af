/*
 * Runs one game of fifty-six at a table of four or six seats: it deals a 48-card deck, takes bids
 * until someone bids 56 or all the other seats pass after the latest bid, plays the tricks, scores
 * the round and deals again until a team reaches 12 points. Control runs from dealRound to
 * bidTurn, then to the bidding screen or botBid, then placeBid or passBid, endBidding, playTurn,
 * play and collectTrick, and finally finishRound. When its score view closes, onGameOver starts
 * the next deal. Every delayed step goes through schedule, so a pause holds back any step that
 * falls due and resumeRound replays it. The host must call loadAssets and finish loading, then
 * createStage, createTableImages, the seat setters, setupPlayerViews, layoutRounds and
 * addButtonListeners before startGame.
 */
package com.cyveto.games.fiftysix.game

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.Screen
import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Timer
import com.badlogic.gdx.utils.Array as GdxArray
import com.badlogic.gdx.utils.viewport.FillViewport
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.callbacks.CardCallback
import com.cyveto.games.fiftysix.config.GameSettings
import com.cyveto.games.fiftysix.config.ScreenSize
import com.cyveto.games.fiftysix.createSequence
import com.cyveto.games.fiftysix.isOdd
import com.cyveto.games.fiftysix.models.FiftySixCard
import com.cyveto.games.fiftysix.models.HandEvaluator
import com.cyveto.games.fiftysix.models.TrumpCard
import com.cyveto.games.fiftysix.view.AnimatedActor
import com.cyveto.games.fiftysix.view.BotCardsView
import com.cyveto.games.fiftysix.view.CooldownPie
import com.cyveto.games.fiftysix.view.ExitDialog2
import com.cyveto.games.fiftysix.view.MessageBanner
import com.cyveto.games.fiftysix.view.PlayerCardView
import com.cyveto.games.fiftysix.view.RateUsDialog
import com.cyveto.games.fiftysix.view.TeamScoreView
import java.util.Random

/**
 * The table both game screens share: the seats, the cards and the run of the game. The subclasses
 * only lay out their seats; the seat images they set are read back per seat, index 0 being seat 1.
 *
 * Seat 1 is the person, the others are bots; odd seats are team A, even seats team B. Everything
 * runs on the render thread: the game's own steps are tasks of gameTimer, which stops while an
 * overlay (menu, settings, exit dialog, team score) is open.
 */
open class GameScreen2(private val isSixPlayer: Boolean, protected val coreListener: MainGame) : Screen,
    CardCallback, BiddingScreen.BidListener, GameMenu.TeamScoreListener, TeamScoreView.StartGameListener,
    SettingsPanel.SettingsListener, ExitDialog2.ExitCallback {

    /**
     * Owned by this screen; loadAssets only queues files, so every get here needs loading to have
     * finished first.
     */
    val assetManager = AssetManager()
    /**
     * Set by createStage; every view, overlay and card image of the table is added to this stage.
     */
    lateinit var stage2: Stage

    /**
     * Both sizes deal out the whole deck: 4 seats × 12 cards = 48 and 6 seats × 8 cards = 48.
     */
    private val seatCount = if (isSixPlayer) 6 else 4
    private val handSize = if (isSixPlayer) 8 else 12
    /**
     * Indexed by seat - 1 and filled through the subclass's setters; the getters below use !! and
     * throw if a seat was never set.
     */
    private val tables = arrayOfNulls<Image>(seatCount)
    private val icons = arrayOfNulls<Image>(seatCount)
    private val names = arrayOfNulls<Image>(seatCount)
    /**
     * Built in createTableImages; startGame puts ring 0 on the stage, and the other rings are
     * handed to BotCardsView.
     */
    private val coconutRings = arrayOfNulls<Image>(seatCount)

    // Views
    private lateinit var cardsAtlas: TextureAtlas
    private lateinit var playerCardView: PlayerCardView
    private lateinit var botCardsView: BotCardsView
    private lateinit var messageBanner: MessageBanner
    private val botGroup = Group()
    /**
     * Holds the images of cards the table draws for the current trick (bots' cards and auto-played
     * ones); cleared after each trick.
     */
    private val trickGroup = Group()
    /**
     * An overlay counts as open while its group has children; each overlay fills its group and
     * closing it empties the group.
     */
    private val menuGroup = Group()
    private val quitRoundGroup = Group()
    private val gameExitGroup = Group()
    private val settingsGroup = Group()
    private val scoreGroup = Group()
    private val rateUsGroup = Group()
    /**
     * Shown only at seat 1 once bidding is over, as the countdown for the person's move.
     */
    private val cooldownPie = CooldownPie(false)
    private lateinit var bidderMark: Image
    private lateinit var trumpImage: Image
    private lateinit var bidLabel: Label
    /**
     * Set only while the end-of-game rating dialog is up; render watches it to leave for the main
     * menu.
     */
    private var rateUsDialog: RateUsDialog? = null

    // Game state: hands[seat - 1] is that seat's hand; trick maps seat to the card it played.
    private val gameTimer = Timer()
    /**
     * True from pauseRound until resumeRound or onGameOver; every scheduled step checks it before
     * running.
     */
    private var paused = false
    /**
     * Steps that fell due while paused, replayed in order by resumeRound and dropped by
     * finishRound.
     */
    private val deferred = ArrayList<() -> Unit>()
    private var countdownTask: Timer.Task? = null
    private val hands = ArrayList<MutableList<FiftySixCard>>()
    /**
     * A LinkedHashMap so that iteration follows playing order; ledSuit and trickWinner take the
     * first entry as the led card.
     */
    private val trick = LinkedHashMap<Int, FiftySixCard>()
    /**
     * The standing bid and its card; a blank TrumpCard until someone bids, and reset at every
     * deal.
     */
    private var trump = TrumpCard()
    /**
     * The winning bidder's own card, held out of the hand from endBidding until openTrump gives it
     * back.
     */
    private var trumpCard: FiftySixCard? = null
    /**
     * Starts at the last seat so the first round opens at seat 1: 4 % 4 + 1 = 1.
     */
    private var dealer = seatCount
    private var turn = 1
    /**
     * 0 means no bid has been made yet in this round.
     */
    private var currentBid = 0
    /**
     * 0 means no one has bid; finishRound then scores nothing.
     */
    private var bidder = 0
    /**
     * Passes since the latest bid; placeBid resets it.
     */
    private var passes = 0
    private var biddingDone = false
    private var tricksPlayed = 0
    /**
     * Index 0 is team A (odd seats) and 1 is team B; the deck's points add up to 56 in all.
     */
    private val roundPoints = IntArray(2)
    private var scoreA = 0
    private var scoreB = 0
    /**
     * Recomputed on every read from the two running scores.
     */
    private val gameOver get() = scoreA >= WINNING_SCORE || scoreB >= WINNING_SCORE

    fun assets(): AssetManager = assetManager

    /** Queues what every table needs; the subclass's finishLoading loads it with its own art. */
    fun loadAssets() {
        assetManager.load("cards/cards.atlas", TextureAtlas::class.java)
        assetManager.load("demo_card.png", Texture::class.java)
        assetManager.load("game/btn_menu.png", Texture::class.java)
        assetManager.load("game/btn_settings.png", Texture::class.java)
        assetManager.load("game/seat_mark.png", Texture::class.java)
    }

    fun createStage() {
        val camera = OrthographicCamera().apply { setToOrtho(false, 800f, 1280f) }
        stage2 = Stage(FillViewport(ScreenSize.width2, ScreenSize.height2, camera))
        // Buttons, dragged cards and the Back-key listener all receive input through this stage.
        Gdx.input.inputProcessor = stage2
    }

    /** The seat marks: one ring per seat, shown round the avatar of the seat to move. */
    fun createTableImages() {
        // Needs seat_mark.png loaded; rings are untouchable so they never take a tap meant for the
        // avatar below.
        for (i in 0 until seatCount) {
            coconutRings[i] = Image(assetManager.get("game/seat_mark.png", Texture::class.java)).apply {
                touchable = Touchable.disabled
            }
        }
    }

    // Seat images, four-player names
    fun setTable1Image(image: Image) { tables[0] = image }
    fun setTable2Image(image: Image) { tables[1] = image }
    fun setTable3Image(image: Image) { tables[2] = image }
    fun setTable4Image(image: Image) { tables[3] = image }
    fun setPlayer1Image(image: Image) { icons[0] = image }
    fun setPlayer2Image(image: Image) { icons[1] = image }
    fun setPlayer3Image(image: Image) { icons[2] = image }
    fun setPlayer4Image(image: Image) { icons[3] = image }
    fun setName1Image(image: Image) { names[0] = image }
    fun setName2Image(image: Image) { names[1] = image }
    fun setName3Image(image: Image) { names[2] = image }
    fun setName4Image(image: Image) { names[3] = image }
    /**
     * The four-player getters read the same arrays as the six-player setters, so either layout
     * works with both name sets.
     */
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
    fun setPlayer5TableImage(image: Image) { tables[4] = image }
    fun setPlayer6TableImage(image: Image) { tables[5] = image }
    fun setPlayer1IconImage(image: Image) { icons[0] = image }
    fun setPlayer2IconImage(image: Image) { icons[1] = image }
    fun setPlayer3IconImage(image: Image) { icons[2] = image }
    fun setPlayer4IconImage(image: Image) { icons[3] = image }
    fun setPlayer5IconImage(image: Image) { icons[4] = image }
    fun setPlayer6IconImage(image: Image) { icons[5] = image }
    fun setPlayer1NameImage(image: Image) { names[0] = image }
    fun setPlayer2NameImage(image: Image) { names[1] = image }
    fun setPlayer3NameImage(image: Image) { names[2] = image }
    fun setPlayer4NameImage(image: Image) { names[3] = image }
    fun setPlayer5NameImage(image: Image) { names[4] = image }
    fun setPlayer6NameImage(image: Image) { names[5] = image }
    /**
     * Same arrays as above; each seat getter throws if its image was never set.
     */
    val player1bg: Image get() = tables[0]!!
    val player2bg: Image get() = tables[1]!!
    val player3bg: Image get() = tables[2]!!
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
    val player3NameTeamA: Image get() = names[2]!!
    val player4NameTeamB: Image @JvmName("player4NameTeamB") get() = names[3]!!
    val player5NameTeamA: Image get() = names[4]!!
    val player6NameTeamB: Image get() = names[5]!!

    /** The centre of a seat's avatar on the stage, wherever its layout turned it. */
    private fun seatCentre(seat: Int): Vector2 {
        // localToParentCoordinates applies the icon's position, rotation and scale, so a rotated
        // seat still gives the avatar's true centre.
        val icon = icons[seat - 1]!!
        return icon.localToParentCoordinates(Vector2(icon.width / 2, icon.height / 2))
    }

    /** Builds the hands' views once the seats are laid out. */
    fun setupPlayerViews() {
        // Requires the atlas to be loaded, every seat image to be set and the rings to be built,
        // or the !! lookups throw.
        cardsAtlas = assetManager.get("cards/cards.atlas", TextureAtlas::class.java)
        playerCardView = PlayerCardView(coreListener, stage2, emptyList(), assetManager, false, cardsAtlas, 1, this)
        for (seat in 1..seatCount) {
            val centre = seatCentre(seat)
            // Each ring is placed 55 units left of and below the avatar's centre, and stays hidden
            // until markTurn shows it.
            coconutRings[seat - 1]!!.setPosition(centre.x - 55f, centre.y - 55f)
            coconutRings[seat - 1]!!.isVisible = false
        }
        // BotCardsView only gets seats 2 to seatCount, so index 0 of each array it gets is seat 2.
        botCardsView = BotCardsView(botGroup, assetManager, isSixPlayer,
            Array(seatCount - 1) { tables[it + 1]!! }, Array(seatCount - 1) { icons[it + 1]!! },
            Array(seatCount - 1) { names[it + 1]!! }, Array(seatCount - 1) { coconutRings[it + 1]!! })
        botCardsView.initBotCards()
        messageBanner = MessageBanner(stage2, Group())
    }

    /**
     * Same as setupPlayerViews, for callers that use this name.
     */
    fun createHandViews() {
        setupPlayerViews()
    }

    /**
     * Hides the pie too, since it sits on the person's ring.
     */
    fun hideCoconutRings() {
        coconutRings.forEach { it?.isVisible = false }
        cooldownPie.isVisible = false
    }

    /** The table's own buttons and the Back key. */
    fun addButtonListeners() {
        val menuButton = Image(assetManager.get("game/btn_menu.png", Texture::class.java))
        menuButton.setPosition(680f, 1205f)
        menuButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                // The check keeps a second overlay from opening over one that is already up.
                if (!overlayOpen()) {
                    // Pauses first so no game step fires under the menu.
                    pauseRound()
                    GameMenu(coreListener, this@GameScreen2, menuGroup, quitRoundGroup, gameExitGroup, assetManager, stage2)
                    // The quit-round group goes above the menu group, so its dialog covers the
                    // menu.
                    putOnTop(menuGroup)
                    putOnTop(quitRoundGroup)
                    coreListener.playSelectSound()
                }
            }
        })
        val settingsButton = Image(assetManager.get("game/btn_settings.png", Texture::class.java))
        settingsButton.setPosition(560f, 1205f)
        settingsButton.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!overlayOpen()) {
                    pauseRound()
                    SettingsPanel(stage2, 1, coreListener, settingsGroup, false, assetManager, this@GameScreen2)
                    putOnTop(settingsGroup)
                    coreListener.playSelectSound()
                }
            }
        })
        stage2.addActor(menuButton)
        stage2.addActor(settingsButton)
        stage2.addListener(object : InputListener() {
            override fun keyDown(event: InputEvent, keycode: Int): Boolean {
                // Other keys return false so they stay unconsumed; Back is consumed even while an
                // overlay is open.
                if (keycode != Input.Keys.BACK) return false
                if (!overlayOpen()) {
                    pauseRound()
                    ExitDialog2(true, coreListener, gameExitGroup, assetManager, this@GameScreen2)
                    putOnTop(gameExitGroup)
                    coreListener.playSelectSound()
                }
                return true
            }
        })
    }

    /** An overlay's group goes above all the stage holds (adding a child it has again would not move it). */
    private fun putOnTop(group: Group) {
        // A removed actor added again goes last among the stage's children, so it is drawn above
        // everything and is hit first by touches.
        group.remove()
        stage2.addActor(group)
    }

    /**
     * The quit-round and rate-us groups are not counted here.
     */
    private fun overlayOpen(): Boolean = menuGroup.hasChildren() || settingsGroup.hasChildren() ||
        gameExitGroup.hasChildren() || scoreGroup.hasChildren()

    /** The closed trump and the current bid, top left. */
    fun layoutRounds() {
        // Hidden until endBidding shows the card back; openTrump later swaps in the face.
        trumpImage = Image(assetManager.get("demo_card.png", Texture::class.java)).apply {
            setScale(0.7f)
            setPosition(15f, 1090f)
            touchable = Touchable.disabled
            isVisible = false
        }
        bidLabel = Label("", Label.LabelStyle(BitmapFont(Gdx.files.internal("font.fnt")), null)).apply {
            setFontScale(1.5f)
            setPosition(85f, 1180f)
            touchable = Touchable.disabled
        }
        cooldownPie.setSize(90f, 90f)
        cooldownPie.touchable = Touchable.disabled
        // The highlight that marks the bidder's seat, in the shape of that layout's seat image.
        bidderMark = Image(assetManager.get(if (isSixPlayer) "player_screen/six_playertable_selected.png"
            else "player_screen/rounded_rectangle_selected.png", Texture::class.java)).apply {
            touchable = Touchable.disabled
            isVisible = false
        }
    }

    fun initGame() {
        layoutRounds()
    }

    fun startGame() {
        // Actors added later are drawn above earlier ones, so trick cards cover the bot hands, and
        // the trump and bid label cover the trick.
        stage2.addActor(botGroup)
        stage2.addActor(coconutRings[0])
        stage2.addActor(bidderMark)
        stage2.addActor(trickGroup)
        stage2.addActor(trumpImage)
        stage2.addActor(bidLabel)
        stage2.addActor(cooldownPie)
        dealRound()
    }

    // ---- Deck and deal

    private fun dealRound() {
        // Clears the quit flag from the previous round, which endRound set.
        GameSettings.getInstance().setQuitRound(false)
        // Shuffled with the shared random of the companion.
        val deck = createDeck().shuffled(random)
        hands.clear()
        for (seat in 1..seatCount) {
            // Each seat takes the next handSize cards; in a four-player game seat 3 gets shuffled
            // cards 24 to 35.
            val cards = deck.subList((seat - 1) * handSize, seat * handSize)
            cards.forEach { it.playerId = seat }
            // Sorting makes a new list, so the hand does not share storage with the shuffled deck.
            hands.add(cards.sortedWith(CardOrderComparator()).toMutableList())
        }
        trick.clear()
        trump = TrumpCard()
        currentBid = 0
        bidder = 0
        passes = 0
        biddingDone = false
        tricksPlayed = 0
        roundPoints.fill(0)
        trumpImage.isVisible = false
        bidderMark.isVisible = false
        bidLabel.setText("")
        trickGroup.clear()
        showHands()
        coreListener.acquireWakeLock()
        coreListener.playLossRoundSound()
        // Bidding opens at the seat after the dealer.
        turn = dealer % seatCount + 1
        schedule(0.5f) { bidTurn() }
    }

    private fun showHands() {
        playerCardView.setDragEnabled(false)
        playerCardView.updatePlayerCards(hands[0])
        for (seat in 2..seatCount) botCardsView.updateBotCard(seat, hands[seat - 1].size)
    }

    // ---- Bidding

    private fun bidTurn() {
        markTurn(turn)
        if (turn == 1) {
            // A copy of the standing bid for the bidding screen; before any bid it carries the
            // blank trump's id and bidder 0.
            val lastBid = TrumpCard().apply {
                setId(trump.id)
                bidValue = currentBid
                playerId = bidder
            }
            // The lowest bid allowed is one above the standing bid, and never below 28: no bid
            // gives 28 and a standing 33 gives 34.
            BiddingScreen(lastBid, 1, isSixPlayer, assetManager, hands[0], stage2, currentBid.coerceAtLeast(27) + 1,
                currentBid > 0, this, coreListener)
        } else {
            schedule(BOT_DELAY) { botBid(turn) }
        }
    }

    /** A bot opens with its hand's score, and raises by one over an opponent while its score is higher. */
    private fun botBid(seat: Int) {
        val hand = hands[seat - 1]
        val evaluator = HandEvaluator(hand)
        // Hands hold 12 cards at this point only in the four-player game, so four seats use
        // getScore and six seats use getScoreVariant.
        val score = if (hand.size == 12) evaluator.getScore() else evaluator.getScoreVariant()
        if (currentBid == 0) {
            placeBid(seat, evaluator.getLowestCard(), score)
        } else if (score > currentBid && bidder.isOdd() != seat.isOdd() && evaluator.hasJackOrNine() &&
            evaluator.hasSuitCombination()) {
            placeBid(seat, evaluator.getLowestCard(), currentBid + 1)
        } else {
            passBid(seat)
        }
    }

    /**
     * isFirst is not used; the person's choice goes through the same path as the bots'.
     */
    override fun onBidPassed(isFirst: Boolean) {
        passBid(1)
    }

    override fun onBidConfirmed(playerNumber: Int, trumpCard: FiftySixCard, bidValue: Int, isFirst: Boolean) {
        placeBid(playerNumber, trumpCard, bidValue)
    }

    override fun onAutoBid(playerNumber: Int, card: FiftySixCard, bidValue: Int, isFirst: Boolean) {
        placeBid(playerNumber, card, bidValue)
    }

    /**
     * The card's fields are copied into a new TrumpCard; endBidding later finds the card by id in
     * the bidder's hand.
     */
    private fun placeBid(seat: Int, card: FiftySixCard, value: Int) {
        currentBid = value
        bidder = seat
        // Resetting passes means bidding ends only after seatCount - 1 passes in a row following
        // the latest bid.
        passes = 0
        trump = TrumpCard().apply {
            setId(card.id)
            setName(card.name)
            setValue(card.value)
            setCategory(card.category)
            setCardsImage(card.cardsImage)
            setPoint(card.point)
            setOrder(card.order)
            playerId = seat
            bidValue = value
        }
        announce("Player $seat bids $value")
        bidLabel.setText("Bid $value by Player $seat")
        // 56 is the top bid, since the deck holds 56 points, so nobody can raise it.
        if (value == 56) endBidding() else nextBidTurn()
    }

    private fun passBid(seat: Int) {
        passes++
        announce("Player $seat passes")
        // Four-player example: seat 2 bids, then seats 3, 4 and 1 pass; passes reaches 3 and
        // bidding ends.
        if (passes == seatCount - 1) endBidding() else nextBidTurn()
    }

    private fun nextBidTurn() {
        // Wraps round the table: from seat 4 of 4, 4 % 4 + 1 gives seat 1.
        turn = turn % seatCount + 1
        schedule(BOT_DELAY) { bidTurn() }
    }

    /** The winning bidder's card leaves the hand face down; the opener leads the first trick. */
    private fun endBidding() {
        // markTurn and resumeRound read this to tell play from bidding.
        biddingDone = true
        // The card leaves the hand, so the bidder plays with handSize - 1 cards until the trump is
        // opened.
        trumpCard = hands[bidder - 1].first { it.id == trump.id }
        hands[bidder - 1].remove(trumpCard!!)
        trumpImage.drawable = TextureRegionDrawable(assetManager.get("demo_card.png", Texture::class.java))
        trumpImage.isVisible = true
        markBidder()
        announce("Player $bidder plays for $currentBid")
        showHands()
        coreListener.showBanner()
        // The seat that opened the bidding also leads the first trick.
        turn = dealer % seatCount + 1
        schedule(BOT_DELAY * 2) { playTurn() }
    }

    private fun markBidder() {
        // The mark takes the seat image's place, rotation and scale, so it lines up with any
        // layout.
        val table = tables[bidder - 1]!!
        bidderMark.setPosition(table.x, table.y)
        bidderMark.rotation = table.rotation
        bidderMark.setScale(table.scaleX, table.scaleY)
        bidderMark.isVisible = true
    }

    // ---- Play

    private fun ledSuit(): String? = trick.values.firstOrNull()?.category

    private fun legalCards(hand: List<FiftySixCard>): List<FiftySixCard> = legalCards(hand, ledSuit())

    private fun playTurn() {
        val hand = hands[turn - 1]
        val led = ledSuit()
        // Trump opens when the seat to move cannot follow the led suit, or when it is the bidder's
        // turn and only the hidden card is left.
        if (!trump.isOpened && ((led != null && hand.none { it.category == led }) || (turn == trump.playerId && hand.isEmpty()))) {
            openTrump()
        }
        markTurn(turn)
        if (turn == 1) {
            // The person plays by dragging: the countdown starts and drag is turned on until a
            // card is played.
            startCountdown()
            playerCardView.setDragEnabled(true)
            coreListener.playCountdownMusic()
        } else {
            // The hand is read now, but the bot picks its card only when the step runs, against
            // the trick as it stands then.
            schedule(BOT_DELAY) { play(turn, botCard(hand)) }
        }
    }

    /** Opened for all: announced, and the trump card goes back to its owner's hand. */
    private fun openTrump() {
        trump.setOpened(true)
        val owner = hands[trump.playerId - 1]
        // The owner can now play the trump card, so every seat can empty its hand and tricksPlayed
        // can reach handSize.
        owner.add(trumpCard!!)
        owner.sortWith(CardOrderComparator())
        trumpImage.drawable = TextureRegionDrawable(cardsAtlas.findRegion(trump.cardsImage))
        val frames = GdxArray<TextureRegion>().apply {
            add(TextureRegion(assetManager.get("demo_card.png", Texture::class.java)))
            add(cardsAtlas.findRegion(trump.cardsImage))
        }
        // Two frames 0.25 s each, the card back and then its face, shown over the table and
        // removed after 1.5 s.
        val opening = AnimatedActor(Animation(0.25f, frames), 354f, 600f, 0.9f)
        stage2.addActor(opening)
        schedule(1.5f) { opening.remove() }
        announce("Trump opened: ${trump.category}")
        coreListener.playThuruppuSound()
        showHands()
    }

    /** Follows suit, takes the trick with its lowest winning card when it can, else throws its lowest. */
    private fun botCard(hand: List<FiftySixCard>): FiftySixCard {
        val legal = legalCards(hand).sortedWith(RankThenLevelComparator)
        // Leading, the bot plays the last card in the comparator's order.
        if (trick.isEmpty()) return legal.last()
        // Each candidate is tried as the trick's last card so far.
        return legal.firstOrNull { it.roundOrder = trick.size; trickWinner(trick + (turn to it), trump) == turn } ?: legal.first()
    }

    override fun isPlayable(fiftySixCard: FiftySixCard): Boolean {
        // Compared by id; off-turn or not following suit plays the arrange sound and refuses the
        // card.
        val playable = turn == 1 && legalCards(hands[0]).any { it.id == fiftySixCard.id }
        if (!playable) coreListener.playCardArrangeSound()
        return playable
    }

    override fun placeCard(playerId: Int, fiftySixCard: FiftySixCard) {
        // Stops the countdown before play, so a late tick cannot trigger autoPlay as well.
        stopCountdown()
        play(playerId, fiftySixCard)
    }

    private fun play(seat: Int, card: FiftySixCard) {
        // Matched by id; the deck's ids are unique, so this removes exactly that card.
        hands[seat - 1].removeAll { it.id == card.id }
        card.playerId = seat
        // Position in the trick: the leader gets 0, the next seat 1, and so on.
        card.roundOrder = trick.size
        trick[seat] = card
        coreListener.playCardDropSound()
        if (seat == 1) {
            playerCardView.setDragEnabled(false)
            playerCardView.updatePlayerCards(hands[0])
        } else {
            botCardsView.updateBotCard(seat, hands[seat - 1].size)
        }
        // The person's dragged card is drawn by the hand view; autoPlay draws its own card before
        // calling here.
        if (seat != 1) showPlayedCard(seat, card)
        if (trick.size == seatCount) {
            hideCoconutRings()
            schedule(TRICK_PAUSE) { collectTrick() }
        } else {
            turn = turn % seatCount + 1
            // Called directly: playTurn either schedules the next bot or waits for the person.
            playTurn()
        }
    }

    private fun showPlayedCard(seat: Int, card: FiftySixCard) {
        val image = Image(cardsAtlas.findRegion(card.cardsImage))
        image.setScale(0.9f)
        image.touchable = Touchable.disabled
        val spot = playedCardSpot(seat)
        image.setPosition(spot.x, spot.y)
        trickGroup.addActor(image)
    }

    /** Between the seat and the middle of the table; seat 1 uses its hand view's place. */
    private fun playedCardSpot(seat: Int): Vector2 {
        // The person's spot sits below the middle, matching where the hand view places a dragged
        // card.
        if (seat == 1) return Vector2(ScreenSize.width2 / 2 - 46 + 15, 440f)
        val centre = seatCentre(seat)
        // The card goes 45% of the way from the table's middle (400, 600) to the seat; a seat
        // centred at (400, 1100) gives (359, 767).
        return Vector2(400f + (centre.x - 400f) * 0.45f - 41f, 600f + (centre.y - 600f) * 0.45f - 58f)
    }

    private fun collectTrick() {
        val winner = trickWinner(trick, trump)
        // Odd winners score for team A and even winners for team B.
        roundPoints[if (winner.isOdd()) 0 else 1] += trick.values.sumOf { it.point }
        val spot = seatCentre(winner)
        for (image in trickGroup.children) {
            // The trick's images slide to the winner's avatar and fade, taking 0.5 s, the same as
            // the delay below.
            image.addAction(createSequence(listOf(Actions.moveTo(spot.x - 41f, spot.y - 58f, 0.3f), Actions.fadeOut(0.2f))))
        }
        // Removes the person's dragged card, which the hand view drew outside trickGroup.
        playerCardView.removePlayedImage()
        coreListener.playKunukkSound()
        announce("Player $winner takes the trick")
        trick.clear()
        tricksPlayed++
        schedule(0.5f) {
            trickGroup.clear()
            // After handSize tricks every card has been played and the round ends.
            if (tricksPlayed == handSize) {
                finishRound(false)
            } else {
                // The trick's winner leads the next trick.
                turn = winner
                playTurn()
            }
        }
    }

    // ---- Countdown for the person's move

    private fun startCountdown() {
        // !! throws if the setting has no value.
        val delay = GameSettings.getInstance().getPlayingDelay()!!
        var left = delay
        cooldownPie.setCooldown(left.toFloat(), delay)
        // The timer runs the task once and then repeat more times: a delay of 10 ticks at 1 to 10
        // s while left falls from 9 to 0.
        countdownTask = schedule(1f, 1f, delay - 1) {
            left--
            cooldownPie.setCooldown(left.toFloat(), delay)
            // A warning sound in the last three seconds, before time runs out at 0.
            if (left in 1..3) coreListener.playFwoompSound()
            if (left == 0) autoPlay()
        }
    }

    private fun stopCountdown() {
        // Cancelling removes the remaining ticks; null marks that no countdown is running.
        countdownTask?.cancel()
        countdownTask = null
        coreListener.stopCountdownMusic()
    }

    /**
     * On timeout the person's lowest card that may be played is played for them; a dragged card is
     * shown by the hand view, this one by the table.
     */
    private fun autoPlay() {
        // A tick may land after the person has played or the turn has passed; then nothing is
        // done.
        if (turn != 1 || trick.containsKey(1)) return
        stopCountdown()
        playerCardView.setDragEnabled(false)
        val card = legalCards(hands[0]).sortedWith(RankThenLevelComparator).first()
        // No drag happened, so the table must draw the card itself.
        showPlayedCard(1, card)
        play(1, card)
    }

    private fun markTurn(seat: Int) {
        hideCoconutRings()
        val ring = coconutRings[seat - 1]!!
        ring.isVisible = true
        // The pie sits 10 units inside the ring; markTurn is the only place that moves it.
        cooldownPie.setPosition(ring.x + 10f, ring.y + 10f)
        cooldownPie.isVisible = seat == 1 && biddingDone
    }

    // ---- Round end and game

    /**
     * The bidding team makes its bid when its tricks reach it; a quit round counts as failed. Game
     * points go by the bid: 28-39 +1 / +2, 40-47 +2 / +3, 48-55 +3 / +4, 56 +4 / +5.
     */
    private fun finishRound(quit: Boolean) {
        // Clearing the timer and the deferred steps keeps any step of the ended round from running
        // after the score view closes.
        stopCountdown()
        hideCoconutRings()
        gameTimer.clear()
        deferred.clear()
        val oldA = scoreA
        val oldB = scoreB
        // With no bidder nothing is scored and no result is announced.
        if (bidder != 0) {
            val bidTeamA = bidder.isOdd()
            // A quit round can never be made, whatever points were taken.
            val made = !quit && roundPoints[if (bidTeamA) 0 else 1] >= currentBid
            val points = gamePoints(currentBid, made)
            // A made bid scores for the bidding team and a lost one for the other: team B bids 45
            // and takes 40, so made is false, bidTeamA is false, and scoreA gains 3.
            if (bidTeamA == made) scoreA += points else scoreB += points
            announce(if (made) "Bid of $currentBid made" else "Bid of $currentBid lost")
        }
        botCardsView.removeBotCards()
        coreListener.requestInterstitial()
        coreListener.hideBanner()
        // Gets both old and new scores and copies of the hands left, so the remaining cards can be
        // shown.
        TeamScoreView(coreListener, isSixPlayer, false, scoreA, scoreB, oldA, oldB, seatCount, trump, scoreGroup,
            assetManager, hands.map { it.toList() }, this)
        putOnTop(scoreGroup)
    }

    /** Closing the round's score: the next deal, or the end of the game. */
    override fun onGameOver() {
        // The timer may have been stopped by the overlay that ended the round, so it is restarted
        // before dealing.
        paused = false
        gameTimer.start()
        if (!gameOver) {
            // The deal passes one seat on, so the next round opens one seat later.
            dealer = dealer % seatCount + 1
            coreListener.showBanner()
            dealRound()
            return
        }
        announce(if (scoreA >= WINNING_SCORE) "Team A wins the game" else "Team B wins the game")
        coreListener.playGameWonSound()
        coreListener.releaseWakeLock()
        // The rating dialog is offered only while the setting reads "NO"; render goes to the main
        // menu once it closes.
        if (GameSettings.getInstance().getRateUs() == "NO") {
            rateUsDialog = RateUsDialog(coreListener, rateUsGroup, assetManager)
            putOnTop(rateUsGroup)
        } else {
            // Otherwise the table stays on the result for 3 s.
            schedule(3f) { toMainMenu() }
        }
    }

    private fun toMainMenu() {
        // The current screen is disposed before the main menu replaces it.
        coreListener.disposeScreen()
        coreListener.setScreen(MainMenuScreen(coreListener))
    }

    /** Closing the team score opened from the menu: the round goes on. */
    override fun onNextRound() {
        resumeRound()
    }

    override fun showTeamScore() {
        // Opened from the menu, so old and new scores match and no hands are shown; closing it
        // calls onNextRound.
        TeamScoreView(coreListener, isSixPlayer, true, scoreA, scoreB, scoreA, scoreB, seatCount, trump, scoreGroup,
            assetManager, emptyList(), this)
        putOnTop(scoreGroup)
    }

    /** Quit round: the bidding team has failed, and the remaining hands can be looked at. */
    override fun endRound() {
        // Set before finishRound so the score view can see the round was quit.
        GameSettings.getInstance().setQuitRound(true)
        playerCardView.setDragEnabled(false)
        finishRound(true)
    }

    override fun resumeRound() {
        paused = false
        gameTimer.start()
        // Steps that fell due during the pause run again at zero delay, in the order they arrived;
        // paused is already false, so they run.
        deferred.forEach { schedule(0f, it) }
        deferred.clear()
        // The music resumes only while the person still has to play a card in this round.
        if (turn == 1 && biddingDone && !trick.containsKey(1) && tricksPlayed < handSize) {
            coreListener.playCountdownMusic()
        }
    }

    /** The in-game settings panel has closed. */
    override fun onSettingsClosed() {
        resumeRound()
    }

    override fun onExitCancelled() {
        // The banner comes back before play resumes.
        coreListener.showBanner()
        resumeRound()
    }

    private fun pauseRound() {
        // Stopping the timer holds its delays; the flag catches a task already handed on to run,
        // which schedule then defers.
        paused = true
        gameTimer.stop()
        coreListener.stopCountdownMusic()
    }

    private fun announce(message: String) {
        // Starts the text further left the longer it is, never below 10: "Player 3 passes" (15
        // characters) starts at 400 - 135 = 265.
        messageBanner.showMessage(message, (400 - message.length * 9).coerceAtLeast(10))
    }

    /**
     * Runs the step once after the delay.
     */
    private fun schedule(delay: Float, step: () -> Unit): Timer.Task = schedule(delay, 0f, 0, step)

    /** A step that was already due when the round paused waits for the round to resume. */
    private fun schedule(delay: Float, interval: Float, repeat: Int, step: () -> Unit): Timer.Task =
        gameTimer.scheduleTask(object : Timer.Task() {
            override fun run() {
                // The check is made when the task fires, not when it was scheduled.
                if (paused) deferred.add(step) else step()
            }
        }, delay, interval, repeat)

    override fun show() {}

    override fun render(delta: Float) {
        Gdx.gl.glClearColor(0.05f, 0.2f, 0.12f, 1f)
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        stage2.act(delta)
        stage2.viewport.apply()
        stage2.draw()
        // The rate-us dialog closes itself; the game then goes back to the main menu.
        if (rateUsDialog?.hasGroupChildren() == false) {
            rateUsDialog = null
            toMainMenu()
        }
    }

    override fun resize(width: Int, height: Int) {}

    override fun pause() {}

    override fun resume() {}

    override fun hide() {}

    /**
     * Clearing the timer drops pending steps, so none touches the disposed stage.
     */
    override fun dispose() {
        gameTimer.clear()
        coreListener.releaseWakeLock()
        stage2.dispose()
        messageBanner.dispose()
    }

    companion object {
        /**
         * The pause before each bot step, in seconds; the bidding-to-play handover waits twice
         * this.
         */
        private const val BOT_DELAY = 0.5f
        private const val TRICK_PAUSE = 0.8f
        /**
         * Game points a team needs to win.
         */
        private const val WINNING_SCORE = 12

        /** One source of shuffles for every table. */
        private val random = Random()

        /**
         * VALUES, POINTS and the card order are parallel by index v: J scores 3, 9 scores 2, A and
         * 10 score 1, K and Q score 0.
         */
        private val VALUES = listOf("J", "9", "A", "10", "K", "Q")
        private val POINTS = listOf(3, 2, 1, 1, 0, 0)
        private val SUITS = listOf("clubs", "diamonds", "hearts", "spades")

        /**
         * Two copies of J, 9, A, 10, K, Q in each suit. Ids run 1..48 suit by suit, so sorting by id
         * groups a hand by suit; order is the rank's strength, J highest.
         */
        fun createDeck(): List<FiftySixCard> = SUITS.flatMapIndexed { s, suit ->
            VALUES.flatMapIndexed { v, value ->
                (0..1).map { copy ->
                    FiftySixCard().apply {
                        // Example: the second Q of spades (s 3, v 5, copy 1) gets 36 + 10 + 1 + 1
                        // = 48.
                        setId(s * 12 + v * 2 + copy + 1)
                        setValue(value)
                        setCategory(suit)
                        setPoint(POINTS[v])
                        // Gives J 6, 9 5, A 4, 10 3, K 2 and Q 1.
                        setOrder(VALUES.size - v)
                        setName("${value}_$suit")
                        setCardsImage("${value}_$suit")
                    }
                }
            }
        }

        /** The cards of a hand that may be played: those of the led suit when it has any. */
        fun legalCards(hand: List<FiftySixCard>, led: String?): List<FiftySixCard> =
            if (led == null) hand else hand.filter { it.category == led }.ifEmpty { hand }

        /**
         * The seat whose card takes the trick (seat to card, in playing order): the highest trump
         * once trump is open, else the highest card of the led suit; of two identical cards the
         * one played first.
         */
        fun trickWinner(cards: Map<Int, FiftySixCard>, trump: TrumpCard): Int {
            // The first entry is the led card, so the map must not be empty.
            val led = cards.values.first().category
            val trumps = if (trump.isOpened) cards.entries.filter { it.value.category == trump.category } else emptyList()
            // Trumps in the trick beat everything; otherwise only led-suit cards compete, and
            // off-suit cards never win.
            val contenders = trumps.ifEmpty { cards.entries.filter { it.value.category == led } }
            // The last entry after an ascending sort holds the strongest card, and its key is the
            // winning seat.
            return contenders.sortedWith(EntryCardAscComparator).last().key
        }

        fun gamePoints(bid: Int, made: Boolean): Int {
            // Example: a bid of 47 gives 2 when made and 3 when lost; 56 gives 4 or 5.
            val base = when {
                bid >= 56 -> 4
                bid >= 48 -> 3
                bid >= 40 -> 2
                else -> 1
            }
            return if (made) base else base + 1
        }
    }
}
