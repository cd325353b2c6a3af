/*
 * Lists every category item from HatenaCategorySettingManager in a ListView, one row each with a
 * name, an icon and four radio buttons that pick a bookmark count threshold. The adapter checks
 * the button matching each item's stored threshold, and a click writes the new threshold straight
 * into that item and updates the row's label. As with the other setting screens, the toolbar title
 * seen in onActivityCreated is kept, replaced with this screen's title in onResume and put back in
 * onPause.
 */
package com.pelveza.rssreader.fragments

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import com.pelveza.rssreader.MainActivity
import com.pelveza.rssreader.R
import com.pelveza.rssreader.models.HatenaCategorySettingItem
import com.pelveza.rssreader.models.HatenaCategorySettingManager

class HatenaCategorySettingFragment : Fragment() {

    private var toolbar: Toolbar? = null
    private var title: CharSequence? = null

    companion object {
        val TAG = "HatenaCategorySettingFragment"
        val tag: String
            get() = TAG

        fun newInstance(): HatenaCategorySettingFragment {
            return HatenaCategorySettingFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater?.inflate(R.layout.fragment_setting_hatena_category, container, false)

        if (view != null) {
            val listView = view.findViewById<View>(R.id.listViewHatenaCategorySettings) as ListView
            // The adapter is built on the fragment's context and set on the list before any items
            // are added, so the list fills as addAll runs.
            val adapter = HatenaCategorySettingAdapter(context)
            listView.adapter = adapter

            // addAll puts the manager's own item objects into the adapter, not copies, so a
            // threshold chosen in a row changes the object held in the manager's list.
            adapter.addAll(HatenaCategorySettingManager.INSTANCE.hatenaCategoryList)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).lockDrawer()
        toolbar?.setTitle(R.string.menu_setting_hatena_category_title)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The title captured here is restored in onPause. onResume replaces it with this screen's
        // title.
        toolbar = (activity as MainActivity).toolbar
        title = toolbar?.title
    }

    override fun onPause() {
        super.onPause()
        title?.let { toolbar?.title = title }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The resource id passed to ArrayAdapter is 0 because getView is overridden and inflates its
     * own row layout instead of using the default one.
     */
    class HatenaCategorySettingAdapter(context: Context)
        : ArrayAdapter<HatenaCategorySettingItem>(context, 0) {

        public override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled row is reused as it is, and a new row is inflated with no parent. Every
            // field and listener below is set again, so nothing from the row's earlier item is
            // left behind.
            val view: View? = convertView ?: View.inflate(this.context, R.layout.list_hatena_category_setting, null)

            val hatenaCategoryItem = getItem(position)

            if (hatenaCategoryItem != null && view != null) {

                val categoryTitle = view.findViewById<View>(R.id.textViewHatenaCategoryName) as TextView
                categoryTitle.text = hatenaCategoryItem.categoryTitle
                categoryTitle.setCompoundDrawablesWithIntrinsicBounds(hatenaCategoryItem.iconResourceId, 0, 0, 0)

                val currentThreshhold = view.findViewById<View>(R.id.textViewCurrentThreshold) as TextView
                val radioButtonAll = view.findViewById<View>(R.id.radioButtonHatenaThreshold0) as RadioButton
                val radioButton100 = view.findViewById<View>(R.id.radioButtonHatenaThreshold1) as RadioButton
                val radioButton50 = view.findViewById<View>(R.id.radioButtonHatenaThreshold2) as RadioButton
                val radioButtonNone = view.findViewById<View>(R.id.radioButtonHatenaThreshold3) as RadioButton

                // The stored threshold maps to one button: -1 to "all", 100, 50, and 0 to "none".
                // Any other value throws UnknownError, so items must hold only these four values
                // when shown.
                val checkedRadioButton = when (hatenaCategoryItem.bookmarkCountThreshhold) {
                    -1 -> radioButtonAll
                    100 -> radioButton100
                    50 -> radioButton50
                    0 -> radioButtonNone
                    else -> throw UnknownError()
                }

                checkedRadioButton.isChecked = true
                // The label text is read from the checked button's tag, so each button's tag must
                // be a String or this cast throws.
                currentThreshhold.text = checkedRadioButton.tag as String

                // One listener serves all four buttons and is made again on every getView call. It
                // captures this call's item and views, so on a recycled row a click changes the
                // item now at this position.
                val rdClickListener = object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val radioButton = view as CompoundButton
                        // A click that leaves the button unchecked changes nothing. For example, a
                        // click on the 50 button stores 50 in the item and shows that button's tag
                        // as the label.
                        if (radioButton.isChecked) {
                            hatenaCategoryItem.bookmarkCountThreshhold = when (radioButton.getId()) {
                                radioButtonAll.id -> -1
                                radioButton100.id -> 100
                                radioButton50.id -> 50
                                radioButtonNone.id -> 0
                                else -> throw UnknownError()
                            }

                            currentThreshhold.text = when (radioButton.getId()) {
                                radioButtonAll.id -> radioButtonAll.tag as String
                                radioButton100.id -> radioButton100.tag as String
                                radioButton50.id -> radioButton50.tag as String
                                radioButtonNone.id -> radioButtonNone.tag as String
                                else -> throw UnknownError()
                            }
                        }
                    }
                }

                radioButtonAll.setOnClickListener(rdClickListener)
                radioButton100.setOnClickListener(rdClickListener)
                radioButton50.setOnClickListener(rdClickListener)
                radioButtonNone.setOnClickListener(rdClickListener)
            }

            return view!!
        }
    }
}
