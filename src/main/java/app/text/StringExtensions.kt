/*
 * Gives fixed internal names to Kotlin's standard String calls, each passing its arguments
 * straight through.
 */
package app.text

internal fun String.indexOfChar(char: Char, startIndex: Int): Int =
    indexOf(char, startIndex)

internal fun String.indexOfString(string: String, startIndex: Int): Int =
    indexOf(string, startIndex)

internal fun String.substringFrom(startIndex: Int): String =
    substring(startIndex)

internal fun String.substringRange(startIndex: Int, endIndex: Int): String =
    substring(startIndex, endIndex)

/**
 * `all` on an empty string is true, so "" counts as blank.
 */
internal fun String.isBlankString(): Boolean =
    all { it.isWhitespace() }

/**
 * The receiver may be null; two nulls compare equal.
 */
internal fun String?.equalsMaybeIgnoreCase(other: String?, ignoreCase: Boolean = false): Boolean =
    equals(other, ignoreCase)

internal fun String.regionMatchesAt(
    thisOffset: Int,
    other: String,
    otherOffset: Int,
    length: Int,
    ignoreCase: Boolean
): Boolean =
    regionMatches(thisOffset, other, otherOffset, length, ignoreCase)

/**
 * Searches backward, starting at `startIndex`.
 */
internal fun String.lastIndexOfChar(char: Char, startIndex: Int): Int =
    lastIndexOf(char, startIndex)

internal fun String.lastIndexOfString(string: String, startIndex: Int): Int =
    lastIndexOf(string, startIndex)

internal fun String.startsWithMaybeIgnoreCase(prefix: String, ignoreCase: Boolean = false): Boolean =
    startsWith(prefix, ignoreCase)
