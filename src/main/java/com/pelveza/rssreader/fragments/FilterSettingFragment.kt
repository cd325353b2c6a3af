/*
 * Shows and edits the app's RSS item filters on two pager pages, one for title filters and one for
 * URL filters, each a checkbox list. SamplePagerAdapter builds each page and stores that page's
 * FilterAdapter in this fragment. The add/edit dialogs get this fragment as their target so they
 * can reach those adapters. Every add, edit or delete changes both the shared lists in
 * RSSItemFilterManager and the visible adapter, so the two stay in step. While shown, the fragment
 * puts its own title on the activity toolbar and puts the captured title back when it stops.
 */
package com.pelveza.rssreader.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.pelveza.rssreader.MainActivity
import com.pelveza.rssreader.R
import com.pelveza.rssreader.models.RSSItemFilter
import com.pelveza.rssreader.models.RSSItemFilterByTitle
import com.pelveza.rssreader.models.RSSItemFilterByUrl
import com.pelveza.rssreader.models.RSSItemFilterManager
import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout

class FilterSettingFragment : Fragment() {

    /**
     * Set by SamplePagerAdapter.instantiateItem when a page is built and null before that; callers
     * use ?. so changes to the manager lists still happen when the page's list has not been built
     * yet.
     */
    internal var titleAdapter: FilterAdapter? = null
    internal var urlAdapter: FilterAdapter? = null

    /**
     * Both are captured in onCreate, before onResume replaces the title, so title holds the
     * toolbar text to put back in onStop.
     */
    internal var toolbar: Toolbar? = null
    internal var title: CharSequence? = null

