/*
 * Tells whether a profile belongs to a user or a channel.
 */
package com.prilavik.one.profile.models

enum class ProfileType {
    USER,
    CHANNEL
}
