/*
 * Shows a list of feed items gathered from several configured feeds, and lets the user open,
 * share, hide or mark them read, or build a URL filter from a chosen item. onActivityCreated
 * starts RSSItemLoader2, which fetches and parses each URL in the background, keeps items above
 * each feed's bookmark threshold and drops repeated URLs. onLoadFinished stores that result in
 * items and fills RSSItemAdapter through RSSItemFilterManager and, unless showAlreadyRead is set,
 * AlreadyReadUrlManager. The read set is shared state: item clicks and the mark-all button add URL
 * hash codes to it, the adapter colours titles from it, and onPause saves it together with the
 * showAlreadyRead flag. AddUrlFilterDialog offers title and URL-prefix candidates and adds the
 * chosen pair to RSSItemFilterManager.urlFilterList.
 */
package com.pelveza.rssreader.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.LoaderManager
import android.support.v4.content.AsyncTaskLoader
import android.support.v4.content.Loader
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import com.pelveza.rssreader.R
import com.pelveza.rssreader.models.AlreadyReadUrlManager
import com.pelveza.rssreader.models.HatenaCategorySettingManager
import com.pelveza.rssreader.models.RSSItem
import com.pelveza.rssreader.models.RSSItemFilterByUrl
import com.pelveza.rssreader.models.RSSItemFilterManager
import com.pelveza.rssreader.models.RSSFeedParserKt.parseFeed
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.net.URL
import java.util.HashSet

/**
 * The fragment is its own loader callback. Loader id 0 is used both by onActivityCreated and by
 * the pull-to-refresh handler, so both act on the same loader.
 */
class RSSItemListFragment : Fragment(), LoaderManager.LoaderCallbacks<List<RSSItem>> {

    private var listView: ListView? = null
    private var emptyView: TextView? = null
    /**
     * Created in onCreateView. Every list rebuild clears it and re-adds a filtered view of items.
     */
    private var adapter: RSSItemAdapter? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * When true, the list also shows items already read. It is read from preferences in onResume,
     * written back in onPause under displayAlreadyReadKey, and toggled by the options menu.
     */
    private var showAlreadyRead: Boolean = false
    /**
     * Last full loader result, kept unfiltered so toggling showAlreadyRead can rebuild the list
     * without fetching again.
     */
    private var items: List<RSSItem> = listOf()
    private val displayAlreadyReadKey = "PREF_KEY_DISPLAY_ALREADY_READ_ITEM"

    init {
        // Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
        // fragment.
        setHasOptionsMenu(true)
    }

    companion object {
        val TAG = "RSSItemListFragment"
        val tag: String
            get() = TAG

        fun newInstance(): RSSItemListFragment {
            return RSSItemListFragment()
        }
    }

    // Start to Load data with Loader
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<RSSItem>> {
        Log.i(TAG, "onCreateLoader()")
        val urls = mutableListOf<String>()
        val thresholds = mutableListOf<Int>()
        HatenaCategorySettingManager.INSTANCE.getHatenaCategoryList()!!.forEach {
            urls.add(it.url)
            thresholds.add(it.bookmarkCountThreshhold)
        }
        return RSSItemLoader2(context, urls, thresholds)
    }

    override fun onLoaderReset(loader: Loader<List<RSSItem>>?) {
        Log.i(TAG, "onLoaderReset")
    }

