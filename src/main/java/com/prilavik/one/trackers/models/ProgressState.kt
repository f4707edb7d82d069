/*
 * Six fixed progress states; valueOf on any other name throws.
 */
package com.prilavik.one.trackers.models

public enum class ProgressState {
    None, Accepting, Completed, Ongoing, Removed, Scheduled
}
