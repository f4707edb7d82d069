/*
 * Hosts a TrackerWebFragment for a Uri and title passed as intent extras. When the fragment
 * signals that learning is complete, the activity sets RESULT_OK with a boolean extra and
 * finishes.
 */
package com.prilavik.one.trackers.view.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.prilavik.one.mytemobile.R

class TrackerWebActivity : AppCompatActivity(), TrackerWebFragment.OnLearningCompleteListener {

    override fun onLearningComplete() {
        // setResult runs before finish, so the caller receives RESULT_OK with EXTRA_LI_COMPLETED
        // set to true.
        Intent().apply {
            putExtra("com.prilavik.one.EXTRA_LI_COMPLETED", true)
            setResult(Activity.RESULT_OK, this)
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tracker_web_activity)

        // Sets each attached fragment's visible hint to true, and to false on detach; the callback
        // removes itself on the first detach.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(
                fm: FragmentManager,
                f: Fragment,
                context: Context
            ) {
                super.onFragmentAttached(fm, f, context)
                f.userVisibleHint = true
            }

            override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
                super.onFragmentDetached(fm, f)
                f.userVisibleHint = false
                supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
            }
        }, false)



        // Runs only on first creation, because after recreation the FragmentManager restores the
        // fragment already in the container.
        if (savedInstanceState == null) {
            val title = intent?.extras?.getString("com.prilavik.one.extras.TRACKER_WEB_TITLE")
            // The fragment is added only when both the title and the Uri extras are present;
            // otherwise the container stays empty.
            if(title != null) {
                val uri = intent?.extras?.getParcelable<Uri>("com.prilavik.one.extras.TRACKER_WEB_URI")
                if(uri != null) {
                    supportFragmentManager.beginTransaction()
                        .replace(
                            R.id.container,
                            TrackerWebFragment.newInstance(uri, title)
                        )
                        .commit()
                }
            }
        }
    }
}
