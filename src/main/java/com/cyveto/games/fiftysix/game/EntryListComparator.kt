/*
 * Orders string-keyed entries by the size of their card list, shortest first; the keys and the
 * cards themselves are not examined.
 */
package com.cyveto.games.fiftysix.game

import com.cyveto.games.fiftysix.models.FiftySixCard

import java.util.Comparator

internal object EntryListComparator : Comparator<Map.Entry<String, List<FiftySixCard>>> {
    override fun compare(o1: Map.Entry<String, List<FiftySixCard>>, o2: Map.Entry<String, List<FiftySixCard>>): Int {
        if (o1.value.size < o2.value.size) return -1
        // Equal sizes return 0, so a stable sort keeps such entries in their incoming order.
        if (o1.value.size == o2.value.size) return 0
        return 1
    }
}
