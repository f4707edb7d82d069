/*
 * Checks that getValueByPath follows a dotted path from a Content into its partner content:
 * partnerContent.strategyText gives the tracker content's strategy text.
 */
package com.prilavik.one.trackers

import android.net.Uri
import com.prilavik.one.AppTest
import com.prilavik.one.trackers.models.Content
import com.prilavik.one.trackers.models.PartnerContent
import com.prilavik.one.trackers.models.getValueByPath
import org.junit.Assert.assertEquals
import org.junit.Test

class ContentPathTest : AppTest() {
    @Test
    fun aPartnerContentValueIsFoundByItsDottedPath() {
        val content = Content("a1", partnerLink = Uri.parse("https://example.com/a1"), partnerContent = PartnerContent.TrackerContent(strategyText = "Small steps"))
        assertEquals("Small steps", content.getValueByPath("partnerContent.strategyText"))
    }
}
