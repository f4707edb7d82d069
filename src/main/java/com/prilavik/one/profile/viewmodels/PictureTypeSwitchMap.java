/*
 * An empty final class that declares no fields, methods or behavior.
 */
package com.prilavik.one.profile.viewmodels;

public final class PictureTypeSwitchMap {
}
