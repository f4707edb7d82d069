/*
 * Hosts the preferences screen and swaps between a list fragment and a push settings fragment,
 * driven by the loggingIn LiveData of a PreferencesViewModel scoped to this activity. Setting
 * loggingIn to true adds the push fragment over the hidden list. Any other value removes the push
 * fragment and shows the list again, and the back key takes that same path. Fragments are found by
 * tag, so each tag should name at most one fragment in the container.
 */
package com.prilavik.one.preferences.view.ui

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.mytemobile.R
import com.prilavik.one.preferences.viewmodels.PreferencesViewModel

class PreferencesActivity : BaseActivity() {
    private lateinit var viewModel: PreferencesViewModel

    /**
     * Plays the reverse of the entry slide, so leaving moves the screen out to the right.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right)
    }

    override fun onBackPressed() {
        // While push settings are shown, back only clears the flag; the observer below then
        // removes that fragment and the activity stays open. Null or false falls through to normal
        // back handling.
        if (viewModel.loggingIn.value == true) {
            viewModel.loggingIn.value = false
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        overridePendingTransition(
            R.anim.activity_slide_in_from_right,
            R.anim.activity_slide_out_to_left
        )
        // Owned by this activity, so fragments that call ViewModelProvider(activity) get this same
        // instance and share loggingIn.
        viewModel = ViewModelProvider(this).get(PreferencesViewModel::class.java)
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentAttached(
                    fm: FragmentManager,
                    f: Fragment,
                    context: Context
                ) {
                    super.onFragmentAttached(fm, f, context)
                    // Attaching a fragment is reported to it as being hidden, and detaching as
                    // being shown again.
                    f.onHiddenChanged(true)
                }

                override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
                    super.onFragmentDetached(fm, f)
                    f.onHiddenChanged(false)
                    // The callback removes itself on the first detach, so fragments attached after
                    // that are no longer passed to onHiddenChanged.
                    this@PreferencesActivity.supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
                }
            }, false
        )
        // Switches between the preferences list and the push settings screen.
        viewModel.loggingIn.observe(this, Observer { loggingIn ->
            if (loggingIn == true && supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PUSH_FRAGMENT") == null) {
                val pushSettingsFragment = PushSettingsFragment.newInstance()
                val transaction = supportFragmentManager.beginTransaction()
                transaction.setCustomAnimations(
                    R.anim.activity_slide_in_from_right,
                    R.anim.activity_slide_out_to_left
                )
                val preferencesFragment = supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PREFERENCES_FRAGMENT")
                if (preferencesFragment != null) {
                    // The list is hidden rather than removed, so it keeps its state for the way
                    // back.
                    transaction.hide(preferencesFragment)
                }
                transaction.add(R.id.preferences_activity_container, pushSettingsFragment, "com.prilavik.one.TAG_PUSH_FRAGMENT")
                transaction.commit()
            } else if (loggingIn != true) {
                val pushSettingsFragment = supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PUSH_FRAGMENT")
                if (pushSettingsFragment != null) {
                    val transaction = supportFragmentManager.beginTransaction()
                    transaction.setCustomAnimations(
                        R.anim.activity_slide_in_from_left,
                        R.anim.activity_slide_out_to_right
                    )
                    val preferencesFragment = supportFragmentManager.findFragmentByTag("com.prilavik.one.TAG_PREFERENCES_FRAGMENT")
                    if (preferencesFragment != null) {
                        transaction.show(preferencesFragment)
                    }
                    transaction.remove(pushSettingsFragment)
                    transaction.commit()
                }
            }
        })
        // After recreation the manager restores the list fragment itself, so adding it again would
        // leave two fragments with the same tag.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.preferences_activity_container, PreferencesFragment(), "com.prilavik.one.TAG_PREFERENCES_FRAGMENT")
            transaction.commit()
        }
    }
}
