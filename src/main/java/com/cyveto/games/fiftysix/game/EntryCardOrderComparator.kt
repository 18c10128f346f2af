/*
 * Sorts Int-keyed card entries by the card's point, then its order, then its roundOrder, never
 * reading the key.
 */
package com.cyveto.games.fiftysix.game

import com.cyveto.games.fiftysix.models.FiftySixCard

import java.util.Comparator

internal object EntryCardOrderComparator : Comparator<Map.Entry<Int, FiftySixCard>> {
    override fun compare(o1: Map.Entry<Int, FiftySixCard>, o2: Map.Entry<Int, FiftySixCard>): Int {
        // With points 3 and 3 neither test fires and order decides; a null point throws
        // NullPointerException.
        if (o1.value.point!! > o2.value.point!!) return 1
        if (o1.value.point!! < o2.value.point!!) return -1

        // For orders 1 and 4 this path returns -1, placing order 1 first.
        if (o1.value.order!! > o2.value.order!!) return 1
        if (o1.value.order!! < o2.value.order!!) return -1
        // On equal point and order, the higher roundOrder sorts first
        return o2.value.roundOrder.compareTo(o1.value.roundOrder)
    }
}
