/*
 * Holds a fixed Int as an `IntSource` value, with reflective `toString`.
 */
package app.text.core

abstract class ConstantIntValue(override val value: Int) : IntSource() {

    override fun toString(): String {
        return this.javaClass.genericInterfaces[0].toString()
    }
}
