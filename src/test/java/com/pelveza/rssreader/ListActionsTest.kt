/*
 * Covers the list's long-press menu, mark-all-read and the show-read toggle. The first choice
 * shares the item's URL. The second opens a dialog with title candidates, the text after a
 * delimiter, and URL candidates, the site and each deeper path prefix. The chosen values fill a
 * name field and a prefix field, and saving adds an enabled URL filter that the next load applies.
 * longPress fires the listener, picks a choice in the list dialog and returns whatever dialog is
 * then latest.
 */
package com.pelveza.rssreader

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import com.pelveza.rssreader.models.AlreadyReadUrlManager
import com.pelveza.rssreader.models.RSSItemFilterManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ListActionsTest : AppTestBase() {
    private val toolbar get() = activity.findViewById(R.id.toolbar) as Toolbar

    private fun longPress(position: Int, choice: Int): AlertDialog? {
        list.onItemLongClickListener.onItemLongClick(list, null, position, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, choice, 0)
        idle()
        return ShadowDialog.getLatestDialog() as? AlertDialog
    }

    @Test
    fun longPressSharesOrHidesTheSite() {
        feed(IT, item("Kotlin tips | Tech Blog", "http://a.example.com/blog/2026/12/post", "テクノロジー", 120),
            item("Other post", "http://a.example.com/blog/2025/1", "テクノロジー", 90),
            item("Plain", "http://b.example.com", "テクノロジー", 80))
        startApp()

        longPress(0, 0)
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("http://a.example.com/blog/2026/12/post", share.getStringExtra(Intent.EXTRA_TEXT))

        // No delimiter in the title and no path in the URL: only the plain candidates show.
        val plain = longPress(2, 1)!!
        val shown = { id: Int -> (plain.findViewById(id) as RadioButton).visibility == View.VISIBLE }
        assertEquals(listOf(true, false, true, false), listOf(R.id.filter_candidate_title_0, R.id.filter_candidate_title_1,
            R.id.filter_candidate_url_0, R.id.filter_candidate_url_1).map(shown))
        // The field with id filter_title_field holds the URL prefix, here the whole URL.
        assertEquals("http://b.example.com", (plain.findViewById(R.id.filter_title_field) as EditText).text.toString())
        // A rotation recreates the open dialog for the same row.
        controller.recreate()
        // waitForLoad lets the rebuilt activity settle before the new dialog is read.
        waitForLoad()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("http://b.example.com", (again.findViewById(R.id.filter_title_field) as EditText).text.toString())
        again.dismiss()

        val dialog = longPress(0, 1)!!
        val radio = { id: Int -> (dialog.findViewById(id) as RadioButton) }
        // From "Kotlin tips | Tech Blog" the candidates are the whole title and the part after " |
        // ". From the URL they are the site and its paths /blog, /blog/2026 and /blog/2026/12, not
        // the final post segment.
        assertEquals(listOf("Kotlin tips | Tech Blog", "Tech Blog", "http://a.example.com", "http://a.example.com/blog",
            "http://a.example.com/blog/2026", "http://a.example.com/blog/2026/12"),
            listOf(R.id.filter_candidate_title_0, R.id.filter_candidate_title_1, R.id.filter_candidate_url_0,
                R.id.filter_candidate_url_1, R.id.filter_candidate_url_2, R.id.filter_candidate_url_3).map { radio(it).text.toString() })
        // By default the shorter title part and the bare site are chosen, so the name field starts
        // as Tech Blog.
        assertTrue(radio(R.id.filter_candidate_title_1).isChecked && radio(R.id.filter_candidate_url_0).isChecked)
        val name = (dialog.findViewById(R.id.filter_url_field) as EditText)
        val prefix = (dialog.findViewById(R.id.filter_title_field) as EditText)
        assertEquals("Tech Blog", name.text.toString())
        // Picking a URL candidate copies it into the prefix field.
        radio(R.id.filter_candidate_url_1).performClick()
        assertEquals("http://a.example.com/blog", prefix.text.toString())

        val ok: Button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        // An empty name disables OK; clicking it anyway shows the all-fields warning and keeps the
        // dialog open.
        name.setText("")
        assertFalse(ok.isEnabled)
        ok.performClick()
        assertEquals(activity.getString(R.string.url_filter_warning_all_field_must_not_be_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        name.setText("Tech Blog")
        ok.performClick()
        assertFalse(dialog.isShowing)
        val filter = RSSItemFilterManager.urlFilterList.last()
        assertEquals(listOf("Tech Blog", "http://a.example.com/blog", "true"), listOf(filter.title, filter.url, filter.enabled.toString()))
        // Both a.example.com items lie under /blog, so the new filter leaves only Plain.
        pullToRefresh()
        assertEquals(listOf("Plain"), titles())
    }

    @Test
    fun markAllReadEmptiesTheList() {
        feed(IT, item("One", "http://a.example.com/1", "テクノロジー", 120), item("Two", "http://a.example.com/2", "テクノロジー", 90))
        startApp()
        val button = activity.findViewById(R.id.mark_all_button) as Button
        assertEquals(View.VISIBLE, button.visibility)
        // Marking all read stores both URL hashes and empties the list, which then shows the
        // filtered message, not the empty one.
        button.performClick()
        assertEquals(0, list.adapter.count)
        assertTrue(AlreadyReadUrlManager.urlList.containsAll(listOf("http://a.example.com/1".hashCode(), "http://a.example.com/2".hashCode())))
        assertEquals(activity.getString(R.string.message_filtered_rssitemlist), emptyText)
    }

    @Test
    fun showReadItemsTogglesWithoutReloading() {
        AlreadyReadUrlManager.urlList.add("http://a.example.com/1".hashCode())
        feed(IT, item("One", "http://a.example.com/1", "テクノロジー", 120), item("Two", "http://a.example.com/2", "テクノロジー", 90))
        startApp()
        assertEquals(listOf("Two"), titles())
        val menu = toolbar.menu
        // The show-all item appears exactly once in the toolbar menu.
        assertEquals(1, (0 until menu.size()).count { menu.getItem(it).itemId == R.id.showallrssitem })
        // The feed file changes now, but Three never appears, so the toggle reuses the loaded
        // items without fetching.
        feed(IT, item("Three", "http://a.example.com/3", "テクノロジー", 90))
        val button = activity.findViewById(R.id.mark_all_button) as Button

        menu.performIdentifierAction(R.id.showallrssitem, 0)
        assertTrue(menu.findItem(R.id.showallrssitem).isChecked)
        assertEquals(listOf("One", "Two"), titles())
        // With read items shown the button offers to mark all unread; turning show-all off brings
        // back the mark-all-read label.
        assertEquals(activity.getString(R.string.mark_all_unread), button.text)

        menu.performIdentifierAction(R.id.showallrssitem, 0)
        assertFalse(menu.findItem(R.id.showallrssitem).isChecked)
        assertEquals(listOf("Two"), titles())
        assertEquals(activity.getString(R.string.mark_all_read), button.text)
    }
}
