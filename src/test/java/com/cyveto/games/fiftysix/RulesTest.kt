/*
 * Checks the rules behind the table without starting the app: the deck, which cards may follow a
 * lead, who wins a trick with and without open trump, that the sort comparators tie on identical
 * cards, game points per bid band, and the bots' hand scores. Each test works on its own fresh
 * deck, with cards picked by name and copy.
 */
package com.cyveto.games.fiftysix

import com.cyveto.games.fiftysix.game.EntryCardAscComparator
import com.cyveto.games.fiftysix.game.EntryCardOrderComparator
import com.cyveto.games.fiftysix.game.EntryCardSortComparator
import com.cyveto.games.fiftysix.game.EntryCardTieComparator
import com.cyveto.games.fiftysix.game.EntryListComparator
import com.cyveto.games.fiftysix.game.GameScreen2
import com.cyveto.games.fiftysix.game.LevelComparator
import com.cyveto.games.fiftysix.game.ListSizeComparator
import com.cyveto.games.fiftysix.game.RankThenLevelComparator
import com.cyveto.games.fiftysix.game.RankThenLevelReverseComparator
import com.cyveto.games.fiftysix.game.ReverseLevelComparator
import com.cyveto.games.fiftysix.models.FiftySixCard
import com.cyveto.games.fiftysix.models.HandEvaluator
import com.cyveto.games.fiftysix.models.TrumpCard
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.AbstractMap.SimpleEntry

/** The rules the table rests on: the deck, legal cards, trick winners, sort orders, game points, bots' bids. */
class RulesTest {
    /**
     * JUnit makes a new instance per test, so roundOrder set by trick() in one test does not carry
     * over.
     */
    private val deck = GameScreen2.createDeck()

    /** The first copy of a card such as "J_clubs", or the second with copy = 1. */
    private fun card(name: String, copy: Int = 0): FiftySixCard = deck.filter { it.name == name }[copy]

    private fun trick(vararg plays: Pair<Int, FiftySixCard>): Map<Int, FiftySixCard> {
        val cards = LinkedHashMap<Int, FiftySixCard>()
        // Each card's roundOrder becomes its position in the call, so equal cards can be told
        // apart by play order; the deck's card objects are changed in place.
        plays.forEachIndexed { i, (seat, c) -> cards[seat] = c.apply { roundOrder = i } }
        return cards
    }

    private fun trump(suit: String, opened: Boolean) = TrumpCard().apply {
        setCategory(suit)
        setOpened(opened)
    }

    @Test
    fun deckHoldsTwoOfEachCardWorth56InSuitOrderById() {
        // Two copies of six ranks in four suits: 2 × 6 × 4 = 48 cards.
        assertEquals(48, deck.size)
        assertEquals(56, deck.sumOf { it.point })
        assertEquals((1..48).toList(), deck.map { it.id })
        assertEquals(listOf("clubs", "diamonds", "hearts", "spades"), deck.sortedBy { it.id }.map { it.category }.distinct())
        // Within a suit, order ranks J highest, then 9, A, 10, K and Q.
        assertEquals(listOf("J", "9", "A", "10", "K", "Q"), deck.filter { it.category == "hearts" }.sortedByDescending { it.order }.map { it.value }.distinct())
    }

    @Test
    fun legalCardsFollowTheLedSuitWhenTheHandCan() {
        val hand = listOf(card("J_clubs"), card("Q_hearts"), card("9_spades"))
        assertEquals(hand, GameScreen2.legalCards(hand, null))
        // With hearts led and a heart in hand only that heart is legal; with diamonds led and none
        // in hand every card is.
        assertEquals(listOf(card("Q_hearts")), GameScreen2.legalCards(hand, "hearts"))
        assertEquals(hand, GameScreen2.legalCards(hand, "diamonds"))
    }

    @Test
    fun trickWinnerWithAndWithoutTrump() {
        val plays = trick(2 to card("10_hearts"), 3 to card("J_spades"), 4 to card("A_hearts"), 1 to card("Q_spades"))
        // Without trump: the highest of the led suit; a higher card of another suit does not count.
        assertEquals(4, GameScreen2.trickWinner(plays, trump("spades", false)))
        // Open trump: the highest trump, over any card of the led suit.
        assertEquals(3, GameScreen2.trickWinner(plays, trump("spades", true)))
        // With clubs open but none in the trick, the led hearts decide and the ace at seat 4 wins.
        assertEquals(4, GameScreen2.trickWinner(plays, trump("clubs", true)))
    }

