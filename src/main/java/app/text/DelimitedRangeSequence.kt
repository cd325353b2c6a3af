package app.text

/**
 * The ranges of input between delimiters, from startIndex on; with a positive limit the limit-th
 * range takes the rest. nextMatch(input, index) gives the start and length of the next delimiter at
 * or after index, or null when there is none.
 */
class DelimitedRangeSequence(
    val input: CharSequence,
    val startIndex: Int,
    val limit: Int,
    val nextMatch: (CharSequence, Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {
    /**
     * Each call builds a new DelimitedRangeIterator, so the sequence can be walked more than once.
     */
    override fun iterator(): Iterator<IntRange> = DelimitedRangeIterator(this)
}