    private var tabLayout: SlidingTabLayout? = null
    private var viewPager: ViewPager? = null

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater!!.inflate(R.layout.fragment_fragment_filter_setting, container, false)
    }

    /**
     * The pager adapter must be set before setViewPager, because the tab strip reads the page
     * count and titles from it.
     */
    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        viewPager = view!!.findViewById<View>(R.id.viewpager) as ViewPager
        viewPager!!.adapter = SamplePagerAdapter(this@FilterSettingFragment)

        tabLayout = view.findViewById<View>(R.id.sliding_tabs) as SlidingTabLayout
        tabLayout!!.setDistributeEvenly(true)
        tabLayout!!.setViewPager(viewPager)

        val fab = view.findViewById<View>(R.id.fab) as FloatingActionButton
        // Page 0 opens the title filter dialog and any other page opens the URL dialog; the target
        // fragment lets the dialog cast back to this class to reach the adapters.
        fab.setOnClickListener {
            val dialog = if (viewPager!!.currentItem == 0) AddTitleFilterDialog() else AddUrlFilterDialog()
            dialog.setTargetFragment(this@FilterSettingFragment, 0)
            dialog.show(fragmentManager, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Assumes the host activity is a MainActivity; the cast throws otherwise.
        toolbar = (activity as MainActivity).toolbar
        title = toolbar?.title
    }

    override fun onStop() {
        super.onStop()

        if (title != null) {
            // The captured title is restored when this screen goes; onResume sets this screen's
            // title each time it shows.
            toolbar?.title = title
        }
    }

    /**
     * Runs on every return to this screen, so the drawer lock and title are set again after
     * another screen may have changed them.
     */
    override fun onResume() {
        super.onResume()

        (activity as MainActivity).lockDrawer()
        toolbar?.title = getString(R.string.fragment_title_filter_setting)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The resource id 0 passed to ArrayAdapter is never used, because getView inflates its own row
     * layout.
     */
    class FilterAdapter(context: Context) : ArrayAdapter<RSSItemFilter>(context, 0) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused as is; only an unrecycled row is inflated.
            val v = convertView ?: (View.inflate(context, R.layout.list_item_list_item, null))
            getItem(position)?.let { item ->
                if (v != null) {
                    with(v) {
                        val checkBox = findViewById<View>(R.id.checkbox) as CheckBox
                        val text1 = findViewById<View>(R.id.text1) as TextView
                        val text2 = findViewById<View>(R.id.text2) as TextView
                        checkBox.isChecked = item.enabled
                        text1.text = item.title
                        text2.text = item.description
                        // The listener is set again on every bind, so a recycled checkbox writes
                        // to the item now shown rather than to the one it showed earlier. The list
                        // holds the manager's own filter objects, so toggling changes the filter
                        // itself.
                        checkBox.setOnClickListener { item.enabled = (it as CheckBox).isChecked }
                    }
                }
            }
            return v
        }
    }

    /**
     * Serves a fixed two pages and also handles long clicks on both page lists, telling them apart
     * by the filter's class rather than by page.
     */
    class SamplePagerAdapter(private val fragment: FilterSettingFragment) : PagerAdapter(), AdapterView.OnItemLongClickListener {

        override fun getCount(): Int {
            return 2
        }

        /**
         * @return {@literal true} if {@code view} is associated with {@code o}.
         */
        override fun isViewFromObject(view: View, o: Any): Boolean {
            // instantiateItem returns the page's root view as its key object, so identity is
            // enough here.
            return o === view
        }

        /**
         * Create the page for the given `position`.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without attaching, then added by hand, so the container owns the view that
            // destroyItem later removes.
            val rootview = fragment.activity.layoutInflater.inflate(R.layout.view_text_list_view, container, false)
            val listView = rootview.findViewById<View>(android.R.id.list) as ListView
            container.addView(rootview)

            val text = rootview.findViewById<View>(R.id.text) as TextView
            when (position) {
                0 -> {
                    // A fresh adapter is made each time the page is rebuilt and is filled from the
                    // manager's current list, replacing the fragment's earlier reference.
                    fragment.titleAdapter = FilterAdapter(fragment.context)
                    fragment.titleAdapter?.addAll(RSSItemFilterManager.titleFilterList)
                    listView.adapter = fragment.titleAdapter
                    text.setText(R.string.fragment_filter_setting_explain_title)
                }
                1 -> {
                    fragment.urlAdapter = FilterAdapter(fragment.context)
                    fragment.urlAdapter?.addAll(RSSItemFilterManager.urlFilterList)
                    listView.adapter = fragment.urlAdapter
                    text.setText(R.string.fragment_filter_setting_explain_url)
                }
                else -> throw UnsupportedOperationException()
            }

            listView.isLongClickable = true
            // One listener instance serves both pages' lists.
            listView.onItemLongClickListener = this
            Log.i(logTag, "instantiateItem() [" + position + "]")
            return rootview
        }

        /**
         * Opens a two-choice menu for the pressed filter; the index of "which" follows the order
         * of the array, so 0 is edit and 1 is delete.
         */
        override fun onItemLongClick(adapter: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
            if (adapter != null) {
                val item = adapter.adapter.getItem(position)
                if (item is RSSItemFilter) {
                    val builder = AlertDialog.Builder(fragment.context)
                    builder.setItems(arrayOf<CharSequence>(fragment.getString(R.string.edit), fragment.getString(R.string.delete))) { dialog, which ->
                        when (which) {
                            0 -> {
                                // The subtype of the pressed filter picks the dialog, which then
                                // edits that same object in place.
                                val dialog: DialogFragment = when (item) {
                                    is RSSItemFilterByTitle -> AddTitleFilterDialog(item)
                                    is RSSItemFilterByUrl -> AddUrlFilterDialog(item)
                                    else -> throw UnsupportedOperationException()
                                }
                                dialog.setTargetFragment(fragment, 0)
                                dialog.show(fragment.fragmentManager, null)
                            }
                            1 -> {
                                val builder = AlertDialog.Builder(fragment.context)
                                builder.setTitle(R.string.fragment_filter_setting_delete_title)
                                builder.setMessage(fragment.getString(R.string.fragment_filter_setting_delete_confirm, item.title))
                                // Removal happens only after the confirm button, and both from the
                                // adapter, for the screen, and from the manager list.
                                builder.setPositiveButton(R.string.delete) { dialog, which ->
                                    if (item is RSSItemFilterByTitle) {
                                        fragment.titleAdapter?.remove(item)
                                        RSSItemFilterManager.titleFilterList.remove(item)
                                    } else if (item is RSSItemFilterByUrl) {
                                        fragment.urlAdapter?.remove(item)
                                        RSSItemFilterManager.urlFilterList.remove(item)
                                    }
                                }
                                builder.setNegativeButton(android.R.string.cancel, null)
                                builder.create().show()
                            }
                            else -> throw UnsupportedOperationException()
                        }
                    }
                    builder.setNegativeButton(android.R.string.cancel, null)
                    builder.create().show()

                }
            }
            // Returning true consumes the long press, even when the adapter is null or the item is
            // not an RSSItemFilter.
            return true
        }

        /**
         * Destroy the item from the `ViewPager`. In our case this is simply removing the
         * [View].
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Only the view is removed; the fragment keeps its adapter reference until the page is
            // built again.
            container.removeView(`object` as View)
            Log.i(logTag, "destroyItem() [" + position + "]")
        }

        /**
         * Return the title of the item at `position`. This is important
         * as what this method returns is what is displayed in the [SlidingTabLayout].
         */
        override fun getPageTitle(position: Int): CharSequence? {
            // Labels must cover exactly the positions that getCount reports, which is 0 and 1.
            return when (position) {
                0 -> "タイトル"
                1 -> "URL"
                else -> throw UnsupportedOperationException()
            }
        }
    }

    /**
     * A null filter means add mode; a non-null filter means edit mode, and saving then mutates
     * that object in place.
     */
    class AddTitleFilterDialog(var filter: RSSItemFilterByTitle? = null) : DialogFragment(), TextWatcher {
        var titleEditText: EditText? = null
        var wordsEditText: EditText? = null

        var positiveButton: Button? = null

        /**
         * Returning null leaves all content to the AlertDialog built in onCreateDialog.
         */
        override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return null
        }

        override fun afterTextChanged(s: Editable?) {
            // Enables OK only when both fields hold non-whitespace text. positiveButton is still
            // null while onCreateDialog prefills the fields, so those early calls change nothing.
            positiveButton?.isEnabled = !wordsEditText?.text.toString().isBlank() && !titleEditText?.text.toString().isBlank()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(context)
            val view = View.inflate(context, R.layout.dialog_filter_setting_title, null)
            titleEditText = (view.findViewById<View>(R.id.title_edit_text)) as EditText
            wordsEditText = (view.findViewById<View>(R.id.word_edit_text)) as EditText
            titleEditText?.addTextChangedListener(this)
            wordsEditText?.addTextChangedListener(this)
            val radioAnd = (view.findViewById<View>(R.id.and)) as RadioButton
            val radioOr = (view.findViewById<View>(R.id.or)) as RadioButton
            if (filter != null) {
                builder.setTitle(R.string.fragment_filter_setting_edit_title)
                titleEditText?.setText(filter?.title)
                // Puts one word on each line, for example ["spam", "ad"] becomes "spam\nad", which
                // is the form the save step splits again.
                wordsEditText?.setText(filter?.ngWordList?.reduce { s1, s2 -> s1 + "\n" + s2 })
                when (filter?.wordMatchingType) {
                    RSSItemFilterByTitle.WordMatchingType.AND -> radioAnd.isChecked = true
                    RSSItemFilterByTitle.WordMatchingType.OR -> radioOr.isChecked = true
                    else -> throw UnsupportedOperationException()
                }
            } else {
                builder.setTitle(R.string.fragment_filter_setting_add_title)
            }
            builder.setView(view)
            // A null listener here and the button's own listener set in the show listener replace
            // the AlertDialog handler that would close the dialog, so the dialog stays open when
            // validation fails.
            builder.setPositiveButton(android.R.string.ok, null)
            builder.setNegativeButton(android.R.string.cancel, null)
            val d = builder.create()
            // Back and outside touches do not close the dialog; only OK (when valid) or Cancel
            // does.
            isCancelable = false
            d.setOnShowListener {
                positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE)
                // Add mode starts with OK disabled; edit mode leaves it on because the fields are
                // already filled.
                if (filter == null) {
                    positiveButton?.isEnabled = false
                }
                d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    val title = titleEditText?.text.toString()
                    val words = wordsEditText?.text.toString()
                    if (title.isBlank() || words.isBlank()) {
                        Toast.makeText(context, R.string.fragment_filter_setting_words_empty, Toast.LENGTH_SHORT).show()
                    } else {
                        // One word per line, trimmed, blank lines dropped: "  spam \n\n ad " gives
                        // ["spam", "ad"].
                        val wordList = words.split("\n").map { it.trim() }.filter { it.isNotBlank() }
                        if (wordList.size == 0) {
                            Toast.makeText(context, R.string.fragment_filter_setting_words_empty, Toast.LENGTH_SHORT).show()
                        } else {
                            if (filter == null) {
                                // New filters start enabled and are added both to the manager list
                                // and to the page's adapter.
                                val filter = RSSItemFilterByTitle(title, true, if (radioAnd.isChecked) RSSItemFilterByTitle.WordMatchingType.AND else RSSItemFilterByTitle.WordMatchingType.OR, wordList)
                                RSSItemFilterManager.titleFilterList.add(filter)
                                (targetFragment as FilterSettingFragment).titleAdapter?.add(filter)
                            } else {
                                // Mutating the shared object is enough for the manager list;
                                // notifyDataSetChanged only redraws the rows.
                                filter?.title = titleEditText?.text.toString()
                                filter?.ngWordList = wordList
                                filter?.wordMatchingType = if (radioAnd.isChecked) RSSItemFilterByTitle.WordMatchingType.AND else RSSItemFilterByTitle.WordMatchingType.OR
                                // Called after the fields change, before the rows that show the
                                // description are redrawn.
                                filter?.updateDescription()
                                (targetFragment as FilterSettingFragment).titleAdapter?.notifyDataSetChanged()
                            }
                            d.dismiss()
                        }
                    }
                }
            }
            // Returning false leaves every key to the dialog's default handling.
            d.setOnKeyListener { _, _, _ -> false }
            return d
        }
    }

    /**
     * Same add/edit flow as AddTitleFilterDialog, with one URL field instead of a word list; the
     * URL is saved untrimmed.
     */
    class AddUrlFilterDialog(var filter: RSSItemFilterByUrl? = null) : DialogFragment(), TextWatcher {
        var titleEditText: EditText? = null
        var urlEditText: EditText? = null

        var positiveButton: Button? = null

        override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return null
        }

        override fun afterTextChanged(s: Editable?) {
            positiveButton?.isEnabled = !urlEditText?.text.toString().isBlank() && !titleEditText?.text.toString().isBlank()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val builder = AlertDialog.Builder(context)
            val view = View.inflate(context, R.layout.dialog_filter_setting_url, null)
            titleEditText = (view.findViewById<View>(R.id.url_filter_title_edit_text)) as EditText
            urlEditText = (view.findViewById<View>(R.id.url_edit_text)) as EditText
            titleEditText?.addTextChangedListener(this)
            urlEditText?.addTextChangedListener(this)
            builder.setView(view)
            if (filter == null) {
                builder.setTitle(R.string.fragment_filter_setting_add_url)
            } else {
                builder.setTitle(R.string.fragment_filter_setting_edit_url)
                titleEditText?.setText(filter?.title)
                urlEditText?.setText(filter?.url)
            }
            builder.setPositiveButton(android.R.string.ok, null)
            builder.setNegativeButton(android.R.string.cancel, null)
            val d = builder.create()
            isCancelable = false
            // positiveButton is only available once the dialog is shown, so the button wiring
            // waits for this callback.
            d.setOnShowListener {
                positiveButton = d.getButton(DialogInterface.BUTTON_POSITIVE)
                if (filter == null) {
                    positiveButton?.isEnabled = false
                }
                d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                    val title = titleEditText?.text.toString()
                    val url = urlEditText?.text.toString()
                    // Both fields must hold non-whitespace text; otherwise a toast is shown and
                    // the dialog stays open.
                    if (title.isBlank() || url.isBlank()) {
                        Toast.makeText(context, R.string.fragment_filter_setting_words_empty, Toast.LENGTH_SHORT).show()
                    } else {
                        if (filter == null) {
                            // New URL filters also start enabled.
                            val filter = RSSItemFilterByUrl(title, true, url)
                            RSSItemFilterManager.urlFilterList.add(filter)
                            (targetFragment as FilterSettingFragment).urlAdapter?.add(filter)
                        } else {
                            filter?.title = title
                            filter?.url = url
                            filter?.updateDescription()
                            (targetFragment as FilterSettingFragment).urlAdapter?.notifyDataSetChanged()
                        }
                        d.dismiss()
                    }
                }
            }
            d.setOnKeyListener { _, _, _ -> false }
            return d
        }
    }

    companion object {

        /**
         * Read-only view of logTag.
         */
        val tag: String
            get() = logTag

        /**
         * Used as the log tag by the pager adapter's instantiateItem and destroyItem messages.
         */
        internal var logTag = "SlidingTabsBasicFragment"
    }
}
