/*
 * Checks the range sequence through split, which finds the delimiter with indexOf and maps each
 * range back to its substring. The cases cover empty fields, a start offset, a limit, an empty
 * delimiter and running the iterator past its end.
 */
package app.text

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class DelimitedRangeSequenceTest {
    private fun split(input: String, delimiter: String, startIndex: Int = 0, limit: Int = 0) =
        DelimitedRangeSequence(input, startIndex, limit) { s, index ->
            s.indexOf(delimiter, index).takeIf { it >= 0 }?.let { it to delimiter.length }
        }.map { input.substring(it) }.toList()

    @Test
    fun rangesBetweenDelimiters() {
        assertEquals(listOf("a", "b", "", "c"), split("a,b,,c", ","))
        assertEquals(listOf("abc"), split("abc", ","))
        assertEquals(listOf("", ""), split("::", "::"))
    }

    @Test
    fun startIndexAndLimit() {
        assertEquals(listOf("b", "c"), split("a,b,c", ",", startIndex = 2))
        // A start beyond the four characters still yields one empty range, 4..3, at the end of the
        // input.
        assertEquals(listOf(4..3), DelimitedRangeSequence("abcd", 10, 0) { _, _ -> null }.toList())
        assertEquals(listOf("a", "b,c"), split("a,b,c", ",", limit = 2))
    }

    @Test
    fun emptyDelimiterStepsOverEachCharacter() {
        // An empty delimiter matches at every index with length zero, so each character becomes
        // its own piece, with an empty piece at each end.
        assertEquals(listOf("", "a", "b", "c", ""), split("abc", ""))
    }

    @Test(expected = NoSuchElementException::class)
    fun nextRangePastTheEndThrows() {
        val iterator = DelimitedRangeIterator(DelimitedRangeSequence("a", 0, 0) { _, _ -> null })
        iterator.nextRange()
        assertFalse(iterator.hasNext())
        iterator.nextRange()
    }
}
