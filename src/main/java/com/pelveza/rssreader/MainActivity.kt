/*
 * Main screen that hosts the RSS list fragment and a navigation drawer for opening the settings
 * and about screens. `onCreate` loads the category, filter and read-URL managers and seeds default
 * filters on the first launch. It then wires the toolbar, the drawer toggle and the list fragment.
 * Opening a sub-screen hides the list and pushes the new fragment onto the back stack.
 * `lockDrawer` and `unlockDrawer` switch the toolbar between a back arrow and the drawer icon.
 * `onPause` writes the filter and category settings back.
 */
package com.pelveza.rssreader

import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.pelveza.rssreader.fragments.AboutThisAppFragment
import com.pelveza.rssreader.fragments.FilterSettingFragment
import com.pelveza.rssreader.fragments.HatenaCategorySettingFragment
import com.pelveza.rssreader.fragments.RSSItemListFragment
import com.pelveza.rssreader.models.AlreadyReadUrlManager
import com.pelveza.rssreader.models.HatenaCategorySettingManager
import com.pelveza.rssreader.models.RSSItemFilterManager
import com.pelveza.rssreader.util.IabHelper

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    var toolbar: Toolbar? = null
        private set
    private var drawerLayout: DrawerLayout? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var billingHelper: IabHelper? = null

    /**
     * Every branch runs the same steps. It hides the list fragment and makes it the new fragment's
     * target. It then adds the new screen on the back stack, so Back removes the screen and shows
     * the list again. The drawer is closed afterwards, and returning true marks the item as
     * handled.
     */
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.menu_hatena_category_setting -> {
                supportFragmentManager.beginTransaction().apply {
                    val fragment = HatenaCategorySettingFragment.newInstance()
                    fragment.setTargetFragment(supportFragmentManager.findFragmentByTag(RSSItemListFragment.tag), 0)
                    hide(supportFragmentManager.findFragmentByTag(RSSItemListFragment.tag))
                    add(R.id.fragment_container, fragment, HatenaCategorySettingFragment.tag)
                    addToBackStack(null)
                    commit()
                }
            }
            R.id.menu_rssitem_filter_setting -> {
                supportFragmentManager.beginTransaction().apply {
                    val fragment = FilterSettingFragment()
                    fragment.setTargetFragment(supportFragmentManager.findFragmentByTag(RSSItemListFragment.tag), 0)
                    hide(supportFragmentManager.findFragmentByTag(RSSItemListFragment.tag))
                    add(R.id.fragment_container, fragment, FilterSettingFragment.tag)
                    addToBackStack(null)
                    commit()
                }
            }
            R.id.menu_about -> {
                supportFragmentManager.beginTransaction().apply {
                    val fragment = AboutThisAppFragment()
                    fragment.setTargetFragment(supportFragmentManager.findFragmentByTag(RSSItemListFragment.tag), 0)
                    hide(supportFragmentManager.findFragmentByTag(RSSItemListFragment.tag))
                    add(R.id.fragment_container, fragment, AboutThisAppFragment.tag)
                    addToBackStack(null)
                    commit()
                }
            }
        }
        if (drawerLayout != null) {
            drawerLayout!!.closeDrawer(Gravity.START)
        }
        return true
    }

    /**
     * Turning off the drawer indicator lets the toolbar show the back arrow. Locking closed stops
     * a swipe from opening the drawer over a sub-screen.
     */
    fun lockDrawer() {
        if (drawerToggle != null) {
            drawerToggle!!.setDrawerIndicatorEnabled(false)
        }
        if (toolbar != null)
            toolbar!!.setNavigationIcon(R.drawable.ic_action_arrow_back)
        if (drawerLayout != null)
            drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Restoring the indicator brings back the drawer icon in place of the arrow and lets the
     * drawer open again.
     */
    fun unlockDrawer() {
        if (drawerToggle != null) {
            drawerToggle!!.setDrawerIndicatorEnabled(true)
        }
        if (drawerLayout != null)
            drawerLayout!!.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onBackPressed() {
        // An open drawer takes the first Back press, which closes it without leaving the screen.
        if (drawerLayout != null && drawerLayout!!.isDrawerOpen(Gravity.START)) {
            drawerLayout!!.closeDrawer(Gravity.START)
        } else {
            // A disabled indicator means a sub-screen is showing. The drawer is unlocked before
            // the default handler pops that screen.
            if (drawerToggle != null && !drawerToggle!!.isDrawerIndicatorEnabled())
                unlockDrawer()
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The managers are set up before the first-launch defaults and before any fragment that
        // might read them.
        HatenaCategorySettingManager.INSTANCE.init(this)
        RSSItemFilterManager.init(this)
        AlreadyReadUrlManager.init(this)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // The flag defaults to true, so default filters are created once and the flag is then
        // stored as false.
        if (sharedPreferences.getBoolean("PREF_KEY_FIRST_LAUNCH", true)) {
            // 初回起動時
            RSSItemFilterManager.createDefaultFilters()
            sharedPreferences.edit().putBoolean("PREF_KEY_FIRST_LAUNCH", false).apply()
        }

        setContentView(R.layout.activity_main)

        toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout) as DrawerLayout
        drawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.open_drawer, R.string.close_drawer)
        // Registering the toggle as listener keeps its icon in step with the drawer as it opens
        // and closes.
        if (drawerLayout != null) drawerLayout!!.setDrawerListener(drawerToggle)
        if (drawerToggle != null) {
            drawerToggle!!.syncState()
            // `ActionBarDrawerToggle` calls this only while the drawer indicator is disabled, so
            // tapping the back arrow pops the sub-screen and restores the drawer.
            drawerToggle!!.setToolbarNavigationClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    supportFragmentManager.popBackStack()
                    unlockDrawer()
                }
            })
        }

        (findViewById(R.id.navigation_view) as NavigationView).setNavigationItemSelectedListener(this)

        // After recreation the fragment manager restores the tagged list fragment itself. Adding
        // it only when it is missing avoids a duplicate.
        if (supportFragmentManager.findFragmentByTag(RSSItemListFragment.tag) == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.fragment_container, RSSItemListFragment.newInstance(), RSSItemListFragment.tag)
                commit()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The list fragment adds menu_main itself, so it shows only while the list does.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        // The helper is released only if one was set, and then cleared.
        if (billingHelper != null) billingHelper!!.dispose()
        billingHelper = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Defers to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        // Saving on every pause keeps filter and category edits if the process is later ended.
        RSSItemFilterManager.save(this)
        HatenaCategorySettingManager.INSTANCE.save(this)
    }
}
