/*
 * Checks that Enter in the filter-setting dialog's URL field is consumed: the key event reports
 * handled, a warning toast appears and the text stays empty.
 */
package com.pelveza.rssreader

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class NoNewLineEditTextTest : AppTestBase() {
    @Test
    fun enterInASingleLineFieldWarnsInsteadOfANewLine() {
        startApp()
        val field = View.inflate(activity, R.layout.dialog_filter_setting_url, null).findViewById<EditText>(R.id.url_edit_text)!!
        field.requestFocus()
        assertTrue(field.onKeyDown(KeyEvent.KEYCODE_ENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)))
        assertEquals(activity.getString(R.string.no_new_line_warning), ShadowToast.getTextOfLatestToast())
        assertEquals("", field.text.toString())
        // A letter key still types after Enter is intercepted, so the field stays editable rather
        // than blocked.
        field.onKeyDown(KeyEvent.KEYCODE_A, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
        assertEquals("a", field.text.toString())
    }
}
