/*
 * Scores a hand of FiftySixCard objects from its longest suit length, its summed card points and
 * how many jacks and nines it holds, and answers yes/no questions about the hand. Every check
 * reads the cards list given at construction. Suit checks go by the category strings "clubs",
 * "diamonds", "hearts" and "spades", and rank checks go by the value strings "J" and "9". Point
 * sums use point!!, so a card with a null point throws a NullPointerException in any method that
 * sums or compares points. getLowestCard chains longestSuitCards, pickLongerSuit and
 * findLowestCard.
 */
package com.cyveto.games.fiftysix.models

class HandEvaluator(private val cards: List<FiftySixCard>) {

    private var total = 0

    /**
     * Adds the point of each card; an empty list gives 0.
     */
    private fun sumValue(arrayCard: List<FiftySixCard>): Int {
        var sum = 0
        for (i in arrayCard.indices) {
            sum += arrayCard[i].point!!
        }
        return sum
    }

    private fun hasJack(): Boolean {
        for (i in cards.indices) {
            if (cards[i].value == "J") return true
        }
        return false
    }

    private fun hasNine(): Boolean {
        for (i in cards.indices) {
            if (cards[i].value == "9") return true
        }
        return false
    }

    private fun countNines(): Int {
        var count = 0
        for (i in cards.indices) {
            if (cards[i].value == "9") count++
        }
        return count
    }

    /**
     * Rows are tried top to bottom and the first match wins. A hand with longest suit 8, 22 points
     * and a jack gets 54, not 48. With longest suit 5, 13 points and a jack, the 32 row fails on
     * points and the 31 row matches. A hand with no jack always gets 28, since every row needs
     * three jacks or hasJack.
     */
    fun getScore(): Int {
        val longestSuit = maxSuitCount()
        val points = sumValue(cards)
        val jacks = countJacks()

        return when {
            // A suit count of 11 can only occur when the hand holds at least 11 cards.
            longestSuit >= 11 && jacks == 3 && countNines() == 2 -> 56
            longestSuit >= 8 && points == 22 && hasJack() -> 54
            longestSuit >= 8 && points >= 20 && hasJack() -> 48
            longestSuit >= 8 && points >= 18 && hasJack() -> 40
            longestSuit >= 5 && points >= 14 && hasJack() -> 32
            longestSuit >= 5 && points >= 12 && hasJack() -> 31
            longestSuit >= 4 && points >= 12 && hasJack() -> 30
            longestSuit >= 4 && points >= 10 && hasJack() -> 29
            else -> 28
        }
    }

    /**
     * Uses the same first-match order as getScore but with lower thresholds. For example, longest
     * suit 4, 19 points and a jack gives 48. Without a jack the result is 28, because every row
     * needs two or three jacks or hasJack.
     */
    fun getScoreVariant(): Int {
        val longestSuit = maxSuitCount()
        val points = sumValue(cards)
        val jacks = countJacks()

        return when {
            longestSuit >= 8 && jacks == 2 && countNines() == 2 -> 56
            longestSuit >= 7 && jacks == 3 && countNines() == 2 -> 56
            longestSuit >= 4 && points >= 20 && hasJack() -> 54
            longestSuit >= 4 && points >= 18 && hasJack() -> 48
            longestSuit >= 4 && points >= 14 && hasJack() -> 40
            longestSuit >= 3 && points >= 12 && hasJack() -> 32
            longestSuit >= 3 && points >= 10 && hasJack() -> 31
            longestSuit >= 3 && points >= 9 && hasJack() -> 30
            longestSuit >= 3 && points >= 8 && hasJack() -> 29
            else -> 28
        }
    }

