/*
 * Sorts cards by ascending id, so id 3 comes before id 7; compareValues ranks a null id first.
 */
package com.cyveto.games.fiftysix.game

import com.cyveto.games.fiftysix.models.FiftySixCard

import java.util.Comparator

class CardOrderComparator<T> : Comparator<T> {
    override fun compare(one: T, another: T): Int {
        // Any argument that is not a FiftySixCard throws ClassCastException here.
        val c1 = one as FiftySixCard
        val c2 = another as FiftySixCard
        return compareValues(c1.id, c2.id)
    }
}