    @Test
    fun firstOfTwoIdenticalCardsWins() {
        val plays = trick(2 to card("K_hearts"), 3 to card("9_hearts", 0), 4 to card("9_hearts", 1), 1 to card("J_clubs"))
        // Two 9s of hearts tie on order; seat 3 played first and wins.
        assertEquals(3, GameScreen2.trickWinner(plays, trump("spades", false)))
        val trumped = trick(1 to card("K_hearts"), 2 to card("Q_clubs", 0), 3 to card("Q_clubs", 1))
        // The same holds for two equal open trumps: seat 2's queen of clubs was played before seat
        // 3's.
        assertEquals(2, GameScreen2.trickWinner(trumped, trump("clubs", true)))
    }

    @Test
    fun sortOrdersTieOnEqualCards() {
        // Two copies of a card: same point, order and roundOrder.
        val a = card("J_clubs")
        val b = card("J_clubs", 1)
        // Each listed comparator must report 0 for the two copies, whether it compares cards,
        // entries or lists.
        for (c in listOf(RankThenLevelComparator, RankThenLevelReverseComparator, LevelComparator, ReverseLevelComparator)) {
            assertEquals(0, c.compare(a, b))
        }
        val entry = SimpleEntry(1, a)
        for (c in listOf(EntryCardAscComparator, EntryCardOrderComparator, EntryCardSortComparator, EntryCardTieComparator)) {
            assertEquals(0, c.compare(entry, entry))
        }
        val one = SimpleEntry("a", listOf(a))
        for (c in listOf(EntryListComparator, ListSizeComparator)) {
            assertEquals(0, c.compare(one, SimpleEntry("b", listOf(b))))
        }
    }

    @Test
    fun gamePointsForMadeAndFailedBids() {
        // Each pair marks the ends of a band: 28 and 39 give 1 game point when made, 40 and 47
        // give 2, 48 and 55 give 3, 56 gives 4; for each listed bid a failure gives one more.
        val bands = listOf(28 to 1, 39 to 1, 40 to 2, 47 to 2, 48 to 3, 55 to 3, 56 to 4)
        for ((bid, made) in bands) {
            assertEquals(made, GameScreen2.gamePoints(bid, true))
            assertEquals(made + 1, GameScreen2.gamePoints(bid, false))
        }
    }

    /**
     * A name such as "9_hearts#1" picks the second copy; without "#" the first.
     */
    private fun hand(vararg names: String) = names.map { n -> n.split("#").let { card(it[0], it.getOrElse(1) { "0" }.toInt()) } }

    @Test
    fun handEvaluatorScoresTwelveCardHands() {
        // Eight hearts with 20 points and a jack: 48; without the jack the same length gives 28.
        val strong = hand("J_hearts", "9_hearts", "9_hearts#1", "A_hearts", "A_hearts#1", "10_hearts", "10_hearts#1", "K_hearts",
            "J_clubs", "J_spades", "9_clubs", "A_spades")
        assertEquals(48, HandEvaluator(strong).getScore())
        val noJack = hand("9_hearts", "9_hearts#1", "A_hearts", "A_hearts#1", "10_hearts", "10_hearts#1", "K_hearts", "K_hearts#1",
            "Q_clubs", "Q_spades", "Q_diamonds", "K_clubs")
        assertEquals(28, HandEvaluator(noJack).getScore())
        val weak = hand("J_clubs", "9_clubs", "A_clubs", "10_clubs", "K_hearts", "Q_hearts", "K_spades", "Q_spades",
            "A_diamonds", "Q_diamonds", "A_hearts", "10_spades")
        assertEquals(29, HandEvaluator(weak).getScore())
    }

    @Test
    fun handEvaluatorScoresEightCardHandsAndPicksTheTrump() {
        val eight = hand("J_spades", "J_spades#1", "9_spades", "9_spades#1", "A_spades", "10_spades", "K_spades", "Q_spades")
        // All eight spades score 56 through the eight-card variant.
        assertEquals(56, HandEvaluator(eight).getScoreVariant())
        // The trump is the lowest card of the longest suit.
        val mixed = hand("J_clubs", "9_clubs", "K_clubs", "A_hearts", "J_diamonds", "9_diamonds", "A_diamonds", "Q_diamonds")
        val evaluator = HandEvaluator(mixed)
        assertEquals(32, evaluator.getScoreVariant())
        // Diamonds is the longest suit with four cards, and Q is the lowest of J, 9, A and Q by
        // order.
        assertEquals(card("Q_diamonds"), evaluator.getLowestCard())
    }
}
