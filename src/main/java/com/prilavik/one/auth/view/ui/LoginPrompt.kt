package com.prilavik.one.auth.view.ui

/**
 * Type of login.
 *
 */
interface LoginPrompt {
    /**
     * @return `true` if login details are valid.
     */
    val isValid: Boolean

    /**
     * Shows the prompt.
     */
    fun show2()
}
