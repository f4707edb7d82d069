/*
 * Pairs an Availability with Tags, and both are required and non-null.
 */
package com.prilavik.one.trackers.models

public data class Targeting(val availability: Availability, val tags: Tags)
