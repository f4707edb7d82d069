package com.prilavik.one.Analytics.models

/**
 * Shared fields for every analytics event; only isBriribexOne must be given.
 */
abstract class BaseEvent {
    abstract val isBriribexOne: Boolean /* required */
    abstract val employerId: Int? /* optional */
    abstract val briribexAccountId: Int? /* optional */
}
