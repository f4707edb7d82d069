/*
 * A shared function object that does nothing when invoked.
 */
package com.prilavik.one.profile.view.ui

object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