    // onLoadFinished
    override fun onLoadFinished(loader: Loader<List<RSSItem>>?, data: List<RSSItem>?) {
        Log.i(TAG, "onLoadFinished : data = ${data?.size?.toString() ?: "null"}")
        // A null result leaves the current list and items untouched. Only a non-null result
        // replaces them.
        if (data != null) {
            adapter?.clear()
            items = data
            // The filter manager is applied first. When read items are hidden, the read set then
            // removes URLs already read.
            if (showAlreadyRead) {
                adapter?.addAll(RSSItemFilterManager.getFilteredList(items))
            } else {
                adapter?.addAll(AlreadyReadUrlManager.getUnreadList(RSSItemFilterManager.getFilteredList(items)))
            }
        }
        // Chooses what the empty view will say. An empty result means nothing was fetched, while a
        // non-empty result that leaves the adapter empty means filters or the read set removed
        // every item. A null result also takes the second branch, since null == 0 is false.
        if (data?.size == 0) {
            emptyView?.setText(getString(R.string.message_empty_rssitemlist))
        } else {
            emptyView?.setText(getString(R.string.message_filtered_rssitemlist))
        }
        // Stops the spinner started in onCreateView or by a pull-to-refresh.
        swipeRefresh?.isRefreshing = false
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater?.inflate(R.menu.menu_main, menu)
        // Sets the check mark from the current flag so the menu matches the list.
        menu?.findItem(R.id.showallrssitem)?.isChecked = showAlreadyRead
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.showallrssitem) {
            if (item != null) {
                // Checkable menu items do not toggle themselves, so the new state is computed and
                // written here.
                val checked = !item.isChecked
                item.isChecked = checked
                showAlreadyRead = checked
                // Rebuilds from the cached items with the same two filters as onLoadFinished. The
                // mark-all label is swapped between the two string resources to match the mode.
                adapter?.clear()
                if (showAlreadyRead) {
                    adapter?.addAll(RSSItemFilterManager.getFilteredList(items))
                    markAllButton?.setText(R.string.mark_all_unread)
                } else {
                    adapter?.addAll(AlreadyReadUrlManager.getUnreadList(RSSItemFilterManager.getFilteredList(items)))
                    markAllButton?.setText(R.string.mark_all_read)
                }
            }
            // Returns true to consume the event. Other menu items go to the superclass.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        Log.i(TAG, "onStart()")
        super.onStart()
    }

    override fun onStop() {
        Log.i(TAG, "onStop()")
        super.onStop()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.i(TAG, "onActivityCreated()")
        super.onActivityCreated(savedInstanceState)
        emptyView?.setText(getString(R.string.message_loading_rssitemlist))
        // forceLoad starts a new background fetch on the loader returned by initLoader, even if
        // that loader already holds a result.
        loaderManager.initLoader(0, null, this).forceLoad()
    }

    /**
     * The flag is reread from preferences on every resume, so later onLoadFinished calls filter by
     * the saved setting. Rows already in the adapter are not rebuilt here.
     */
    override fun onResume() {
        Log.i(TAG, "onResume()")
        super.onResume()

        // 既読を含む表示フラグ
        showAlreadyRead = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(displayAlreadyReadKey, false)
    }

