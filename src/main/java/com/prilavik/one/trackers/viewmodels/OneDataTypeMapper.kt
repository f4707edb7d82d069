/*
 * Extracts the data type from the data object, giving null when the data or its type is null.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.OneData
import com.prilavik.one.trackers.models.OneDataType

object OneDataTypeMapper : Function<OneData?, OneDataType?> {
    override fun apply(oneData: OneData?): OneDataType? = oneData?.type
}
