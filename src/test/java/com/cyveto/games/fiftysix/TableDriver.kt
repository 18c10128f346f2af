package com.cyveto.games.fiftysix

import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.cyveto.games.fiftysix.game.GameScreen2
import com.cyveto.games.fiftysix.models.FiftySixCard
import com.cyveto.games.fiftysix.models.TrumpCard
import com.cyveto.games.fiftysix.view.PlayerCardView

/** Plays the person's part at a game table through touches: bids on the BiddingScreen, drags cards. */
class TableDriver(val app: AppDriver) {
    val screen get() = app.screen as GameScreen2
    fun <T> state(name: String): T = app.field(screen, name)
    val hands get() = state<List<List<FiftySixCard>>>("hands")
    val turn get() = state<Int>("turn")
    val biddingDone get() = state<Boolean>("biddingDone")
    val trick get() = state<Map<Int, FiftySixCard>>("trick")
    val trump get() = state<TrumpCard>("trump")
    val scoreShown get() = state<Group>("scoreGroup").hasChildren()
    val myMove get() = biddingDone && turn == 1 && !trick.containsKey(1) &&
        app.field<Boolean>(state<PlayerCardView>("playerCardView"), "dragEnabled")

    /** The BiddingScreen's group, while it is open. */
    fun bidding(): Group? = screen.stage2.root.children.firstOrNull { it is Group && it.children.any { c -> c is ScrollPane } } as Group?

    fun passVisible(): Boolean = bidding()!!.children.any { it is Image && it.isVisible && it.x == 280f && it.y == 520f }

    /** Done is under the number strip: higher when the person opens (Pass hidden). */
    fun tapDone() = app.tap(400f, if (passVisible()) 125f else 258f)

    fun tapPass() = app.tap(400f, 560f)

    /** Drags a card of the person's hand onto the table, by a point where it shows on top. */
    fun drag(card: FiftySixCard) {
        val group = app.field<Group>(state<PlayerCardView>("playerCardView"), "cardGroup")
        val image = group.children.first { (it.userObject as FiftySixCard).id == card.id }
        val stage = screen.stage2
        for (x in 4..80 step 4) for (y in listOf(0.5f, 0.7f, 0.3f, 0.9f)) {
            val p = image.localToStageCoordinates(Vector2(x.toFloat(), image.height * y))
            if (stage.hit(p.x, p.y, true) === image) {
                app.drag(p.x, p.y, 400f, 480f)
                return
            }
        }
        error("card ${card.name} not reachable")
    }

    /** Bids as asked (Done, or Pass when passing is offered and pass is true) until bidding ends. */
    fun finishBidding(pass: Boolean = true) {
        app.runUntil(30f) { biddingDone || bidding() != null }
        while (!biddingDone) {
            if (bidding() != null) { if (pass && passVisible()) tapPass() else tapDone() }
            app.runUntil(30f) { biddingDone || bidding() != null }
        }
    }

    /** The person's lowest card that may be played now. */
    fun lowestLegal(): FiftySixCard = GameScreen2.legalCards(hands[0], trick.values.firstOrNull()?.category).first()

    /** Plays the person's lowest legal card whenever it is their move, until the round's score shows. */
    fun playOutRound() {
        app.runUntil(150f) {
            if (myMove) drag(lowestLegal())
            scoreShown
        }
    }

    /** Bids until play starts, then lets the bid's announcement slide off the table. */
    fun bidAndSettle(pass: Boolean = true) {
        finishBidding(pass)
        app.run(2.2f)
    }

    /** Quits the round through the in-game menu and its dialog's Yes. */
    fun quitRound() {
        menu()
        app.tap(540f, 580f)
        app.tap(500f, 560f)
    }

    /** Opens the in-game menu. */
    fun menu() = app.tap(735f, 1235f)

    /** Closes the score view once its close button has come. */
    fun closeScore() {
        app.run(2.2f)
        app.tap(400f, 972f)
    }

    companion object {
        /** Makes the next deals repeatable. */
        fun seed(seed: Long) {
            (GameScreen2::class.java.getDeclaredField("random").apply { isAccessible = true }.get(null) as java.util.Random).setSeed(seed)
        }
    }
}
