/*
 * Plays whole games through AndroidLauncher under Robolectric by touching stage points and reading
 * the screen's state, then checks the card game's rules as they unfold. Each test builds its table
 * with the table helper, which skips the splash, seeds the deal and taps the four- or six-player
 * button on the main menu; TableDriver then gives hands, trick, trump, turn and state read by
 * name. Tests wait on game progress with runUntil, whose time limit turns a stalled game into a
 * failure rather than a hang. In the dialogs, a tap at (300, 560) cancels and one at (500, 560)
 * confirms.
 */
package com.cyveto.games.fiftysix

import com.badlogic.gdx.graphics.g2d.Animation
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.glutils.PixmapTextureData
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import android.view.KeyEvent
import com.cyveto.games.fiftysix.config.GameSettings
import com.cyveto.games.fiftysix.game.GameScreen
import com.cyveto.games.fiftysix.game.GameScreen2
import com.cyveto.games.fiftysix.game.MainMenuScreen
import com.cyveto.games.fiftysix.game.SixPlayerTableScreen
import com.cyveto.games.fiftysix.models.FiftySixCard
import com.cyveto.games.fiftysix.view.AnimatedActor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Games at the table through AndroidLauncher: touches, drags, frames and the game's own timers. */
@RunWith(RobolectricTestRunner::class)
class GameTest {
    /**
     * A new app per table; the seed goes to TableDriver before the tap that starts the deal, and
     * the tap lands on the six-player button at y 495 or the four-player one at y 620.
     */
    private fun table(six: Boolean = false, seed: Long = 7): TableDriver {
        val app = AppDriver()
        app.toMainMenu()
        TableDriver.seed(seed)
        app.tap(380f, if (six) 495f else 620f)
        assertTrue(if (six) app.screen is SixPlayerTableScreen else app.screen is GameScreen)
        return TableDriver(app)
    }

    /** The winner as the rules say: highest open trump, else highest of the led suit, first of equals. */
    private fun expectedWinner(trick: Map<Int, FiftySixCard>, trumpSuit: String?): Int {
        // Trump counts only when it is passed and present in the trick; with trumpSuit null no
        // card matches, so the led suit, the first card's category in play order, is used.
        val suit = if (trick.values.any { it.category == trumpSuit }) trumpSuit else trick.values.first().category
        // Among cards of that suit the highest order wins, and on equal order the earlier play
        // wins: two 9s of hearts at roundOrder 1 and 2 give keys -1 and -2, so the first is
        // chosen.
        return trick.entries.filter { it.value.category == suit }.maxWith(compareBy({ it.value.order }, { -it.value.roundOrder })).key
    }

