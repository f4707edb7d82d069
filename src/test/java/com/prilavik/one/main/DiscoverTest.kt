package com.prilavik.one.main

import com.prilavik.one.AppTest
import com.prilavik.one.trackers.view.ui.TrackerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h4000dp")
class DiscoverTest : AppTest() {
    @Test
    fun discoverGroupsTheActivitiesByCategoryAndOpensOne() {
        val device = signedIn().tap("discover")
        device.waitFor("Discover's streams") { streams().isNotEmpty() }
        assertEquals(listOf("Surveys", "Wellbeing", "Featured"), device.streams())
        // The featured ones show in a pager.
        assertTrue(device.screen().contains("Walk 50,000 steps this week"))

        val calls = state.requestsTo("oneedge/cards").size
        device.pull("swipe_layout")
        assertEquals(calls + 1, state.requestsTo("oneedge/cards").size)

        device.tap("Drink water every day")
        assertTrue(device.activity is TrackerActivity)
    }
}
