/*
 * Hosts one conversation screen. On first creation it reads the channel id from the intent, adds
 * ConversationFragment to the container, and registers fragment callbacks that flag fragments
 * visible on attach and not visible on detach. Opening and finishing use mirrored slide
 * animations. The notification receiver is registered in onResume and unregistered in onPause, so
 * it listens only while the activity is in the foreground.
 */
package com.prilavik.one.chat.view.ui

import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.mytemobile.R

class ConversationActivity : BaseActivity() {
    /**
     * Held as a field so that onPause unregisters the same instance that onResume registered.
     */
    private val notificationReceiver = ConversationNotificationReceiver()

    override fun finish() {
        super.finish()
        // Runs for every finish, including those a fragment triggers through activity.finish().
        this.overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_conversation)
        overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left)

        // After recreation the fragment manager restores the fragment, so adding it again would
        // duplicate it; the callbacks below are registered only on this path too.
        if (savedInstanceState == null) {
            // A missing extra gives -1.
            val channelId = intent.getLongExtra("com.prilavik.one.EXTRA_CHANNEL_ID", -1)
            val fragment = ConversationFragment.create(channelId)
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.chat_fragment_container, fragment)
            transaction.commit()
            supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                    super.onFragmentAttached(fm, f, context)
                    f.setUserVisibleHint(true)
                }

                override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
                    super.onFragmentDetached(fm, f)
                    f.setUserVisibleHint(false)
                    // Removes the callbacks after the first detach, so fragments attached later
                    // are not flagged.
                    supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
                }
            }, false)
        }

    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(notificationReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Not exported, so only broadcasts sent from within the app reach this receiver.
        ContextCompat.registerReceiver(this, notificationReceiver, IntentFilter("com.prilavik.one.CHAT_NOTIFICATION_RECEIVED"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
