/*
 * Declares a final class with no members, so it carries no state.
 */
package com.prilavik.one.services;

public final class DetailsScreenSwitchMap {
}