    @Test
    fun fourPlayerRoundFromDealToNextDeal() {
        val t = table()
        assertEquals(listOf(12, 12, 12, 12), t.hands.map { it.size })
        t.app.runUntil(5f) { t.bidding() != null }
        assertFalse(t.passVisible())
        // The "Last Bid" text is the one texture the bidding screen draws into a pixmap itself.
        val lastBidText = t.bidding()!!.children.map { ((it as? Image)?.drawable as? TextureRegionDrawable)?.region?.texture }
            .first { it?.textureData is PixmapTextureData }!!
        t.tapDone()
        // libGDX sets a texture's handle to 0 when it deletes it, and handles made by AppDriver
        // start at 1, so 0 shows the bid text texture was freed once the panel closed.
        assertEquals(0, lastBidText.textureObjectHandle)
        // Tapping done without raising leaves the opening bid of 28 with seat 1 as bidder.
        assertEquals(28, t.state<Int>("currentBid"))
        assertEquals(1, t.state<Int>("bidder"))
        t.finishBidding(pass = true)
        val bidder = t.trump.playerId
        assertFalse(t.trump.isOpened)
        // The bidder's hand drops from 12 to 11 because the trump card leaves it, and no hand
        // holds that card afterwards.
        assertEquals(11, t.hands[bidder - 1].size)
        assertTrue(t.hands.none { hand -> hand.any { it.id == t.trump.id } })

        var refused = false
        var lastTrick: Map<Int, FiftySixCard>? = null
        // Plays seat 1's turns until the score view appears; each frame checks who leads after a
        // full trick and, once, that an illegal card is refused.
        t.app.runUntil(150f) {
            val trick = t.trick
            if (trick.size == 1 && lastTrick != null) {
                // The previous trick's winner leads this one.
                assertEquals(expectedWinner(lastTrick!!, t.trump.category.takeIf { t.trump.isOpened }), trick.keys.first())
                lastTrick = null
            }
            // A copy, so the recorded trick keeps its four cards in play order whatever the table
            // does with its own map later.
            if (trick.size == 4) lastTrick = LinkedHashMap(trick)
            if (t.myMove) {
                val legal = GameScreen2.legalCards(t.hands[0], trick.values.firstOrNull()?.category)
                val illegal = t.hands[0].firstOrNull { it !in legal }
                // Only when following a lead and holding a card that may not be played: the drag
                // must leave the card in hand and seat 1 absent from the trick.
                if (!refused && trick.isNotEmpty() && illegal != null) {
                    t.drag(illegal)
                    assertTrue(t.hands[0].contains(illegal))
                    assertFalse(t.trick.containsKey(1))
                    refused = true
                }
                // Then the first legal card is played, so play does not stall on the refused card.
                t.drag(legal.first())
            }
            t.scoreShown
        }
        assertTrue(refused)
        assertTrue(t.trump.isOpened)
        // One drop target however often the hand was laid out.
        assertEquals(1, t.screen.stage2.root.children.count { it.width == 320f && it.height == 320f })
        val points = t.state<IntArray>("roundPoints")
        // Every point in the deck is won in some trick, so the two teams' round points sum to 56.
        assertEquals(56, points.sum())
        val bid = t.state<Int>("currentBid")
        // Odd seats (1 and 3) form the team at index 0, whose game score is scoreA; the bid is
        // made when that team's points reach it.
        val made = points[if (bidder % 2 == 1) 0 else 1] >= bid
        val gained = GameScreen2.gamePoints(bid, made)
        // Points go to the bidding team when made and to the other team when failed: bidder 2
        // failing gives (false == false), so scoreA gets gamePoints(bid, false) and scoreB stays
        // 0.
        assertEquals(if ((bidder % 2 == 1) == made) gained else 0, t.state<Int>("scoreA"))
        assertEquals(if ((bidder % 2 == 1) == made) 0 else gained, t.state<Int>("scoreB"))

        t.closeScore()
        assertFalse(t.scoreShown)
        // After the next deal the dealer is seat 1, all hands are back to 12 and seat 2 has the
        // turn.
        assertEquals(1, t.state<Int>("dealer"))
        assertEquals(listOf(12, 12, 12, 12), t.hands.map { it.size })
        assertEquals(2, t.turn)
    }

    @Test
    fun trumpOpeningAnimationIsDrawnAtItsScaleUnturned() {
        val frame = TextureRegion()
        val batch = Mockito.mock(Batch::class.java)
        // An empty TextureRegion has zero size, so width and height are 0; the check is on
        // position 354, 600, scale 0.9 on both axes and rotation 0.
        AnimatedActor(Animation(0.25f, frame), 354f, 600f, 0.9f).apply { act(0f) }.draw(batch, 1f)
        Mockito.verify(batch).draw(frame, 354f, 600f, 0f, 0f, 0f, 0f, 0.9f, 0.9f, 0f)
    }

