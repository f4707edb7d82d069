/*
 * Sealed root of the alert, error, snackbar and toast message models.
 */
package com.prilavik.one.common.models

sealed class Message
