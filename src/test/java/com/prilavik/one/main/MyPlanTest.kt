package com.prilavik.one.main

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.server.track
import java.time.LocalDate
import java.time.ZoneOffset

@Config(qualifiers = "h4000dp")
class MyPlanTest : AppTest() {
    /** The texts of the hub's "My plan" row. */
    private fun Device.plan(): String = screen().substringAfter("activities_section_title: My plan").substringBefore("category:")

    /** The hub's "My plan" row. */
    private fun Device.planRow(): View {
        val title = shown<TextView>().first { it.id == R.id.activities_section_title && it.text.toString() == "My plan" }
        return generateSequence(title as View) { it.parent as? View }.first { it.parent is RecyclerView }
    }

    /** Pulls Discover's list on its tab, then goes back to the hub. */
    private fun Device.pullDiscover(): Device = tap("discover").pull("swipe_layout").tap("hub")

    @Test
    fun anActivityJoinedFromDiscoverMovesToTheHubsPlanWhereItsCardShowsProgressAndReward() {
        val device = signedIn().hubShown()
        assertTrue(device.plan().contains("No activities in your plan yet. Find some in Discover."))
        device.tap("discover").waitFor("Discover's streams") { streams().isNotEmpty() }
        assertEquals(listOf("Surveys", "Learning", "Wellbeing", "Featured"), device.streams())

        device.tap("Drink water every day").tap("Get started")
        assertTrue(alex.id in state.trackers.first { it.activityId == "water-daily" }.joined)
        device.back().tap("hub").waitFor("the plan") { plan().contains("Drink water every day") }
        assertFalse(device.plan().contains("No activities in your plan yet."))
        assertEquals(listOf("Surveys", "Learning", "Featured"), device.streams())

        // The server still files the activity under Wellbeing; the app keeps it in the plan.
        val calls = state.requestsTo("oneedge/cards").size
        device.pullDiscover()
        assertEquals(calls + 1, state.requestsTo("oneedge/cards").size)
        assertTrue(device.plan().contains("Drink water every day"))
        assertEquals(listOf("Surveys", "Learning", "Featured"), device.streams())

        // A tracked day shows on the plan's card as progress towards the goal of five days, the reward beside it.
        val water = state.trackers.first { it.activityId == "water-daily" }
        state.track(water, alex, LocalDate.now(ZoneOffset.UTC), 1.0)
        device.pullDiscover()
        assertEquals(listOf(20), all(device.planRow()).filterIsInstance<ProgressBar>().filter { it.isShown }.map { it.progress })
        assertTrue(device.plan().contains("50"))
        // The goal reached, the reward is no longer offered.
        repeat(4) { state.track(water, alex, LocalDate.now(ZoneOffset.UTC), 1.0) }
        device.pullDiscover()
        assertFalse(device.plan().contains("50"))

        // Its "Show more" leads to Discover.
        device.tap("Show more")
        assertEquals(1, device.activity.findViewById<ViewPager>(R.id.viewpager).currentItem)
    }
}
