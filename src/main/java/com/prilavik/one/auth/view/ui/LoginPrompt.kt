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
     * Goes back one step inside the prompt.
     */
    fun goBack()
}
