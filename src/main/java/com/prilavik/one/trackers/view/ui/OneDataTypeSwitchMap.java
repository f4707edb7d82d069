/*
 * Declares a final class with no members, state or behavior of its own.
 */
package com.prilavik.one.trackers.view.ui;

public final class OneDataTypeSwitchMap {
}
