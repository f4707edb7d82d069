/*
 * Defines a package-level array holding two fixed host name strings.
 */
package com.prilavik.one.trackers.viewmodels

val appHosts = arrayOf(
        "exampleapp",
        "exampleappone"
)
