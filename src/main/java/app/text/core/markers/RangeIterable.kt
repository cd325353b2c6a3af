/*
 * Declares an interface with no members, so it can serve only as a type marker.
 */
package app.text.core.markers

interface RangeIterable
