/*
 * Orders pairs by their Float second value; compareValues ranks a null pair or value before any
 * number.
 */
package fenvero.net.patronnew.a1utils

import java.util.Comparator

import kotlin.Pair
import kotlin.comparisons.compareValues

class PairFloatComparator<T> : Comparator<Pair<T, Float>> {
    override fun compare(o1: Pair<T, Float>?, o2: Pair<T, Float>?): Int {
        return compareValues(o1?.second, o2?.second)
    }
}
