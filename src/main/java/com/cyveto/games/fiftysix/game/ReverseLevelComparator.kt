/*
 * Orders cards by ascending order value, so order 2 precedes order 5; null throws.
 */
package com.cyveto.games.fiftysix.game

import com.cyveto.games.fiftysix.models.FiftySixCard

import java.util.Comparator

internal object ReverseLevelComparator : Comparator<FiftySixCard> {
    override fun compare(a: FiftySixCard, b: FiftySixCard): Int {
        return a.order!!.compareTo(b.order!!)
    }
}
