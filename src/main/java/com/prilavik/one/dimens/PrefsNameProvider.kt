package com.prilavik.one.dimens

/**
 * Name of the legacy preference file (the default preferences of the package) that older versions
 * kept the token in.
 */
object PrefsNameProvider {
    fun getPrefsName(): String = "${LayoutDimens.cachedApp}_preferences"
}
