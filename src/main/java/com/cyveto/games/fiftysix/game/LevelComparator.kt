/*
 * Orders cards by ascending order value only; a null order on either card throws
 * NullPointerException.
 */
package com.cyveto.games.fiftysix.game

import com.cyveto.games.fiftysix.models.FiftySixCard

import java.util.Comparator

internal object LevelComparator : Comparator<FiftySixCard> {
    override fun compare(o1: FiftySixCard, o2: FiftySixCard): Int {
        return o1.order!!.compareTo(o2.order!!)
    }
}
