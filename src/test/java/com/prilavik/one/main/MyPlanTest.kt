package com.prilavik.one.main

import com.prilavik.one.AppTest
import com.prilavik.one.Device
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "h4000dp")
class MyPlanTest : AppTest() {
    /** The texts of the hub's "My plan" row. */
    private fun Device.plan(): String = screen().substringAfter("activities_section_title: My plan").substringBefore("category:")

    @Test
    fun anActivityJoinedFromDiscoverMovesToTheHubsPlanAndStaysThereAfterAPull() {
        val device = signedIn().hubShown()
        assertTrue(device.plan().contains("No activities in your plan yet. Find some in Discover."))
        device.tap("discover").waitFor("Discover's streams") { streams().isNotEmpty() }
        assertEquals(listOf("Surveys", "Wellbeing", "Featured"), device.streams())

        device.tap("Drink water every day").tap("Get started")
        assertTrue(alex.id in state.trackers.first { it.activityId == "water-daily" }.joined)
        device.back().waitFor("the plan") { plan().contains("Drink water every day") }
        assertFalse(device.plan().contains("No activities in your plan yet."))
        assertEquals(listOf("Surveys", "Featured"), device.streams())

        // The server still files the activity under Wellbeing; the app keeps it in the plan.
        val calls = state.requestsTo("oneedge/cards").size
        device.pull("swipe_layout")
        assertEquals(calls + 1, state.requestsTo("oneedge/cards").size)
        assertTrue(device.plan().contains("Drink water every day"))
        assertEquals(listOf("Surveys", "Featured"), device.streams())
    }
}