    @Test
    fun biddingGoesRoundTheTableUntilAllOthersPass() {
        val t = table(seed = 11)
        val seen = ArrayList<Triple<Int, Int, Int>>()
        t.app.runUntil(60f) {
            // Seat 1 passes whenever it may, else confirms; each distinct (turn, currentBid,
            // passes) step is recorded while bidding is open.
            if (t.bidding() != null) { if (t.passVisible()) t.tapPass() else t.tapDone() }
            val step = Triple(t.turn, t.state<Int>("currentBid"), t.state<Int>("passes"))
            if (!t.biddingDone && seen.lastOrNull() != step) seen.add(step)
            t.biddingDone
        }
        // Turns go seat by seat from the opener; each bid sets the passes back to none, and the
        // bidding ends on the third pass after the last bid (or at 56).
        assertEquals(1, seen.first().first)
        // A turn change moves to the next seat, wrapping from 4 to 4 % 4 + 1 = 1.
        seen.zipWithNext().filter { (a, b) -> a.first != b.first }.forEach { (a, b) -> assertEquals(a.first % 4 + 1, b.first) }
        seen.zipWithNext().filter { (a, b) -> b.second > a.second }.forEach { (_, b) -> assertEquals(0, b.third) }
        assertTrue(seen.size > 4)
        assertTrue(t.state<Int>("passes") == 3 || t.state<Int>("currentBid") == 56)
        // No recorded step holds three passes, because biddingDone is already true on the frame
        // that reaches them.
        assertTrue(seen.none { it.third == 3 })
    }

    @Test
    fun timeoutsBidAndPlayForThePerson() {
        val app = AppDriver()
        // Both delays drop to 5 before the table opens, so the 7 s waits below fail if the
        // timeouts do not act.
        GameSettings.getInstance().setBiddingDelay(5)
        GameSettings.getInstance().setPlayingDelay(5)
        app.toMainMenu()
        TableDriver.seed(3)
        app.tap(380f, 620f)
        val t = TableDriver(app)
        app.runUntil(5f) { t.bidding() != null }
        app.runUntil(7f) { t.bidding() == null }
        // With no tap, the bidding timeout leaves seat 1 as bidder at 28.
        assertEquals(28, t.state<Int>("currentBid"))
        assertEquals(1, t.state<Int>("bidder"))
        t.finishBidding()
        app.runUntil(20f) { t.myMove }
        val before = t.hands[0].size
        // Seat 1 never drags here, so its card comes from the playing timeout and the hand shrinks
        // by one.
        app.runUntil(7f) { t.trick.containsKey(1) }
        assertEquals(before - 1, t.hands[0].size)
    }

    @Test
    fun sixPlayerRoundIsDealtAndPlayed() {
        val t = table(six = true)
        // Six hands of 8 use all 48 cards.
        assertEquals(List(6) { 8 }, t.hands.map { it.size })
        t.finishBidding()
        t.playOutRound()
        assertEquals(56, t.state<IntArray>("roundPoints").sum())
        assertTrue(t.hands.all { it.isEmpty() })
    }

    @Test
    fun gameIsPlayedToItsEndAndOffersRateUs() {
        val t = table(seed = 5)
        // Each pass plays one round by quitting it and closing the score; the loop ends once the
        // game leaves for the main menu.
        while (t.app.screen is GameScreen) {
            t.bidAndSettle()
            t.quitRound()
            assertTrue(t.scoreShown)
            t.closeScore()
            val a = t.state<Int>("scoreA")
            val b = t.state<Int>("scoreB")
            // From 12 points on either side the rate-us dialog is expected, and the tap at (400,
            // 600) answers remind me later.
            if (a >= 12 || b >= 12) {
                assertNotNull(t.state<Any?>("rateUsDialog"))
                t.app.tap(400f, 600f)
                assertEquals("REMIND_ME_LATER", GameSettings.getInstance().getRateUs())
            }
        }
        assertTrue(t.app.screen is MainMenuScreen)
    }

