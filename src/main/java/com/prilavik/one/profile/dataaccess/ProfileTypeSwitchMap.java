/*
 * Declares an empty final class with no fields, methods or state.
 */
package com.prilavik.one.profile.dataaccess;

public final class ProfileTypeSwitchMap {
}
