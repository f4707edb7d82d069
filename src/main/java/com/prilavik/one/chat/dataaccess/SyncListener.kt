/*
 * A one-method callback interface whose implementers react in onReady.
 */
package com.prilavik.one.chat.dataaccess

interface SyncListener {
    fun onReady()
}