    @Test
    fun menuTeamScoreThenResume() {
        val t = table()
        t.bidAndSettle()
        t.menu()
        assertTrue(t.state<Group>("menuGroup").hasChildren())
        // (240, 580) in the menu shows the team score.
        t.app.tap(240f, 580f)
        assertTrue(t.scoreShown)
        t.closeScore()
        assertFalse(t.scoreShown)
        t.menu()
        val cardsLeft = t.hands.sumOf { it.size }
        // With the menu open for 1.5 s no card leaves any hand, so play is held while it shows.
        t.app.run(1.5f)
        assertEquals(cardsLeft, t.hands.sumOf { it.size })
        // (240, 390) resumes: the menu empties and play goes on until a trick has been played.
        t.app.tap(240f, 390f)
        assertFalse(t.state<Group>("menuGroup").hasChildren())
        t.app.runUntil(10f) {
            if (t.myMove) t.drag(t.lowestLegal())
            t.state<Int>("tricksPlayed") > 0
        }
    }

    @Test
    fun quitRoundFailsTheBidAndShowsTheRemainingHands() {
        val t = table()
        t.bidAndSettle()
        val bidder = t.trump.playerId
        t.menu()
        // (540, 580) opens the quit-round dialog; cancelling first must leave the round and the
        // setting untouched.
        t.app.tap(540f, 580f)
        t.app.tap(300f, 560f)
        assertFalse(t.state<Group>("quitRoundGroup").hasChildren())
        assertFalse(GameSettings.getInstance().isQuitRound())
        t.app.tap(540f, 580f)
        t.app.tap(500f, 560f)
        assertTrue(GameSettings.getInstance().isQuitRound())
        // Quitting counts as a failed bid, so the other team gets gamePoints(bid, false): a bidder
        // at seat 1 or 3 gives it to scoreB.
        val gained = GameScreen2.gamePoints(t.state("currentBid"), false)
        assertEquals(gained, t.state<Int>(if (bidder % 2 == 1) "scoreB" else "scoreA"))
        t.app.run(2.2f)
        assertTrue(t.hands.all { it.size >= 11 })
        t.app.tap(400f, 405f)
        // The balance cards open the remaining hands' view inside the score view.
        assertTrue(t.state<Group>("scoreGroup").children.any { it is Group && it.hasChildren() })
    }

    @Test
    fun menuMainMenuLeavesTheGame() {
        val t = table()
        t.bidAndSettle()
        t.menu()
        // (540, 510) is the main-menu option; confirming leaves the table.
        t.app.tap(540f, 510f)
        t.app.tap(500f, 560f)
        assertTrue(t.app.screen is MainMenuScreen)
    }

    @Test
    fun inGameSettingsSaveOnlyTheSoundToggles() {
        val t = table()
        t.bidAndSettle()
        // (615, 1235) is the settings button near the top of the 1280-high stage.
        t.app.tap(615f, 1235f)
        assertTrue(t.state<Group>("settingsGroup").hasChildren())
        // The bidding delay field refuses edits during a game and says so in a toast.
        t.app.tap(467f, 679f)
        ShadowLooper.idleMainLooper()
        assertEquals("The filed can't be edited at this moment", ShadowToast.getTextOfLatestToast())
        // Turns the sound effects off, then saves at (390, 460); the bidding delay keeps its 60
        // and the panel closes.
        t.app.tap(480f, 770f)
        t.app.tap(390f, 460f)
        assertFalse(GameSettings.getInstance().isSfxOnOff())
        assertEquals(60, GameSettings.getInstance().getBiddingDelay())
        assertFalse(t.state<Group>("settingsGroup").hasChildren())
    }

    @Test
    fun backAsksBeforeLeavingForTheMainMenu() {
        val t = table()
        t.bidAndSettle()
        // Back opens the exit dialog instead of leaving; cancel closes it, then back and confirm
        // go to the main menu.
        t.app.key(KeyEvent.KEYCODE_BACK)
        assertTrue(t.state<Group>("gameExitGroup").hasChildren())
        t.app.tap(300f, 560f)
        assertFalse(t.state<Group>("gameExitGroup").hasChildren())
        t.app.key(KeyEvent.KEYCODE_BACK)
        t.app.tap(500f, 560f)
        assertTrue(t.app.screen is MainMenuScreen)
    }
}
