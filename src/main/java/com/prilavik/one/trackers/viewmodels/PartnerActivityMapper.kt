/*
 * Reads the partner-activity flag from the data, giving null for null data.
 */
package com.prilavik.one.trackers.viewmodels

import androidx.arch.core.util.Function
import com.prilavik.one.trackers.models.OneData

object PartnerActivityMapper : Function<OneData?, Boolean?> {
    override fun apply(data: OneData?): Boolean? = data?.isPartnerActivity
}
