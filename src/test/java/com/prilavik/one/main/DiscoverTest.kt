/*
 * Opens Discover and checks its streams in order, with one featured activity in the pager. A new
 * tracker and its card are added to the server's state. One pull fetches the cards once, and the
 * pager grows to two pages with the new one first; a left swipe shows the other. Tapping an
 * activity opens the tracker screen.
 */
package com.prilavik.one.main

import androidx.viewpager.widget.ViewPager
import com.prilavik.one.AppTest
import com.prilavik.one.mytemobile.R
import com.prilavik.one.trackers.view.ui.TrackerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import stubs.server.Tracker
import stubs.server.addCard
import stubs.server.obj

@Config(qualifiers = "h4000dp")
class DiscoverTest : AppTest() {
    @Test
    fun discoverGroupsTheActivitiesByCategoryAndOpensOne() {
        val device = signedIn().tap("discover")
        device.waitFor("Discover's streams") { streams().isNotEmpty() }
        assertEquals(listOf("Surveys", "Learning", "Wellbeing", "Featured"), device.streams())
        // The featured ones show in a pager.
        assertTrue(device.screen().contains("Walk 50,000 steps this week"))

        val featured = device.activity.findViewById<ViewPager>(R.id.featured_list)
        assertEquals(1, featured.adapter!!.count)

        // A pull brings a second featured activity: the pager shows it first, and a swipe pages to the other.
        val ride = Tracker("ride-month", "addallnumbers", "Ride 100 miles this week", "Ride your bike to work.", "miles", 100, "Weekly", false, "Featured")
        state.trackers.add(ride)
        // The card is tied to the new tracker through its activity id.
        state.addCard("demo.tracker", ride.title, alex, obj("title" to ride.title, "description" to ride.description), trackerId = ride.activityId)
        // The count taken before the pull shows that the pull makes exactly one more card request.
        val calls = state.requestsTo("oneedge/cards").size
        device.pull("swipe_layout")
        assertEquals(calls + 1, state.requestsTo("oneedge/cards").size)
        assertEquals(2, featured.adapter!!.count)
        assertTrue(device.screen().contains("Ride 100 miles this week"))
        device.swipe("featured_list", "left")
        device.waitFor("the second page") { screen().contains("Walk 50,000 steps this week") }

        device.tap("Drink water every day")
        assertTrue(device.activity is TrackerActivity)
    }
}
