/*
 * Names four validity states; nothing here attaches behaviour or ordering to them.
 */
package com.prilavik.one.utils

enum class ValidityState {
    Valid,
    Empty,
    Expired,
    Locked
}
