/*
 * Sorts cards ascending by point, then ascending by order, the same ranking as
 * RankThenLevelComparator; null point or order throws.
 */
package com.cyveto.games.fiftysix.game

import com.cyveto.games.fiftysix.models.FiftySixCard

import java.util.Comparator

internal object RankThenLevelReverseComparator : Comparator<FiftySixCard> {
    override fun compare(a: FiftySixCard, b: FiftySixCard): Int {
        if (a.point!! < b.point!!) return -1
        if (a.point!! > b.point!!) return 1
        // Ties in point fall to order here.
        return a.order!!.compareTo(b.order!!)
    }
}
