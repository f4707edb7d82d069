/*
 * Checks the Tasks tab, which takes Discover's place when Discover is hidden. Its list shows the
 * open tasks. Marking a task done on the server and pulling to refresh shrinks the list, and the
 * tab's badge stays until the list is empty.
 */
package com.prilavik.one.main

import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.AppTest
import com.prilavik.one.Device
import com.prilavik.one.cards.view.ui.BaseSummaryCard
import com.prilavik.one.mytemobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * A 4000dp-tall screen gives the list room to lay out all its cards at once.
 */
@Config(qualifiers = "h4000dp")
class TasksTest : AppTest() {
    /** The ids of the cards in the Tasks list. */
    private fun Device.tasks(): List<Long> = activity.findViewById<RecyclerView>(R.id.TaskListView).let { list ->
        shown<BaseSummaryCard>().filter { card -> generateSequence(card.parent) { it.parent }.any { it === list } }.map { it.cardData.cardId }
    }

    /**
     * Marks the server's copy of the card done by setting its State field to 2. The app sees the
     * change only after the next refresh.
     */
    private fun done(id: Long) {
        state.cards.first { it.id == id }.json["State"] = 2
    }

    @Test
    fun withoutDiscoverTheTasksTabListsTheOpenTasksWithABadgeUntilNoneIsLeft() {
        state.hiddenTabs.add("DiscoverActivities")
        val device = signedIn().hubShown()
        assertEquals(listOf("hub", "tasks", "chat", "notification_center", "services"), device.tabs())
        assertTrue(device.badged(R.id.tasks))

        device.tap("tasks")
        assertEquals(listOf(104L, 102L), device.tasks())

        done(104)
        device.pull("tasks_swipe_layout")
        assertEquals(listOf(102L), device.tasks())
        assertTrue(device.badged(R.id.tasks))

        done(102)
        device.pull("tasks_swipe_layout")
        assertEquals(emptyList<Long>(), device.tasks())
        assertTrue(device.view("No tasks yet.").isShown)
        assertFalse(device.badged(R.id.tasks))
    }
}
