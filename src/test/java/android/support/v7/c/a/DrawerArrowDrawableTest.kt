/*
 * Draws the drawer arrow at chosen progress values into a square bitmap and checks single pixels.
 * This pins down the bars, the arrow, its mirroring for right-to-left layout, and the spin and
 * flip options. picture renders the drawable and turns the bitmap into text rows; painted then
 * reads (row, column) points from them.
 */
package android.support.v7.c.a

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.LayoutDirection
import com.pelveza.rssreader.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DrawerArrowDrawableTest {
    private val context = Robolectric.buildActivity(MainActivity::class.java).create().get()

    private fun picture(progress: Float, setUp: DrawerArrowDrawable.() -> Unit = {}): List<String> {
        val drawable = DrawerArrowDrawable(context)
        drawable.setUp()
        drawable.setProgress(progress)
        val size = drawable.intrinsicWidth
        drawable.setBounds(0, 0, size, size)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        drawable.draw(Canvas(bitmap))
        // A pixel counts as painted when its alpha, the top byte, exceeds 128: 0xFF000000 gives
        // 255 and becomes '#', a fully clear pixel gives 0 and '.'.
        return (0 until size).map { y -> (0 until size).joinToString("") { x -> if (bitmap.getPixel(x, y) ushr 24 > 128) "#" else "." } }
    }

    private fun List<String>.painted(vararg points: Pair<Int, Int>) = points.map { (y, x) -> this[y][x] == '#' }

    @Test
    fun barsTurnIntoAnArrow() {
        // 24px, bars 18px long and 2px thick with 3px gaps, arrow head 6px, shaft 16px.
        assertEquals(listOf(true, true, true, false, false), picture(0f).painted(6 to 12, 11 to 12, 16 to 20, 9 to 12, 14 to 12))
        // At progress 1 the left point (row 11, column 4) is painted and the right one is not; in
        // right-to-left layout the two swap.
        assertEquals(listOf(true, false), picture(1f).painted(11 to 4, 11 to 19))
        assertEquals(listOf(false, true), picture(1f) { layoutDirection = LayoutDirection.RTL }.painted(11 to 4, 11 to 19))
    }

    @Test
    fun spinAndFlipTurnTheBarsHalfWay() {
        assertEquals(listOf(true, true, false), picture(0.5f).painted(5 to 11, 7 to 3, 16 to 3))
        assertEquals(listOf(true, false, true), picture(0.5f) { setFlip(true) }.painted(5 to 11, 7 to 3, 16 to 3))
        assertEquals(listOf(false, true), picture(0.5f) { setSpin(false) }.painted(5 to 11, 11 to 4))
    }
}
