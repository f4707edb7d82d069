/*
 * Base for field controls hosted in a LinearLayout. It decides visibility from the control,
 * application and view model, runs the subclass's one-time initializeControl, and then reports
 * readiness. Initialization is tried whenever the view attaches to a window or its view model is
 * replaced, and happens only once AppUtils.applyVisibility returns true. Callbacks registered
 * earlier are queued until then. Coroutines launched on this scope run on the main thread until
 * the hosting activity is destroyed.
 */
package com.prilavik.one.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.prilavik.one.PrilavikOne
import com.prilavik.one.app.CloudApplication
import com.prilavik.one.app.CardDefinition
import com.prilavik.one.app.ViewModel
import com.prilavik.one.controls.BaseComponent
import com.prilavik.one.metrics.Metrics
import com.prilavik.one.utils.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

abstract class AppFieldLayout<T : BaseComponent<*>> protected constructor(
    context: Context,
    cloudApplication: CloudApplication,
    oneControl: T,
    viewModel: ViewModel?,
    private val metricsId: Metrics.MetricsId
) : LinearLayout(context), FullWidthField, CoroutineScope {
    private val scope = Job()
    private var initialized = false
    open var touchListener: View.OnTouchListener? = null

    protected var cloudApplication: CloudApplication = cloudApplication
        protected set
    val oneControl: T
    /**
     * Falls back to the application's view model when none is passed. Replacing it re-runs
     * initializeIfReady, which may initialize the control or call onBecameVisible again.
     */
    var viewModel: ViewModel = viewModel ?: cloudApplication.viewModel
        set(value) {
            field = value
            initializeIfReady()
        }

    private var flags = 0

    private fun setFlag(flag: Int, value: Boolean) {
        // Sets or clears only the given bits: with flags at 1, setFlag(1, false) gives 1 and the
        // inverse of 1, which is 0.
        flags = if (value) flags or flag else flags and flag.inv()
    }

    protected fun setFullWidthLayoutFlag(isFullWidth: Boolean) =
        setFlag(FULL_WIDTH_LAYOUT, isFullWidth)

    /**
     * Parsed as (flags and flag) == flag, so it is true only when every bit of flag is set;
     * hasFlag(0) is always true.
     */
    fun hasFlag(flag: Int) = flags and flag == flag

    open fun isInitialized(): Boolean = initialized

    open fun onScaleChanged(scale: Float) {
    }

    protected abstract fun initializeControl()
    protected abstract fun onBecameVisible()

    override val coroutineContext: CoroutineContext
        get() = scope + Dispatchers.Main

    override fun isFullWidth(): Boolean {
        // The lock check comes before the offline check, so a locked app reports full width even
        // while offline.
        if (PrilavikOne.isLocked()) return true
        // While offline, only cards that support offline mode qualify
        return !PrilavikOne.isOffline() ||
                if (cloudApplication is CardDefinition) {
                    (cloudApplication as CardDefinition).isOfflineModeSupported
                } else false
    }

    override fun isVisible() = getVisibility() == VISIBLE

    private var readyListeners: MutableSet<FullWidthField.Callback>? = null

    override fun setCallback(listener: FullWidthField.Callback) {
        // Once initialized, listeners run at once. Before that they wait in an insertion-ordered
        // set, so adding the same listener twice runs it once.
        if (initialized) {
            listener.run()
        } else {
            readyListeners = (readyListeners ?: LinkedHashSet()).also {
                it.add(listener)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initializeIfReady()
    }

    private fun initializeIfReady() {
        if (AppUtils.applyVisibility(this, oneControl, cloudApplication, viewModel)) {
            if (!initialized) {
                // The timer starts only for controls with a componentId. It is stopped after
                // initialization and the queued listeners have run, so it times both.
                val metricsCallback = if (oneControl.componentId != null)
                    Metrics.startControlTimer(context, oneControl.javaClass.simpleName, metricsId)
                else
                    null
                initializeControl()
                // Set before the listeners run, so a listener that calls setCallback runs
                // immediately instead of being added to the set being iterated.
                initialized = true
                readyListeners?.onEach {
                    it.run()
                }?.run {
                    readyListeners = null
                }
                metricsCallback?.run {
                    invoke()
                }
            }
        }
        // Runs on every attach or view model change while visible, not only the first, so
        // onBecameVisible can be called many times.
        if (isVisible() && initialized) {
            onBecameVisible()
        }
    }

    protected fun runCallback(callback: (() -> Unit)?) {
        callback?.invoke()
    }

    protected fun createMetricsCallback(): (() -> Unit)? = if (oneControl.componentId != null) {
        Metrics.startControlTimer(context, oneControl.javaClass.simpleName, metricsId)
    } else {
        null
    }

    companion object {
        private const val FULL_WIDTH_LAYOUT = 1
    }

    /**
     * Hides the view from the start when the control is not visible. It uses the constructor's
     * oneControl because the property is only assigned in the later init block.
     */
    init {
        if (!AppUtils.isControlVisible(
                oneControl,
                cloudApplication,
                this.viewModel
            )
        ) {
            visibility = GONE
        }
        (context as? AppCompatActivity)?.lifecycle?.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                // Cancelling the job stops every coroutine launched through this scope; this
                // observer is only registered when the context is an AppCompatActivity.
                scope.cancel()
            }
        })
    }

    init {
        this.oneControl = oneControl
    }
}
