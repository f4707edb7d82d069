/*
 * Pairs a button label with the callback to run when it is chosen.
 */
package com.prilavik.one.common.models

data class AlertActionModel(val text: String, val action: () -> Unit)
