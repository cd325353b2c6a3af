/*
 * Drives the drawer's about, category threshold and filter screens. Each screen must lock the
 * drawer, change the toolbar and hide the list, and back or the arrow must undo all of that.
 * Threshold choices must change the next load and be saved, and filters must be added, edited,
 * toggled and deleted through dialogs. choose opens the drawer, fires a menu item and then
 * settles, so the slide is complete before anything is asserted.
 */
package com.pelveza.rssreader

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.pelveza.rssreader.models.RSSItemFilterByTitle
import com.pelveza.rssreader.models.RSSItemFilterManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class DrawerScreensTest : AppTestBase() {
    private val toolbar get() = activity.findViewById(R.id.toolbar) as Toolbar
    private val drawer get() = activity.findViewById(R.id.drawer_layout) as DrawerLayout

    /** Lets the drawer's slide finish: the host draws frames, which Robolectric doesn't. */
    private fun settle() {
        // Moving the looper clock two seconds runs the delayed work, and computeScroll steps the
        // drawer's pending slide so its open state is final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        drawer.computeScroll()
        idle()
    }

    private fun choose(menuId: Int) {
        // Opening without animation makes the drawer open at once, before the menu item is fired.
        drawer.openDrawer(GravityCompat.START, false)
        (activity.findViewById(R.id.navigation_view) as NavigationView).menu.performIdentifierAction(menuId, 0)
        settle()
    }

    private fun <T : View> view(id: Int) = activity.findViewById(id) as T

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun clickOk() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun eachScreenLocksTheDrawerAndBackOrTheArrowReturns() {
        startApp()
        val appName = activity.getString(R.string.app_name)
        val screens = listOf(R.id.menu_about to R.string.menu_setting_about_this_app_title,
            R.id.menu_hatena_category_setting to R.string.menu_setting_hatena_category_title,
            R.id.menu_rssitem_filter_setting to R.string.fragment_title_filter_setting)
        for ((index, screen) in screens.withIndex()) {
            choose(screen.first)
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            assertFalse(list.isShown)
            assertEquals(activity.getString(screen.second), toolbar.title)
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START))
            // Sub-screens show a bitmap back icon in place of the main icon, and the show-all menu
            // item is absent.
            assertTrue(toolbar.navigationIcon is BitmapDrawable)
            assertNull(toolbar.menu.findItem(R.id.showallrssitem))
            // The about screen is left with the toolbar's navigation button, the others with the
            // back key, so both ways of returning are covered.
            if (index == 0) {
                assertEquals(activity.getString(R.string.app_name_with_version, activity.getString(R.string.app_version)),
                    view<TextView>(R.id.aboutthisapp_title).text)
                (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
            } else {
                activity.onBackPressed()
            }
            settle()
            assertTrue(list.isShown)
            assertEquals(appName, toolbar.title)
            assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START))
            assertFalse(toolbar.navigationIcon is BitmapDrawable)
            assertNotNull(toolbar.menu.findItem(R.id.showallrssitem))
        }

        // Back with the drawer open only closes the drawer; the list stays.
        drawer.openDrawer(GravityCompat.START, false)
        activity.onBackPressed()
        settle()
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertTrue(list.isShown)
    }

    @Test
    fun categoryThresholdsChangeTheNextLoadAndAreSaved() {
        // The life item has 10 marks, below the starting threshold of 50, so at first only the it
        // item shows.
        feed(IT, item("Build tools", "http://a.example.com/1", "テクノロジー", 120))
        feed(LIFE, item("Warm rooms", "http://b.example.com/1", "暮らし", 10))
        startApp()
        assertEquals(listOf("Build tools"), titles())
        choose(R.id.menu_hatena_category_setting)
        val categories = view<ListView>(R.id.listViewHatenaCategorySettings)
        // The settings list has nine category rows; row 4 is the it category, whose name carries a
        // leading icon.
        assertEquals(9, categories.adapter.count)
        val row = { position: Int -> categories.adapter.getView(position, null, categories) }
        val itRow = row(4)
        val name = itRow.findViewById<TextView>(R.id.textViewHatenaCategoryName)!!
        assertEquals("テクノロジー", name.text)
        assertNotNull(name.compoundDrawables[0])
        assertTrue(itRow.findViewById<RadioButton>(R.id.radioButtonHatenaThreshold2)!!.isChecked)
        val label = itRow.findViewById<TextView>(R.id.textViewCurrentThreshold)!!
        assertEquals(activity.getString(R.string.threshold_50), label.text)

        // Button 0 hides the category entirely, and the row's label follows at once.
        itRow.findViewById<RadioButton>(R.id.radioButtonHatenaThreshold0)!!.performClick()
        assertEquals(activity.getString(R.string.threshold_hide), label.text)
        // Button 3 on row 2 sets a threshold of 0, which the reload and the saved life value of 0
        // bear out.
        row(2).findViewById<RadioButton>(R.id.radioButtonHatenaThreshold3)!!.performClick()
        assertTrue(row(2).findViewById<RadioButton>(R.id.radioButtonHatenaThreshold3)!!.isChecked)
        activity.onBackPressed()
        settle()
        // After the reload the it item is hidden and the 10-mark life item passes 0, so only Warm
        // rooms is left.
        pullToRefresh()
        assertEquals(listOf("Warm rooms"), titles())

        // Pausing writes the thresholds, and reading with 99 as fallback shows each key was
        // stored: it as -1 for hidden, life as 0 and game unchanged at 50.
        controller.pause()
        val preferences = android.preference.PreferenceManager.getDefaultSharedPreferences(activity)
        assertEquals(listOf(-1, 0, 50), listOf("it", "life", "game").map { preferences.getInt(it, 99) })
    }

    /**
     * Finds a tab's filter list by the explanation text above it rather than by child position in
     * the pager.
     */
    private fun page(index: Int): ListView {
        val pager = view<ViewPager>(R.id.viewpager)
        return (0 until pager.childCount).map { pager.getChildAt(it) }
            .first { (it.findViewById<TextView>(R.id.text)!!.text == activity.getString(
                if (index == 0) R.string.fragment_filter_setting_explain_title else R.string.fragment_filter_setting_explain_url)) }
            .findViewById(android.R.id.list)!!
    }

    @Test
    fun titleFiltersAreAddedToggledAndEdited() {
        feed(IT, item("foo and bar", "http://a.example.com/1", "テクノロジー", 120),
            item("only foo", "http://a.example.com/2", "テクノロジー", 120))
        startApp()
        choose(R.id.menu_rssitem_filter_setting)
        val tabs = view<ViewGroup>(R.id.sliding_tabs)
        assertEquals(listOf("タイトル", "URL"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text })
        val titles = page(0)
        // startApp leaves one default title filter in the list.
        assertEquals(1, titles.adapter.count)

        view<View>(R.id.fab).performClick()
        idle()
        val ok = dialog().getButton(DialogInterface.BUTTON_POSITIVE)
        (dialog().findViewById(R.id.title_edit_text) as EditText).setText("foo bar")
        // With a title but no words the OK button is disabled, yet clicking it still shows the
        // words-empty toast and keeps the dialog open.
        assertFalse(ok.isEnabled)
        ok.performClick()
        assertEquals(activity.getString(R.string.fragment_filter_setting_words_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog().isShowing)
        (dialog().findViewById(R.id.word_edit_text) as EditText).setText("foo\n \n bar ")
        (dialog().findViewById(R.id.and) as RadioButton).isChecked = true
        assertTrue(ok.isEnabled)
        ok.performClick()
        val filter = RSSItemFilterManager.titleFilterList.last()
        assertEquals(listOf("foo", "bar"), filter.ngWordList)
        // In AND mode a title needs every word to be hidden, so on the next load only "foo and
        // bar" would go, as the edit below relies on.
        assertEquals(RSSItemFilterByTitle.WordMatchingType.AND, filter.wordMatchingType)
        assertEquals(2, titles.adapter.count)

        // Edit: one word, so "only foo" goes too; then untick it and nothing is hidden.
        titles.onItemLongClickListener.onItemLongClick(titles, null, 1, 0)
        dialog().listView.performItemClick(null, 0, 0)
        idle()
        assertEquals("foo\nbar", (dialog().findViewById(R.id.word_edit_text) as EditText).text.toString())
        (dialog().findViewById(R.id.word_edit_text) as EditText).setText("foo")
        clickOk()
        assertEquals("「foo」を含む", filter.description)
        activity.onBackPressed()
        settle()
        pullToRefresh()
        assertEquals(listOf<String>(), titles())

        choose(R.id.menu_rssitem_filter_setting)
        // Unticking the checkbox on row 1 disables the filter in place; it is the same object held
        // in filter.
        page(0).adapter.getView(1, null, page(0)).findViewById<CheckBox>(R.id.checkbox)!!.performClick()
        assertFalse(filter.enabled)
        activity.onBackPressed()
        settle()
        pullToRefresh()
        assertEquals(listOf("foo and bar", "only foo"), titles())
    }

    @Test
    fun urlFiltersAreAddedOnTheSecondTabAndDeleted() {
        startApp()
        choose(R.id.menu_rssitem_filter_setting)
        // Tapping the second tab moves the pager to page 1, where the add button then adds a URL
        // filter.
        view<ViewGroup>(R.id.sliding_tabs).getChildAt(1).performClick()
        assertEquals(1, view<ViewPager>(R.id.viewpager).currentItem)
        view<View>(R.id.fab).performClick()
        idle()
        (dialog().findViewById(R.id.url_filter_title_edit_text) as EditText).setText("Ads")
        (dialog().findViewById(R.id.url_edit_text) as EditText).setText("http://ads.example.com/")
        clickOk()
        val urls = page(1)
        assertEquals(listOf("example.com", "Ads"), RSSItemFilterManager.urlFilterList.map { it.title })
        assertEquals(2, urls.adapter.count)

        // Position 0 is the default filter; choice 1 asks to delete it and names it in the
        // confirmation, and OK removes it from both the object and the list.
        urls.onItemLongClickListener.onItemLongClick(urls, null, 0, 0)
        dialog().listView.performItemClick(null, 1, 0)
        idle()
        assertEquals(activity.getString(R.string.fragment_filter_setting_delete_confirm, "example.com"),
            (dialog().findViewById(android.R.id.message) as TextView).text.toString())
        clickOk()
        assertEquals(listOf("Ads"), RSSItemFilterManager.urlFilterList.map { it.title })
        assertEquals(1, urls.adapter.count)
    }
}
