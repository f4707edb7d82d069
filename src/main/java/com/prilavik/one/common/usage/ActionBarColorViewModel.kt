/*
 * Picks dark or light text for a packed RGB color by its perceived brightness, while getCounts
 * returns the shared contrast-color LiveData unchanged.
 */
package com.prilavik.one.common.usage

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.prilavik.one.common.ICountSource

class ActionBarColorViewModel(
    val darkTextColor: LiveData<Int>,
    val lightTextColor: LiveData<Int>,
    private val actionbarContrastColor: MutableLiveData<Int?>
) : ViewModel(), ICountSource {

    override fun getCounts(): MutableLiveData<Int?> {
        return actionbarContrastColor
    }

    override fun getCount(count: Int): LiveData<Int> {
        // Alpha bits are dropped. For example, 0xFFFF00 gives 255, 255 and 0, so brightness is
        // 0.299 + 0.587 = 0.886, which is above 0.6, and dark text is returned.
        val green = (count and 0x00ff00) shr 8
        val red = (count and 0xff0000) shr 16
        val blue = (count and 0x0000ff)
        // perceived brightness in the range 0..1
        val brightness = (red * 0.299 / 255) + (green * 0.587 / 255) + (blue * 0.114 / 255)

        return if (brightness > 0.6) {
            darkTextColor
        } else {
            lightTextColor
        }
    }
}