    // True when some suit holds at least 2 cards (hand of 8) or at least 3 cards (other hand sizes).
    fun hasSuitCombination(): Boolean {
        val sizeA = cards.size
        var countClub = 0
        var countDiamond = 0
        var countHeart = 0
        var countSpade = 0
        for (i in 0 until sizeA) {
            when (cards[i].category) {
                "clubs" -> countClub++
                "diamonds" -> countDiamond++
                "hearts" -> countHeart++
                "spades" -> countSpade++
            }
        }
        return if (sizeA == 8) {
            countClub >= 2 || countDiamond >= 2 || countHeart >= 2 || countSpade >= 2
        } else {
            countClub >= 3 || countDiamond >= 3 || countHeart >= 3 || countSpade >= 3
        }
    }

    /**
     * Cards whose category is none of the four suit strings are not counted. A hand of 3 clubs, 2
     * hearts and 1 spade gives 3, and an empty hand gives 0.
     */
    fun maxSuitCount(): Int {
        val sizeA = cards.size
        var countClub = 0
        var countDiamond = 0
        var countHeart = 0
        var countSpade = 0
        for (i in 0 until sizeA) {
            when (cards[i].category) {
                "clubs" -> countClub++
                "diamonds" -> countDiamond++
                "hearts" -> countHeart++
                "spades" -> countSpade++
            }
        }
        return maxOf(countClub, countDiamond).coerceAtLeast(maxOf(countHeart, countSpade))
    }

    /**
     * Takes the suit picked by longestSuitCards and returns its first card with the smallest point
     * below 4, or a blank card.
     */
    fun getLowestCard(): FiftySixCard {
        return findLowestCard(longestSuitCards(cards))
    }

    fun hasJackOrNine(): Boolean {
        return hasJack() || hasNine()
    }

    fun countJacks(): Int {
        var count = 0
        for (i in cards.indices) {
            if (cards[i].value == "J") count++
        }
        return count
    }

    fun meetsMinimumValue(): Boolean {
        return sumValue(cards) >= 8
    }

    fun hasValue(): Boolean {
        total = sumValue(cards)
        return total > 0
    }

    // Falls back to a blank card when no card has fewer than 4 points.
    private fun findLowestCard(arrayCard: List<FiftySixCard>): FiftySixCard {
        var card = FiftySixCard()
        var minValue = 4
        for (i in arrayCard.indices) {
            // Strict less-than keeps the first card among equals. With points 2, 0, 0 the first
            // 0-point card is returned.
            if (arrayCard[i].point!! < minValue) {
                minValue = arrayCard[i].point!!
                card = arrayCard[i]
            }
        }
        return card
    }

    private fun longestSuitCards(arrayCard: List<FiftySixCard>): List<FiftySixCard> {
        val clubList: MutableList<FiftySixCard> = ArrayList()
        val diamondList: MutableList<FiftySixCard> = ArrayList()
        val heartList: MutableList<FiftySixCard> = ArrayList()
        val spadeList: MutableList<FiftySixCard> = ArrayList()
        for (i in arrayCard.indices) {
            when (arrayCard[i].category) {
                "clubs" -> clubList.add(arrayCard[i])
                "diamonds" -> diamondList.add(arrayCard[i])
                "hearts" -> heartList.add(arrayCard[i])
                "spades" -> spadeList.add(arrayCard[i])
            }
        }
        // Folds the suits in the order clubs, diamonds, hearts, spades. Because pickLongerSuit
        // favours its second argument on a full tie, a later suit beats an earlier one with the
        // same length and points. An empty hand yields the empty spade list, so getLowestCard
        // returns the blank card.
        return pickLongerSuit(
            pickLongerSuit(
                pickLongerSuit(clubList, diamondList),
                heartList
            ), spadeList
        )
    }

    // Returns the longer list; on equal length the one with the higher point total (the second on a tie).
    private fun pickLongerSuit(list1: List<FiftySixCard>, list2: List<FiftySixCard>): List<FiftySixCard> {
        // Length decides before points: a 3-card list beats a 2-card list whatever their points.
        // Two 2-card lists holding 5 and 3 points give the 5-point one.
        return if (list1.size > list2.size) list1 else if (list1.size == list2.size) {
            if (sumValue(list1) > sumValue(list2)) list1 else list2
        } else list2
    }

}
