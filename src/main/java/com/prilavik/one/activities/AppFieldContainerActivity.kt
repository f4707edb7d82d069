/*
 * Hosts field layouts that register themselves and passes the activity's lifecycle on to them.
 * FieldCallbacks layouts are shown on resume and hidden on pause. LifecycleCallbacks layouts get
 * start, stop, save, low-memory and destroy calls, each after the matching super call. Layouts and
 * picture callbacks are held weakly, so they drop out once garbage-collected. Coroutines run on
 * the main thread under a job made in onCreate and cancelled in onDestroy, while back presses go
 * first to a dismissible layout.
 */
package com.prilavik.one.activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import com.prilavik.one.common.base.BaseActivity
import com.prilavik.one.views.AppButtonField
import com.prilavik.one.views.AppFieldLayout
import com.prilavik.one.views.Dismissible
import com.prilavik.one.views.FieldCallbacks
import com.prilavik.one.views.FullScreenWebControl
import com.prilavik.one.views.LifecycleCallbacks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext

abstract class AppFieldContainerActivity : BaseActivity(), FullScreenWebControl {
    /**
     * A set view over a WeakHashMap: adding a layout twice keeps one entry, and iteration follows
     * hash order, not the order of adding.
     */
    private val attachedLayouts = Collections.newSetFromMap(WeakHashMap<AppFieldLayout<*>, Boolean>())
    /**
     * Keyed by view, so registering again for the same view replaces its earlier callback.
     */
    private val pictureCallbacks = WeakHashMap<AppButtonField, ((Bitmap?) -> Unit)>()
    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun loadBitmap(pictureChooserView: AppButtonField, callback: (Bitmap?) -> Unit) {
        pictureCallbacks[pictureChooserView] = callback
    }

    override fun deliverBitmap(bitmap: Bitmap?) {
        // Every registered callback receives the same bitmap, and the callbacks stay registered
        // after delivery. No bitmap (nothing was picked) reaches none of them.
        pictureCallbacks.values.forEach {
            bitmap?.let(it)
        }
    }

    override fun addLifeCycleListener(field: AppFieldLayout<*>) {
        attachedLayouts.add(field)

        // Only FieldCallbacks get this catch-up; a LifecycleCallbacks layout added late sees no
        // onStart until the activity's next onStart.
        if (field is FieldCallbacks) {
            // Fields added while already resumed get shown right away
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                // Runs as a coroutine dispatched to the main thread, so onShow happens after this
                // call returns, and it is dropped if the job is cancelled first.
                launch { (field as FieldCallbacks).onShow() }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Anything handleActivityResult reports as unhandled falls through to the default
        // handling.
        val wasHandled = this.handleActivityResult(this, requestCode, resultCode, data)
        if (!wasHandled) {
            super.onActivityResult(requestCode, resultCode, data)
        }

    }

    override fun onBackPressed() {
        val wasHandled =
                attachedLayouts.firstOrNull { it is Dismissible && it.isDismissible() }
        if (wasHandled != null)
            (wasHandled as Dismissible).dismiss()
        else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = SupervisorJob()
    }

    override fun onDestroy() {
        super.onDestroy()
        attachedLayouts.forEach { (it as? LifecycleCallbacks)?.onDestroy() }
        // Cancels coroutines launched by addLifeCycleListener that have not yet run or finished.
        job.cancel()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        attachedLayouts.forEach { (it as? LifecycleCallbacks)?.onLowMemory() }
    }

    override fun onPause() {
        super.onPause()
        attachedLayouts.forEach { (it as? FieldCallbacks)?.onHide() }
    }

    override fun onResume() {
        super.onResume()
        attachedLayouts.forEach { (it as? FieldCallbacks)?.onShow() }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        attachedLayouts.forEach { (it as? LifecycleCallbacks)?.onSaveState(outState) }
    }

    override fun onStart() {
        super.onStart()
        attachedLayouts.forEach { (it as? LifecycleCallbacks)?.onStart() }
    }

    override fun onStop() {
        super.onStop()
        attachedLayouts.forEach { (it as? LifecycleCallbacks)?.onStop() }
    }
}