    /**
     * Saves both the flag and the read set (through AlreadyReadUrlManager.save) each time the
     * fragment pauses. This pairs with onResume, which reads the flag back.
     */
    override fun onPause() {
        Log.i(TAG, "onPause()")
        super.onPause()

        // 既読を含む表示フラグ 保存
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(displayAlreadyReadKey, showAlreadyRead).apply()

        // URL既読履歴に保存
        AlreadyReadUrlManager.save(context)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.i(TAG, "onCreateView()")

        // With no inflater no view is returned, so the view fields stay null and the later safe
        // calls on them do nothing.
        val v = inflater?.inflate(R.layout.fragment_rssitem_list, container, false) ?: return null

        // PullToRefresh
        swipeRefresh = v.findViewById<View>(R.id.container) as SwipeRefreshLayout
        // destroyLoader before initLoader makes initLoader build a fresh RSSItemLoader2 through
        // onCreateLoader, so changed category settings are picked up. forceLoad then starts the
        // fetch.
        swipeRefresh?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                emptyView?.setText(getString(R.string.message_loading_rssitemlist))
                loaderManager.destroyLoader(0)
                loaderManager.initLoader(0, null, this@RSSItemListFragment).forceLoad()
            }
        })

        // 展開中のLoadingアイコン表示
        swipeRefresh?.postDelayed({ swipeRefresh?.isRefreshing = true }, 1)

        // ListView 設定
        adapter = RSSItemAdapter(activity)
        listView = v.findViewById<View>(android.R.id.list) as ListView
        emptyView = v.findViewById<View>(android.R.id.empty) as TextView
        // The mark-all button keeps the layout's visibility until the scroll listener runs. After
        // that it is shown only when the last row is fully in view.
        markAllButton = v.findViewById<View>(R.id.mark_all_button) as Button
        // The list shows emptyView whenever the adapter has no rows, which is why onLoadFinished
        // and refresh set its text.
        listView?.emptyView = emptyView
        listView?.adapter = adapter
        listView?.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                // With an empty adapter the button's visibility is left as it is. The mark-all
                // handler hides the button itself when it empties the adapter.
                if (adapter?.count != 0) {
                    var isLast = false
                    // Rows in the adapter but no child views laid out yet counts as being at the
                    // end.
                    if (view?.childCount == 0) {
                        isLast = true
                    } else if (view?.lastVisiblePosition == totalItemCount - 1) {
                        // 今表示している内容の一番下に行き着いた
                        // 最終行の下辺がリストの下辺-パディング以内かで判定
                        val maxLastBottom = view!!.bottom - view.paddingBottom
                        // Example: a list whose bottom is 800 with bottom padding 16 gives
                        // maxLastBottom 784. The last row counts as fully visible only if its
                        // bottom is 784 or less.
                        val lastBottom = view.getChildAt(view.childCount - 1).bottom
                        isLast = lastBottom <= maxLastBottom
                    }
                    if (isLast) {
                        markAllButton?.visibility = View.VISIBLE
                    } else {
                        markAllButton?.visibility = View.GONE
                    }
                }
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
            }

        })
        listView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Opens the article in RSSItemViewFragment over this hidden fragment.
                // addToBackStack lets Back undo both the hide and the add.
                var item = parent!!.getItemAtPosition(position) as RSSItem
                val ft = fragmentManager.beginTransaction()
                val fragment = RSSItemViewFragment.newInstance(item.url, item.title)
                // RSSItemViewFragmentからこのFragmentを戻れるようにする
                fragment.setTargetFragment(this@RSSItemListFragment, 0)
                ft.hide(this@RSSItemListFragment)
                ft.add(R.id.fragment_container, fragment, RSSItemViewFragment.tag)
                ft.addToBackStack(null)
                ft.commit()

                Thread {
                    try {
                        Thread.sleep(10)
                    } catch (e: InterruptedException) {
                    }
                    // 画面遷移後に既読に変更
                    activity.runOnUiThread {
                        // The read set stores String.hashCode values rather than URLs, so two URLs
                        // with equal hash codes share read state. notifyDataSetChanged recolours
                        // the row.
                        AlreadyReadUrlManager.urlList.add(item.url.hashCode())
                        adapter?.notifyDataSetChanged()
                    }
                }.start()

            }
        })
        listView?.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                // Takes the adapter's item at the pressed position. The dialog's entries map by
                // index to the two labels: 0 sends the URL as plain text with ACTION_SEND, 1 opens
                // AddUrlFilterDialog, and any other index throws.
                var item = adapter?.getItem(position) as RSSItem
                AlertDialog.Builder(context)
                        .setTitle(item.title)
                        .setItems(arrayOf(getString(R.string.menu_share_page), getString(R.string.menu_hide_page))) { dialog, which ->
                            when (which) {
                                0 -> {
                                    val intent = Intent(Intent.ACTION_SEND)
                                    intent.type = "text/plain"
                                    intent.putExtra(Intent.EXTRA_TEXT, item.url)
                                    startActivity(intent)
                                }
                                1 -> AddUrlFilterDialog(item)
                                        .show(fragmentManager, null)
                                else -> throw UnsupportedOperationException()
                            }
                        }
                        .setNegativeButton(android.R.string.cancel, null)
                        .create()
                        .show()
                // Returning true consumes the long press, so no item click follows.
                return true
            }
        })

        // 一括既読ボタン
        markAllButton?.setOnClickListener({ view ->
            for (i in 0..(adapter?.count ?: 0) - 1) {
                // Marks only the rows currently in the adapter; items removed by filters or the
                // read set are not added. The range 0..count-1 is empty when count is 0.
                adapter?.getItem(i)?.url?.hashCode()?.let { AlreadyReadUrlManager.urlList.add(it) }
            }
            // With read items hidden, every shown row is now read, so the adapter is emptied and
            // the button hidden. With read items shown, rows stay and only recolour.
            if (!showAlreadyRead) {
                adapter?.clear()
                markAllButton?.visibility = View.GONE
            }
            adapter?.notifyDataSetChanged()
        })

        return v

    }

    /**
     * Binds each row from its RSSItem, reusing convertView when the list offers one. Every field
     * is set on each call, because a reused row still holds the previous item's text and colours.
     */
    class RSSItemAdapter(context: Context) : ArrayAdapter<RSSItem>(context, 0) {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView
            if (view == null) {
                view = View.inflate(context, R.layout.fragment_rssitem_list_item, null)
            }

            // A null item leaves the row as inflated or recycled.
            val item = getItem(position)
            item?.let { item ->
                if (view != null) {
                    var tv = view?.findViewById<View>(R.id.title) as TextView
                    tv.text = item.title

                    // タイトル色設定
                    if (AlreadyReadUrlManager.urlList.contains(item.url.hashCode())) {
                        (view?.findViewById<View>(R.id.title) as TextView).setTextColor(context.resources.getColor(R.color.text_alreadyread))
                    } else {
                        (view?.findViewById<View>(R.id.title) as TextView).setTextColor(context.resources.getColor(R.color.text_unread))
                    }
                    tv = view?.findViewById<View>(R.id.bookmarkcount) as TextView
                    tv.text = "★${item.bookmarkcount}"

                    // Only the first category is shown. Its colour comes from matching the label
                    // exactly against the category strings in order. A label starting with the
                    // video string gets the video colour, and any other label gets the categoryall
                    // colour.
                    if (item.categoryList.any()) {
                        tv = view?.findViewById<View>(R.id.category) as TextView
                        val category = item.categoryList[0]
                        tv.text = category

                        val color = when (category) {
                            context.getString(R.string.hatena_category_all) -> context.resources.getColor(R.color.categoryall)
                            context.getString(R.string.hatena_category_political) -> context.resources.getColor(R.color.categorypolitical)
                            context.getString(R.string.hatena_category_economics) -> context.resources.getColor(R.color.categoryeconomics)
                            context.getString(R.string.hatena_category_entertainment) -> context.resources.getColor(R.color.categoryentertainment)
                            context.getString(R.string.hatena_category_life) -> context.resources.getColor(R.color.categorylife)
                            context.getString(R.string.hatena_category_foreign) -> context.resources.getColor(R.color.categoryforeign)
                            context.getString(R.string.hatena_category_it) -> context.resources.getColor(R.color.categoryit)
                            context.getString(R.string.hatena_category_knowledge) -> context.resources.getColor(R.color.categoryknowledge)
                            else -> if (category.startsWith(context.getString(R.string.hatena_category_video))) {
                                //細かく分かれてるので、headerの文字列固定で比較する
                                context.resources.getColor(R.color.categoryvideo)
                            } else {
                                context.resources.getColor(R.color.categoryall)
                            }
                        }
                        tv.setBackgroundColor(color)
                    } else {
                        // A recycled row may still show another item's badge.
                        tv = view?.findViewById<View>(R.id.category) as TextView
                        tv.text = ""
                        tv.background = null
                    }

                    tv = view?.findViewById<View>(R.id.description) as TextView
                    tv.text = item.description

                }
            }
            // view is non-null here, since it is either convertView or was just inflated.
            return view!!
        }
    }

    /**
     * Title candidates are written into urlField and URL-prefix candidates into titleField. The OK
     * handler passes urlField as the first RSSItemFilterByUrl argument and titleField as the
     * third.
     */
    class AddUrlFilterDialog() : DialogFragment(), TextWatcher {
        // The item is kept in the arguments, so the framework can recreate the dialog (after a
        // rotation, say) through the no-argument constructor.
        constructor(targetItem: RSSItem) : this() {
            arguments = Bundle().apply { putSerializable("targetItem", targetItem) }
        }
        /**
         * Read from the arguments on every access. It throws if the dialog was built without the
         * item argument.
         */
        private val targetItem: RSSItem get() = arguments.getSerializable("targetItem") as RSSItem
        var urlField: EditText? = null
        var titleField: EditText? = null
        /**
         * Set in the show listener, so it stays null until the dialog is shown. afterTextChanged
         * calls triggered by the setText calls in onCreateDialog therefore do nothing.
         */
        var positiveButton: Button? = null

        override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // Returning null leaves the whole UI to the AlertDialog built in onCreateDialog.
            return null
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
            val builder = AlertDialog.Builder(context)
            val view = View.inflate(context, R.layout.view_filter_dialog, null)
            urlField = view.findViewById<View>(R.id.filter_url_field) as EditText
            titleField = view.findViewById<View>(R.id.filter_title_field) as EditText
            // テキスト入力チェックリスナー設定
            urlField?.addTextChangedListener(this)
            titleField?.addTextChangedListener(this)

            builder.setView(view)
            builder.setTitle(R.string.url_filter_title)

            //
            // タイトルホワイトリスト、URLの固定パーツ
            //
            val radioTitle0 = view.findViewById<View>(R.id.filter_candidate_title_0) as RadioButton
            val titleCandidate = targetItem.title
            radioTitle0.text = titleCandidate
            radioTitle0.setOnClickListener {
                urlField?.setText(radioTitle0.text)
            }

            val radioTitle1 = view.findViewById<View>(R.id.filter_candidate_title_1) as RadioButton
            val urlTitleDelimiter = charArrayOf('｜', '|', '-', '―', ':', '：', '\u3000', '«')
            // indexOfAny finds the first delimiter, and the candidate is the text from there on,
            // with delimiters and then whitespace trimmed. Example: "Some headline | Example Blog"
            // has '|' at 14, drop gives "| Example Blog", and the two trims give "Example Blog".
            val delimiterIndex = titleCandidate.indexOfAny(urlTitleDelimiter)

            // Requires text before the delimiter. A title starting with a delimiter, or with none,
            // gets only the full-title choice.
            if (delimiterIndex > 0) {
                // タイトルから文字を削除してタイトルホワイトリスト
                // ホワイトリストが作成できた場合、選択肢を有効化する
                radioTitle1.text = titleCandidate.drop(delimiterIndex).trim(*urlTitleDelimiter).trim()
                radioTitle1.isChecked = true
                radioTitle1.setOnClickListener {
                    urlField?.setText(radioTitle1.text)
                }

                // URLディフォルト値は、タイトルホワイトリスト（作成できた場合)
                urlField?.setText(radioTitle1.text)
            } else {
                // ホワイトリストを作成できない場合、選択肢を削除する
                radioTitle1.visibility = View.GONE
                radioTitle0.isChecked = true
                urlField?.setText(radioTitle0.text)
            }

            // サーバスラッシュ、パスのスラッシュの位置を記録しておく
            val serverStartSlash = targetItem.url.indexOf("//") + 2
            val serverEndSlash = targetItem.url.indexOf("/", serverStartSlash)
            val path1stSlash = if (serverEndSlash > 0) targetItem.url.indexOf("/", serverEndSlash + 1) else -1
            val path2ndSlash = if (path1stSlash > 0) targetItem.url.indexOf("/", path1stSlash + 1) else -1
            val path3rdSlash = if (path2ndSlash > 0) targetItem.url.indexOf("/", path2ndSlash + 1) else -1

            val radioUrl0 = view.findViewById<View>(R.id.filter_candidate_url_0) as RadioButton
            val radioUrl1 = view.findViewById<View>(R.id.filter_candidate_url_1) as RadioButton
            radioUrl0.text = if (serverEndSlash > 0) {
                targetItem.url.substring(0, serverEndSlash)
            } else {
                targetItem.url
            }
            radioUrl0.setOnClickListener {
                if (radioUrl0.isChecked) {
                    titleField?.setText(radioUrl0.text)
                }
            }

            // Each test is false when the deeper slash was not found (-1), so unused radio buttons
            // keep their layout visibility.
            if (path1stSlash > serverEndSlash) {
                radioUrl1.text = targetItem.url.substring(0, path1stSlash)
                radioUrl1.visibility = View.VISIBLE
                radioUrl1.setOnClickListener {
                    if (radioUrl1.isChecked) {
                        titleField?.setText(radioUrl1.text)
                    }
                }
            }
            if (path2ndSlash > path1stSlash) {
                val radioUrl2 = view.findViewById<View>(R.id.filter_candidate_url_2) as RadioButton
                radioUrl2.text = targetItem.url.substring(0, path2ndSlash)
                radioUrl2.visibility = View.VISIBLE
                radioUrl2.setOnClickListener {
                    if (radioUrl2.isChecked) {
                        titleField?.setText(radioUrl2.text)
                    }
                }
            }
            if (path3rdSlash > path2ndSlash) {
                val radioUrl3 = view.findViewById<View>(R.id.filter_candidate_url_3) as RadioButton
                radioUrl3.text = targetItem.url.substring(0, path3rdSlash)
                radioUrl3.visibility = View.VISIBLE
                radioUrl3.setOnClickListener {
                    if (radioUrl3.isChecked) {
                        titleField?.setText(radioUrl3.text)
                    }
                }
            }
            // URL固定パーツの候補が作成できた場合は一番短い固定部分を、できなかった場合はURL全体をディフォルトでセット
            if (serverEndSlash > 0) {
                titleField?.setText(targetItem.url.substring(0, serverEndSlash))
                radioUrl0.isChecked = true
            } else {
                titleField?.setText(targetItem.url)
            }

            // OK gets a null listener here and is replaced in the show listener. Clicking it with
            // an empty field then shows a toast instead of closing the dialog.
            builder.setPositiveButton(android.R.string.ok, null)
            builder.setNegativeButton(android.R.string.cancel, null)
            val dialog = builder.create()
            dialog.setOnShowListener {
                positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                    val url = urlField?.text.toString()
                    val title = titleField?.text.toString()
                    if (url.isEmpty() || title.isEmpty()) {
                        Toast.makeText(context, R.string.url_filter_warning_all_field_must_not_be_empty, Toast.LENGTH_SHORT).show()
                    } else {
                        // フィルタ追加処理
                        var filter = RSSItemFilterByUrl(url, true, title)
                        // Adds straight to the shared filter list. The open list is not refiltered
                        // here, so the filter takes effect on the next rebuild.
                        RSSItemFilterManager.urlFilterList.add(filter)
                        dialog.dismiss()

                        Toast.makeText(context, "新しいフィルターを作成しました。今後この URL に一致するサイトの記事は表示されません。", Toast.LENGTH_LONG).show()
                    }
                }

            }
            // 入力イベントハンドラ
            dialog.setOnKeyListener { dialog, keyCode, event -> false }
            return dialog

        }

        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

        /**
         * Enables OK only when both fields hold text. It runs for edits in either field, since
         * both register this watcher.
         */
        override fun afterTextChanged(editable: Editable?) {
            // まだ編集中の場合
            if (titleField?.text.toString().isEmpty() || urlField?.text.toString().isEmpty()) {
                positiveButton?.isEnabled = false
            } else {
                positiveButton?.isEnabled = true
            }
        }
    }

    private var markAllButton: Button? = null

    /**
     * Fetches each URL in urlList in order, using bookmarkCountThresholdList at the same index.
     * The last result is cached in result so a restarted loader can redeliver it without fetching.
     */
    class RSSItemLoader2(context: Context, private var urlList: List<String>, var bookmarkCountThresholdList: List<Int>) : AsyncTaskLoader<List<RSSItem>>(context) {
        private var result: List<RSSItem>? = null
        override fun loadInBackground(): List<RSSItem>? {
            Log.i(TAG, "loadInBackground() : Start")
            // Starts as an empty list. A feed failing with IOException or XmlPullParserException
            // is logged and skipped, so the other feeds' items are still returned.
            var r: List<RSSItem>? = listOf()
            val videoCategorySetting = HatenaCategorySettingManager.INSTANCE.get("video")
            urlList.forEachIndexed { index, url ->
                try {
                    val inputStream = URL(url).openStream()
                    val result = inputStream.use { parseFeed(it, "UTF-8") }
                    // For the feed whose URL equals the video setting's URL, each item's first
                    // category becomes the setting's title followed by the original in full-width
                    // parentheses. With no setting, the branch value is null and no URL matches.
                    when (url) {
                        videoCategorySetting?.url -> result.forEach {
                            it.categoryList[0] = if (videoCategorySetting == null) {
                                it.categoryList[0]
                            } else {
                                videoCategorySetting.categoryTitle + "（" + it.categoryList[0] + "）"
                            }
                        }
                    }

                    // ブックマーク数がしきい値を超えた記事だけを追加（しきい値が負なら追加しない）
                    r = r?.plus(result.filter {
                        // Example: threshold 10 keeps an item with 11 bookmarks and drops one with
                        // exactly 10.
                        if (bookmarkCountThresholdList[index] >= 0) it.bookmarkcount > bookmarkCountThresholdList[index] else false
                    })
                } catch (e: IOException) {
                    Log.e(TAG, e.toString())
                } catch (e: XmlPullParserException) {
                    Log.e(TAG, e.toString())
                }
            }
            r = r?.let { list ->
                // URLで重複排除
                val seenUrls = HashSet<String>()
                // HashSet.add returns false for a URL already seen, so only the first item with
                // each URL survives, in fetch order.
                list.filter { seenUrls.add(it.url) }
            }

            Log.i(TAG, "loadInBackground() : End")
            return r
        }

        /**
         * Always caches the data, but hands it on only while started. A stopped loader keeps the
         * data for onStartLoading.
         */
        override fun deliverResult(data: List<RSSItem>?) {
            Log.i(TAG, "deliverResult()")
            result = data
            if (isStarted) {
                super.deliverResult(data)
            }
        }

        /**
         * Redelivers a cached result at once, then fetches again if content changed or nothing is
         * cached yet.
         */
        override fun onStartLoading() {
            Log.i(TAG, "onStartLoading() : Start")
            if (result != null) {
                Log.i(TAG, "onStartLoading() : deliverResult")
                deliverResult(result)
            }
            if (takeContentChanged() || result == null) {
                Log.i(TAG, "onStartLoading() : forceLoad")
                forceLoad()
            }
        }

        override fun onStopLoading() {
            Log.i(TAG, "onStopLoading()")
            // Stopping cancels any running fetch.
            cancelLoad()
        }

        /**
         * Clears the cache, so the next start fetches again.
         */
        override fun onReset() {
            Log.i(TAG, "onReset()")
            super.onReset()
            onStopLoading()
            result = null
        }
    }

}
