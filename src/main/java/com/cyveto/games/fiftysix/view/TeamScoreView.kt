/*
 * Shows the end-of-round team score panel inside a caller-supplied Group, animates the change from
 * old to new team scores, and reports the player's choice through StartGameListener. Construction
 * does all the work. init loads this panel's textures synchronously, then buildViews positions
 * every image, schedules the score animation and the delayed close button, and wires the click
 * listeners. The close and balance-card buttons share the locked flag so that a click is handled
 * once. Closing unloads the assets, clears the whole group and calls back. Outside code can query
 * the panel or reset the lock through the small accessors at the end.
 */
package com.cyveto.games.fiftysix.view

import com.badlogic.gdx.assets.AssetManager
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.Timer
import com.cyveto.games.fiftysix.MainGame
import com.cyveto.games.fiftysix.config.ScreenSize
import com.cyveto.games.fiftysix.createSequence
import com.cyveto.games.fiftysix.models.FiftySixCard
import com.cyveto.games.fiftysix.models.TrumpCard

/**
 * Each score is shown as the scores-atlas region whose name is its decimal text, so the atlas must
 * hold a region for every score that can occur; for example, score 12 needs region "12".
 * isSixPlayer and trump are only passed on to PlayerScreen.
 */
class TeamScoreView(
    private var coreListener: MainGame,
    private var isSixPlayer: Boolean,
    private var isSolo: Boolean,
    private val scoreA: Int,
    private val scoreB: Int,
    private val oldScoreA: Int,
    private val oldScoreB: Int,
    private val playerCount: Int,
    private val trump: TrumpCard,
    private var group: Group,
    private var manager: AssetManager,
    private var playersCard: List<List<FiftySixCard>>,
    private var startGameListener: StartGameListener
) {

    /**
     * onNextRound is called when the close button is clicked in solo mode, and onGameOver when it
     * is clicked otherwise. Both calls come after the assets are unloaded and the group is
     * cleared.
     */
    interface StartGameListener {
        fun onNextRound()
        fun onGameOver()
    }

    private lateinit var imageScoreBg: Image
    private lateinit var teamARectangleBg: Image
    private lateinit var teamBRectangleBg: Image
    /**
     * Stretched to the full screen size at the origin and added first, so it lies behind every
     * other actor of the panel.
     */
    private lateinit var imageBtnTransparent: Image
    private lateinit var imageCloseTeamScore: Image
    private lateinit var imageBalanceCard: Image

    private lateinit var scoreAtlas: TextureAtlas
    /**
     * The old score images start in the middle row and are hidden once the slide starts. The new
     * score images start a row below or above and slide into the middle row.
     */
    private lateinit var oldImageScoreA: Image
    private lateinit var imageScoreA: Image
    private lateinit var oldImageScoreB: Image
    private lateinit var imageScoreB: Image
    /**
     * Holds only the most recent balance view; each balance-card click replaces it with a new
     * Group.
     */
    private lateinit var balanceCardGroup: Group
    /**
     * Stays null until the balance card is first clicked; isBalanceCardActive treats null as not
     * showing.
     */
    private var balanceCardView: PlayerScreen? = null

    /**
     * A Timer instance of its own, separate from the shared instance used by Timer.schedule, so
     * stopping it leaves the score animation tasks alone.
     */
    private lateinit var lockScreenTimer: Timer
    /**
     * One card image reused for every flight in the gain animation; it stays hidden until the
     * animation starts.
     */
    private lateinit var dummyCardAnimation: Image

    /**
     * Set by the first accepted click on either button so that further clicks are ignored;
     * createBalanceCardView and setLocked clear it again.
     */
    private var locked = false

    /**
     * loadAssets must run before buildViews, because buildViews fetches the same assets with
     * AssetManager.get, which needs them loaded.
     */
    init {
        loadAssets()
        buildViews()
    }

    /**
     * Does nothing when start is false. After 2 seconds, counted from construction rather than
     * from the end of the card flights, the task stops this timer. If the group still has actors,
     * it then shows the close button and releases the wake lock. With a gain of 3 points the
     * flights end at 0.5 + 3 × 0.6 = 2.3 seconds, so the button can appear while the card is still
     * moving.
     */
    private fun startLockScreenTimer(start: Boolean) {
        if (start) {
            lockScreenTimer = Timer()
            // Show the close button after the score animation, if the view is still on screen
            lockScreenTimer.scheduleTask(object : Timer.Task() {
                override fun run() {
                    // This is the timer's only task, so the timer leaves the timer thread here.
                    lockScreenTimer.stop()
                    // If the group was cleared before the 2 seconds ran out, the close button
                    // stays hidden and the wake lock is not released here.
                    if (hasGroupChildren()) {
                        imageCloseTeamScore.isVisible = true
                        coreListener.releaseWakeLock()
                    }
                }
            }, 2f)
        }
    }

    /**
     * True only outside solo mode and when at least one player still holds a card; an empty outer
     * list or all-empty inner lists give false.
     */
    private fun shouldShowBalanceCard(): Boolean {
        return !isSolo && !playersCard.isEmpty() && hasPlayerCards()
    }

    private fun hasPlayerCards(): Boolean {
        for (i in 0 until playersCard.size) {
            if (!playersCard[i].isEmpty()) return true
        }
        return false
    }

    private fun loadAssets() {
        manager.load("settings/image_close.png", Texture::class.java)
        manager.load("exitView/balance_bg.png", Texture::class.java)
        manager.load("player_screen/team_score_bg.png", Texture::class.java)
        manager.load("player_screen/rectangle_bg.png", Texture::class.java)
        manager.load("cards/balanceCard.png", Texture::class.java)
        manager.load("player_screen/scores.atlas", TextureAtlas::class.java)
        // finishLoading blocks until every queued asset on this manager is loaded, so the get
        // calls in buildViews succeed.
        manager.finishLoading()
    }

    private fun buildViews() {
        imageScoreBg = Image(manager.get("player_screen/team_score_bg.png", Texture::class.java))
        teamARectangleBg = Image(manager.get("player_screen/rectangle_bg.png", Texture::class.java))
        teamBRectangleBg = Image(manager.get("player_screen/rectangle_bg.png", Texture::class.java))
        imageBtnTransparent = Image(manager.get("exitView/balance_bg.png", Texture::class.java))
        imageCloseTeamScore = Image(manager.get("settings/image_close.png", Texture::class.java))
        imageBalanceCard = Image(manager.get("cards/balanceCard.png", Texture::class.java))
        // demo_card.png and cards/cards.atlas are not queued by loadAssets, so they must already
        // be loaded in the manager, or get throws.
        dummyCardAnimation = Image(manager.get("demo_card.png", Texture::class.java))
        dummyCardAnimation.setScale(0.7f, 0.7f)
        dummyCardAnimation.isVisible = false

        val cardsAtlas: TextureAtlas = manager.get("cards/cards.atlas", TextureAtlas::class.java)

        scoreAtlas = manager.get("player_screen/scores.atlas", TextureAtlas::class.java)

        // Old and new images come from the same atlas; a score that did not change gives two
        // images of the same region.
        oldImageScoreA = Image(scoreAtlas.findRegion(oldScoreA.toString()))
        imageScoreA = Image(scoreAtlas.findRegion(scoreA.toString()))

        oldImageScoreB = Image(scoreAtlas.findRegion(oldScoreB.toString()))
        imageScoreB = Image(scoreAtlas.findRegion(scoreB.toString()))

        // The close button sits above the screen centre by the background height divided by 1.4.
        imageCloseTeamScore.setPosition(
            ScreenSize.width2 / 2f - imageCloseTeamScore.width / 2f,
            ScreenSize.height2 / 2f + imageScoreBg.height / 1.4f
        )
        // The background is centred and raised by 73.5. The score rows below use offsets of 73.5,
        // 205.8 and 323.4 above base = height2/2 − background height/2, giving a lower, a middle
        // and an upper row.
        imageScoreBg.setPosition(
            ScreenSize.width2 / 2f - imageScoreBg.width / 2f,
            ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 73.5f
        )
        imageBtnTransparent.setSize(ScreenSize.width2, ScreenSize.height2)
        imageBalanceCard.setPosition(
            ScreenSize.width2 / 2f - 222.5f,
            ScreenSize.height2 / 2f - imageScoreBg.height / 2f - 98f
        )
        teamARectangleBg.setPosition(
            ScreenSize.width2 / 2f - teamARectangleBg.width * 1.3f,
            ScreenSize.height2 / 2f - teamARectangleBg.height / 2.75f
        )
        teamBRectangleBg.setPosition(
            ScreenSize.width2 / 2f + teamBRectangleBg.width / 3.2f,
            ScreenSize.height2 / 2f - teamBRectangleBg.height / 2.75f
        )

        // Outside solo mode the close button starts hidden and the lock-screen timer reveals it.
        // In solo mode it is visible from the start and no animation runs.
        if (!isSolo) {
            imageCloseTeamScore.isVisible = false
            // A player count of exactly 4 animates team A's gain, with the card flying from the
            // right (centre + 150) to the left (centre − 150). Any other count animates team B's
            // gain in the opposite direction. Both branches slide both teams' scores.
            if (playerCount == 4) {
                dummyCardAnimation.setPosition(
                    ScreenSize.width2 / 2f + 150f,
                    ScreenSize.height2 / 2f
                )

                oldImageScoreA.setPosition(
                    ScreenSize.width2 / 2f - imageScoreBg.width / 3.8f,
                    ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 205.8f
                )

                oldImageScoreB.setPosition(
                    ScreenSize.width2 - imageScoreBg.width / 2.35f,
                    ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 205.8f
                )

                // Team A's new score waits in the lower row and team B's in the upper row, so A
                // slides up into the middle and B slides down.
                imageScoreA.setPosition(
                    ScreenSize.width2 / 2f - imageScoreBg.width / 3.8f,
                    ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 73.5f
                )

                imageScoreB.setPosition(
                    ScreenSize.width2 - imageScoreBg.width / 2.35f,
                    ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 323.4f
                )

                // Kept hidden until the delayed task starts the slide, so only the old scores show
                // for the first half second.
                imageScoreA.isVisible = false
                imageScoreB.isVisible = false

                // One card flight per point gained; every flight but the last jumps back to the start
                val actions = ArrayList<Action>()
                // For scoreA = 5 and oldScoreA = 2 the loop runs for i = 1, 2, 3. Entries i = 1
                // and 2 get the flight followed by an instant fade-in and jump back to centre +
                // 150, and i = 3 gets only the flight. The card therefore makes three 0.6-second
                // flights and ends faded out at centre − 150. If the score did not rise, the range
                // is empty and no action is added.
                for (i in 1..scoreA - oldScoreA) {
                    val moveAction: Action = if (i == scoreA - oldScoreA) {
                        Actions.parallel(
                            Actions.fadeOut(0.6f),
                            Actions.moveTo(
                                ScreenSize.width2 / 2f - 150f,
                                ScreenSize.height2 / 2f,
                                0.6f,
                                Interpolation.smoother
                            )
                        )
                    } else {
                        // The zero-duration fadeIn and moveTo reset the card at once, so the next
                        // flight starts visible from the same spot.
                        Actions.sequence(
                            Actions.parallel(
                                Actions.fadeOut(0.6f),
                                Actions.moveTo(
                                    ScreenSize.width2 / 2f - 150f,
                                    ScreenSize.height2 / 2f,
                                    0.6f,
                                    Interpolation.smoother
                                )
                            ),
                            Actions.parallel(
                                Actions.fadeIn(0f),
                                Actions.moveTo(
                                    ScreenSize.width2 / 2f + 150f,
                                    ScreenSize.height2 / 2f,
                                    0f,
                                    Interpolation.smoother
                                )
                            )
                        )
                    }
                    actions.add(moveAction)
                }

                // Runs half a second after construction on the shared Timer instance. The old
                // score images get slide actions but are hidden in the same run, so only the new
                // scores are seen moving into the middle row.
                Timer.schedule(object : Timer.Task() {
                    override fun run() {
                        imageScoreA.isVisible = true
                        imageScoreB.isVisible = true
                        dummyCardAnimation.isVisible = true
                        dummyCardAnimation.addAction(Actions.sequence(createSequence(actions)))
                        oldImageScoreA.addAction(
                            Actions.moveTo(
                                ScreenSize.width2 / 2f - imageScoreBg.width / 3.8f,
                                ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 323.4f,
                                0.5f,
                                Interpolation.circle
                            )
                        )
                        imageScoreA.addAction(
                            Actions.moveTo(
                                ScreenSize.width2 / 2f - imageScoreBg.width / 3.8f,
                                ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 205.8f,
                                0.5f,
                                Interpolation.circle
                            )
                        )
                        oldImageScoreB.addAction(
                            Actions.moveTo(
                                ScreenSize.width2 - imageScoreBg.width / 2.35f,
                                ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 73.5f,
                                0.5f,
                                Interpolation.circle
                            )
                        )
                        imageScoreB.addAction(
                            Actions.moveTo(
                                ScreenSize.width2 - imageScoreBg.width / 2.35f,
                                ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 205.8f,
                                0.5f,
                                Interpolation.circle
                            )
                        )
                        oldImageScoreA.isVisible = false
                        oldImageScoreB.isVisible = false
                    }
                }, 0.5f)
            } else {
                // Mirrors the 4-player branch: the card starts at the left, and the loop below
                // counts team B's gain.
                dummyCardAnimation.setPosition(
                    ScreenSize.width2 / 2f - 150f,
                    ScreenSize.height2 / 2f
                )

                oldImageScoreA.setPosition(
                    ScreenSize.width2 / 2f - imageScoreBg.width / 3.8f,
                    ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 205.8f
                )

                oldImageScoreB.setPosition(
                    ScreenSize.width2 - imageScoreBg.width / 2.35f,
                    ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 205.8f
                )

                // Here team A's new score waits in the upper row and team B's in the lower row, so
                // A slides down and B slides up into the middle.
                imageScoreA.setPosition(
                    ScreenSize.width2 / 2f - imageScoreBg.width / 3.8f,
                    ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 323.4f
                )

                imageScoreB.setPosition(
                    ScreenSize.width2 - imageScoreBg.width / 2.35f,
                    ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 73.5f
                )

                imageScoreA.isVisible = false
                imageScoreB.isVisible = false

                // One card flight per point gained; every flight but the last jumps back to the start
                val actions = ArrayList<Action>()
                // For scoreB = 4 and oldScoreB = 3 the range is 1..1, so the single entry is the
                // final flight: one 0.6-second fade and move to centre + 150 with no jump back.
                for (i in 1..scoreB - oldScoreB) {
                    val moveAction: Action = if (i == scoreB - oldScoreB) {
                        Actions.parallel(
                            Actions.fadeOut(0.6f),
                            Actions.moveTo(
                                ScreenSize.width2 / 2f + 150f,
                                ScreenSize.height2 / 2f,
                                0.6f,
                                Interpolation.smoother
                            )
                        )
                    } else {
                        Actions.sequence(
                            Actions.parallel(
                                Actions.fadeOut(0.6f),
                                Actions.moveTo(
                                    ScreenSize.width2 / 2f + 150f,
                                    ScreenSize.height2 / 2f,
                                    0.6f,
                                    Interpolation.smoother
                                )
                            ),
                            Actions.parallel(
                                Actions.fadeIn(0f),
                                Actions.moveTo(
                                    ScreenSize.width2 / 2f - 150f,
                                    ScreenSize.height2 / 2f,
                                    0f,
                                    Interpolation.smoother
                                )
                            )
                        )
                    }
                    actions.add(moveAction)
                }

                // Same 0.5-second delay and middle-row targets as the 4-player task, but team B's
                // scores move upward and team A's move downward.
                Timer.schedule(object : Timer.Task() {
                    override fun run() {
                        dummyCardAnimation.isVisible = true
                        dummyCardAnimation.addAction(Actions.sequence(createSequence(actions)))
                        imageScoreA.isVisible = true
                        imageScoreB.isVisible = true
                        oldImageScoreB.addAction(
                            Actions.moveTo(
                                ScreenSize.width2 - imageScoreBg.width / 2.35f,
                                ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 323.4f,
                                0.5f,
                                Interpolation.circle
                            )
                        )
                        imageScoreB.addAction(
                            Actions.moveTo(
                                ScreenSize.width2 - imageScoreBg.width / 2.35f,
                                ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 205.8f,
                                0.5f,
                                Interpolation.circle
                            )
                        )
                        oldImageScoreA.addAction(
                            Actions.moveTo(
                                ScreenSize.width2 / 2f - imageScoreBg.width / 3.8f,
                                ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 73.5f,
                                0.5f,
                                Interpolation.circle
                            )
                        )
                        imageScoreA.addAction(
                            Actions.moveTo(
                                ScreenSize.width2 / 2f - imageScoreBg.width / 3.8f,
                                ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 205.8f,
                                0.5f,
                                Interpolation.circle
                            )
                        )
                        oldImageScoreA.isVisible = false
                        oldImageScoreB.isVisible = false
                    }
                }, 0.5f)
            }
            // Starts the 2-second countdown for the close button in both non-solo branches.
            startLockScreenTimer(true)
        } else {
            // Solo mode shows only the new scores, placed directly in the middle row with no
            // animation.
            oldImageScoreA.isVisible = false
            oldImageScoreB.isVisible = false
            imageScoreA.setPosition(
                ScreenSize.width2 / 2f - imageScoreBg.width / 3.8f,
                ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 205.8f
            )
            imageScoreB.setPosition(
                ScreenSize.width2 - imageScoreBg.width / 2.35f,
                ScreenSize.height2 / 2f - imageScoreBg.height / 2f + 205.8f
            )
        }

        // The balance card is never shown in solo mode. Its size is fixed at 445 × 147 regardless
        // of the texture, matching the 222.5 half-width used to centre it.
        imageBalanceCard.isVisible = shouldShowBalanceCard()
        imageBalanceCard.setSize(445f, 147f)

        // Group draws children in insertion order. The full-screen backdrop is drawn first, the
        // score background covers the rectangles and score images, and the flying card is drawn
        // over everything.
        group.addActor(imageBtnTransparent)
        group.addActor(imageCloseTeamScore)
        group.addActor(imageBalanceCard)
        group.addActor(teamARectangleBg)
        group.addActor(teamBRectangleBg)
        group.addActor(imageScoreA)
        group.addActor(imageScoreB)
        group.addActor(oldImageScoreA)
        group.addActor(oldImageScoreB)
        group.addActor(imageScoreBg)
        group.addActor(dummyCardAnimation)

        setupListeners()
    }

    /**
     * Each call makes a fresh Group and PlayerScreen and adds it on top of the panel, so repeated
     * calls stack views. balanceCardGroup and balanceCardView then refer only to the newest.
     */
    private fun createBalanceCardView() {
        balanceCardGroup = Group()
        balanceCardView = PlayerScreen(coreListener, isSixPlayer, trump, balanceCardGroup, manager, playersCard)
        group.addActor(balanceCardGroup)
        // Clearing the lock here lets the close button and balance card respond again while the
        // balance view is open.
        locked = false
    }

    private fun setupListeners() {
        // The select sound plays on every click, before the lock check; the balance-card listener
        // plays it only when the click is accepted.
        imageCloseTeamScore.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                coreListener.playSelectSound()
                if (!locked) {
                    locked = true
                    // Assets are unloaded before the group is cleared. The whole group is cleared,
                    // including actors other code added to it, before the listener is told.
                    if (isSolo) {
                        unloadAssets()
                        group.clear()
                        startGameListener.onNextRound()
                    } else {
                        unloadAssets()
                        group.clear()
                        startGameListener.onGameOver()
                    }
                }
            }
        })

        // While hidden (in solo mode or with no cards left) the image gets no clicks, since
        // scene2d hit detection skips invisible actors.
        imageBalanceCard.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                if (!locked) {
                    locked = true
                    coreListener.playSelectSound()
                    createBalanceCardView()
                }
            }
        })
    }

    /**
     * Unloads only the six assets that loadAssets queued; demo_card.png and cards/cards.atlas are
     * left loaded.
     */
    private fun unloadAssets() {
        manager.unload("settings/image_close.png")
        manager.unload("exitView/balance_bg.png")
        manager.unload("player_screen/team_score_bg.png")
        manager.unload("player_screen/rectangle_bg.png")
        manager.unload("cards/balanceCard.png")
        manager.unload("player_screen/scores.atlas")
    }

    /**
     * In non-solo mode this becomes true only after the lock-screen task has run with the group
     * still populated.
     */
    fun isCloseTeamScoreVisible(): Boolean = imageCloseTeamScore.isVisible
    fun hasGroupChildren(): Boolean = group.hasChildren()
    /**
     * balanceCardGroup is lateinit, so calling this before the first balance-card click throws
     * UninitializedPropertyAccessException.
     */
    fun clearBalanceCards() { balanceCardGroup.clear() }
    fun setLocked(locked: Boolean) { this.locked = locked }
    /**
     * True only while a balance view exists and reports isShowing; null gives false.
     */
    fun isBalanceCardActive(): Boolean = balanceCardView?.isShowing == true
}
