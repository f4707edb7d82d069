/*
 * Reads layout dimensions in pixels once, on first access, and also holds two mutable,
 * process-wide cached strings. controlSpace is a static field for Java callers, and the rest use
 * getters.
 */
package com.prilavik.one.dimens

import com.prilavik.one.imagetools.ImageUtils
import com.prilavik.one.mytemobile.R

object LayoutDimens {
    private val screenPadding = ImageUtils.getDimenPixelSize(R.dimen.screen_padding)
    @JvmField
    val controlSpace = ImageUtils.getDimenPixelSize(R.dimen.control_space)
    private val buttonIconSpace = ImageUtils.getDimenPixelSize(R.dimen.button_icon_space)
    private val cardPadding = ImageUtils.getDimenPixelSize(R.dimen.card_padding)
    var cachedValue: String? = null
    var cachedApp: String? = null

    fun getButtonIconSpace() = buttonIconSpace
    fun getCardPadding() = cardPadding
    fun getScreenPadding() = screenPadding
}
