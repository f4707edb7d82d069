package com.prilavik.one.views

import android.view.ViewGroup

/**
 * The host of a screen's controls (a screen fragment or a container activity): a coroutine scope
 * for the fields, the picture chooser of the photo buttons, the lifecycle events of the fields and
 * the sizing of full-screen web controls.
 */
interface FullScreenWebControl : AppContainer {

    /**
     * Registers a field for the host's lifecycle events ([FieldCallbacks], [LifecycleCallbacks]).
     */
    fun addLifeCycleListener(field: AppFieldLayout<*>)

    override fun attachFieldLayout(fieldLayout: AppFieldLayout<*>) = addLifeCycleListener(fieldLayout)

    /**
     * Hosts that know no viewport height keep MATCH_PARENT, which skips the full-screen layout.
     */
    override val availableHeight: Int
        get() = AppContainer.defaultHeight(this)

    override fun handleFullScreenWebControl(
        rootView: ViewGroup,
        controlContainer: ViewGroup,
        extraHeight: (() -> Int?)?
    ) = AppContainer.applyFullScreenLayout(this, rootView, controlContainer, extraHeight)
}
