/*
 * Hosts the create-conversation screen. It adds CreateConversationFragment only on first creation,
 * since a recreated fragment manager restores it. Opening and finishing use mirrored slide
 * animations. Unlike ConversationActivity, it registers the visibility-flag fragment callbacks on
 * every onCreate, including after recreation. The notification receiver is active only between
 * onResume and onPause.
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

class CreateConversationActivity : BaseActivity() {
    /**
     * A single instance is kept so that the register and unregister calls pair up.
     */
    private val notificationReceiver = CreateConversationNotificationReceiver()

    override fun finish() {
        super.finish()
        // Reverses the opening slide for every finish of this activity.
        this.overridePendingTransition(R.anim.activity_slide_in_from_left, R.anim.activity_slide_out_to_right)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_conversation)

        overridePendingTransition(R.anim.activity_slide_in_from_right, R.anim.activity_slide_out_to_left)

        // Skipped when restoring, so the fragment is not added twice.
        if (savedInstanceState == null) {
            val fragment = CreateConversationFragment()
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.create_conversation_fragment_container, fragment)
            transaction.commit()
        }

        // Flag attached fragments; the callbacks unregister themselves after the first detach
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
                super.onFragmentAttached(fm, f, context)
                f.setUserVisibleHint(true)
            }

            override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
                super.onFragmentDetached(fm, f)
                f.setUserVisibleHint(false)
                supportFragmentManager.unregisterFragmentLifecycleCallbacks(this)
            }
        }, false)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        unregisterReceiver(notificationReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Not exported, so only the app's own broadcasts of this action arrive.
        ContextCompat.registerReceiver(this, notificationReceiver, IntentFilter("com.prilavik.one.CHAT_NOTIFICATION_RECEIVED"), ContextCompat.RECEIVER_NOT_EXPORTED)
    }
}
