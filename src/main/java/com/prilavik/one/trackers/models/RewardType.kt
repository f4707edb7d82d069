/*
 * Two reward kinds, which Reward parcels store by constant name.
 */
package com.prilavik.one.trackers.models

public enum class RewardType {
    IncentivePoints, RewardDescription
}
