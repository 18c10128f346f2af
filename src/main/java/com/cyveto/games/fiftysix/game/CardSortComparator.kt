/*
 * Sorts cards by ascending id; compareValues treats a null id as smaller than any id.
 */
package com.cyveto.games.fiftysix.game

import com.cyveto.games.fiftysix.models.FiftySixCard

import java.util.Comparator

class CardSortComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        // Passing anything but a FiftySixCard throws ClassCastException at this cast.
        val c1 = o1 as FiftySixCard
        val c2 = o2 as FiftySixCard
        return compareValues(c1.id, c2.id)
    }
}
