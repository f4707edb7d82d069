/*
 * Event kinds are stored by name, so renaming a constant breaks decoding rows already stored.
 */
package com.prilavik.one.metrics.cache

enum class EventType {
  SCREEN_RENDER,
  CONTROL_RENDER,
  CONTROL_DATA_UPDATE,
  APP_STARTED
}
