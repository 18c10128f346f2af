/*
 * Sorts cards by ascending point, breaking ties by ascending order: point 4 with order 1 precedes
 * point 4 with order 3.
 */
package com.cyveto.games.fiftysix.game

import com.cyveto.games.fiftysix.models.FiftySixCard

import java.util.Comparator

internal object RankThenLevelComparator : Comparator<FiftySixCard> {
    override fun compare(o1: FiftySixCard, o2: FiftySixCard): Int {
        if (o1.point!! > o2.point!!) return 1
        if (o1.point!! < o2.point!!) return -1
        // Reached only on equal points.
        return o1.order!!.compareTo(o2.order!!)
    }
}
