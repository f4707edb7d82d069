/*
 * Callback that the system row bindings invoke when a backend system is picked.
 */
package com.prilavik.one.preferences.systems.ui

import com.prilavik.one.app.BackendSystem

interface SystemSelectListener {

  fun onSystemSelected(system: BackendSystem)
}
