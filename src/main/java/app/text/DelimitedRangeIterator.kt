/*
 * Lazily splits `owner.input` into index ranges between delimiter matches, starting at
 * `owner.startIndex` clamped into the text. `hasNext` and `nextRange` both call `computeNext` when
 * `state` is -1 (nothing computed). `computeNext` sets `state` to 1 (one range in `nextItem`) or 0
 * (finished). Each range runs from `currentStartIndex` to just before the next match. The last
 * range runs to the end of the text. For example, if "a,b" reports a match at 1 with length 1, the
 * ranges are 0..0, then 2..2, then none.
 */
package app.text

import app.text.core.markers.RangeIterable

class DelimitedRangeIterator internal constructor(
    private val owner: DelimitedRangeSequence
) : RangeIterable, Iterator<IntRange> {

    private var state: Int = -1
    private var currentStartIndex: Int = owner.startIndex.coerceIn(0, owner.input.length)
    private var nextSearchIndex: Int = currentStartIndex
    private var nextItem: IntRange? = null
    private var matchCount: Int = 0

    private fun computeNext() {
        if (nextSearchIndex < 0) {
            state = 0
            nextItem = null
        } else {
            // `&&` binds tighter than `||`, so the limit test and the bounds test are separate.
            // With limit 2, the second call raises `matchCount` to 2, so the rest of the text
            // becomes the last range and at most two ranges come out.
            if (owner.limit > 0 && ++matchCount >= owner.limit || nextSearchIndex > owner.input.length) {
                nextItem = currentStartIndex..owner.input.lastIndex
                // A negative search index marks the end, so the next call sets `state` to 0.
                nextSearchIndex = -1
            } else {
                val delimiterResult = owner.nextMatch(owner.input, nextSearchIndex)
                if (delimiterResult == null) {
                    nextItem = currentStartIndex..owner.input.lastIndex
                    nextSearchIndex = -1
                } else {
                    val (rangeStart, delimiterLength) = delimiterResult
                    // A match at the current start gives an empty range such as 3..2.
                    nextItem = currentStartIndex..rangeStart - 1
                    currentStartIndex = rangeStart + delimiterLength
                    // Step past an empty delimiter so the search does not stall on it.
                    nextSearchIndex = currentStartIndex + if (delimiterLength == 0) 1 else 0
                }
            }
            state = 1
        }
    }

    fun nextRange(): IntRange {
        if (state == -1)
            computeNext()
        if (state == 0)
            throw NoSuchElementException()
        // `state` is 1 here, so `nextItem` was just set by `computeNext`. Clearing it and
        // resetting `state` forces the next call to compute afresh.
        val result = nextItem as IntRange

        nextItem = null
        state = -1
        return result
    }

    override fun hasNext(): Boolean {
        if (state == -1)
            computeNext()
        return state == 1
    }

    override fun next(): IntRange = nextRange()
}
