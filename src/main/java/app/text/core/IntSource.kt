/*
 * Declares an abstract holder whose subclasses each supply a read-only Int value.
 */
package app.text.core

abstract class IntSource {
    abstract val value: Int
}
