/*
 * Displays a calendar as one RecyclerView row per week, each row holding seven day buttons, and
 * keeps one selected week index and at most one selected day. submitWeeks diffs the incoming weeks
 * against the current ones, works out the week index and the selected day again, and only then
 * dispatches the row updates. Selection changes flow through updateSelectedDay, which flips the
 * day view models' selected flags and reports month and date through CalendarCallback. Button taps
 * and the selectedIndex setter both end there. Each view holder observes its week's days and every
 * day's selected LiveData to restyle its buttons, while locked clears the selection and marks
 * bound days pending.
 */
package com.prilavik.one.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.prilavik.one.binding.CalendarFieldItemBinding
import com.prilavik.one.mytemobile.R
import com.prilavik.one.trackers.viewmodels.CalendarDayViewModel
import com.prilavik.one.trackers.viewmodels.CalendarWeekViewModel
import java.util.Date

/**
 * context is the activity whose lifecycle owns the view holders' LiveData observers;
 * callbackHandler receives every week, month and date change.
 */
class CalendarAdapter(val context: AppCompatActivity, private val callbackHandler: CalendarCallback) :
    RecyclerView.Adapter<CalendarAdapter.DayViewHolder>() {
    /**
     * Current weeks in display order; only submitWeeks replaces it, and the diff callbacks read it
     * as the old list.
     */
    private var weeks = listOf<CalendarWeekViewModel>()
    /**
     * The one day view model currently flagged selected, or null; updateSelectedDay keeps it in
     * step with that model's selected LiveData.
     */
    private var selectedDay: CalendarDayViewModel? = null

    /**
     * Index into weeks of the displayed week, -1 when there is none. onSelectedIndexChanged fires
     * only when the value differs, but the day and month updates run on every in-range set while
     * unlocked.
     */
    var selectedIndex: Int = -1
        set(value) {
            val previous = field
            field = value

            if (!locked) {
                if (value >= 0 && weeks.size > value) {
                    val week = weeks[value]
                    selectedDay?.apply {
                        // Position of the selected day inside the previous week; when it is -1 the
                        // day selection is left alone.
                        val indexOfDay = weeks.getOrNull(previous)?.viewModels?.indexOfFirst { it == this } ?: -1
                        if (indexOfDay > -1) {
                            // Look outward from the same weekday for the nearest trackable day.
                            var toSelect = week.viewModels[indexOfDay]
                            var d = 1
                            // Alternates one step back, then one step forward from the same
                            // weekday, widening by one each pass. Example: Wednesday (3) and
                            // Tuesday (2) untrackable, Thursday (4) trackable gives Thursday at d
                            // = 1. The loop stops at the first trackable pick or when both sides
                            // leave the week.
                            while (!toSelect.calendarDay.isTrackable) {
                                val back = indexOfDay - d
                                val next = indexOfDay + d
                                if (back < 0 && next >= week.viewModels.size) {
                                    break
                                }
                                if (back >= 0 && week.viewModels[back].calendarDay.isTrackable) {
                                    toSelect = week.viewModels[back]
                                } else if (next < week.viewModels.size && week.viewModels[next].calendarDay.isTrackable) {
                                    toSelect = week.viewModels[next]
                                }
                                d++
                            }
                            // If no day in the week is trackable, the selection is cleared.
                            updateSelectedDay(if (toSelect.calendarDay.isTrackable) toSelect else null)
                        }
                    }
                    // The reported month follows the week's first (Sunday) day and comes after any
                    // month already sent by updateSelectedDay.
                    callbackHandler.onMonthNameChanged(week.viewModels[0].calendarDay.getMonthName())
                }
            }
            if (value != previous) {
                callbackHandler.onSelectedIndexChanged(value)
            }
        }
    /**
     * Setting true drops the selection, so the callbacks report null; setting false does not
     * restore it. Rows are rebound only on a real change, because onBindViewHolder is what pushes
     * the flag into each day's pending LiveData.
     */
    var locked = false
        set(value) {
            val updateChecked = field != value
            field = value
            if (value) {
                updateSelectedDay(null)
            }

            if (updateChecked) {
                notifyDataSetChanged()
            }
        }

    private fun updateSelectedDay(day: CalendarDayViewModel?) {
        // Re-selecting the current day is a no-op and sends no callbacks.
        if (selectedDay == day) {
            return
        }
        // True when a selection exists and the new view model stands for the same calendar day,
        // e.g. the same date in a freshly submitted week.
        val sameDay = selectedDay != null && selectedDay?.calendarDay == day?.calendarDay
        selectedDay?.setSelected(false)
        day?.setSelected(true)
        selectedDay = day
        // The same day in newly submitted weeks takes over the selection without the callbacks.
        if (sameDay) return
        // Both callbacks receive null when the selection is cleared.
        callbackHandler.onMonthNameChanged(selectedDay?.calendarDay?.getMonthName())
        callbackHandler.onDateChanged(selectedDay?.calendarDay?.date)
    }

    fun submitWeeks(newData: List<CalendarWeekViewModel>) {
        val diffCallback = object : DiffUtil.Callback() {
            // Compares day by day, including the today, selected and checked flags, so a change in
            // any of them rebinds the row. The new week must hold at least as many days as the old
            // one, and a week with no days is never reported equal.
            override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean {
                val newDays = newData[newPos].viewModels
                var index = 0
                var same = false
                for (oldDay in weeks[oldPos].viewModels) {
                    val newDay = newDays[index]
                    same = oldDay.calendarDay == newDay.calendarDay && oldDay.today == newDay.today &&
                            oldDay.selected.value == newDay.selected.value && oldDay.checked.value == newDay.checked.value
                    if (!same) {
                        break
                    }
                    index++
                }
                return same
            }

            // Two weeks are the same row when every old day's calendarDay matches the new day at
            // the same index.
            override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
                val newDays = newData[newPos].viewModels
                var index = 0
                var same = false
                for (oldDay in weeks[oldPos].viewModels) {
                    same = oldDay.calendarDay == newDays[index].calendarDay
                    if (!same) {
                        break
                    }
                    index++
                }
                return same
            }

            override fun getOldListSize(): Int {
                return weeks.size
            }

            override fun getNewListSize(): Int {
                return newData.size
            }
        }

        // The diff must run before weeks is replaced, because the callbacks read weeks as the old
        // list.
        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // Without a valid current index, the first week containing today is chosen. Otherwise it
        // is the week whose Sunday date matches the week shown now, and either search gives -1
        // when nothing matches.
        val newIndex = if (selectedIndex !in weeks.indices) {
            newData.indexOfFirst {
                it.viewModels.find { day -> day.today } != null
            }
        } else {
            newData.indexOfFirst {
                it.sunday.calendarDay.date == weeks[selectedIndex].sunday.calendarDay.date
            }
        }
        // toList() stores a copy, so later changes to the caller's list do not reach the adapter.
        weeks = newData.toList()
        // Assigned after weeks is replaced, so the setter checks the new list and fires
        // onSelectedIndexChanged when the index moved.
        selectedIndex = newIndex

        val newDays = newData.flatMap { it.viewModels }
        // Fallback order: the current selection's calendar day, then a day already flagged
        // selected, then today if trackable; locked forces no selection.
        val newSelected = if (locked) {
            null
        } else {
            selectedDay?.let { current -> newDays.find { it.calendarDay == current.calendarDay } }
                ?: newDays.find { it.selected.value == true }
                ?: newDays.find { it.today && it.calendarDay.isTrackable }
        }

        updateSelectedDay(newSelected)

        // Row updates go out last, after all selection state and callbacks are settled.
        diffResult.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val itemBinding =
            CalendarFieldItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The parent's context must be a LifecycleOwner or this cast throws; the binding uses it
        // to observe LiveData.
        itemBinding.lifecycleOwner = parent.context as LifecycleOwner
        return DayViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return weeks.size
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val week = weeks[position]
        val days = week.viewModels

        // Every day in the row shows the current lock state as pending.
        days.forEach { day ->
            day.pending.value = locked
        }

        // Setting days triggers DaysObserver, which rewires the button observers for this week.
        holder.days.value = days

        holder.binding.setItem(week)
    }

    interface CalendarCallback {
        fun onDateChanged(date: Date?)
        fun onSelectedIndexChanged(index: Int)
        fun onMonthNameChanged(name: String?)
    }

    /**
     * Buttons map by position to the week's view models, index 0 Sunday through 6 Saturday, so a
     * week of more than seven days fails at buttons[i].
     */
    inner class DayViewHolder(val binding: CalendarFieldItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        val buttons = listOf(
            binding.sundayButton,
            binding.mondayButton,
            binding.tuesdayButton,
            binding.wednesdayButton,
            binding.thursdayButton,
            binding.fridayButton,
            binding.saturdayButton
        )

        /**
         * Current LiveData and observer pairs, kept so they can be removed when the holder is
         * rebound to another week; otherwise the old week's days would keep restyling these
         * buttons.
         */
        private val observers = mutableListOf<Pair<LiveData<Boolean>, Observer<Boolean?>>>()

        private inner class DaysObserver(private val activity: AppCompatActivity) :
            Observer<List<CalendarDayViewModel>> {
            override fun onChanged(value: List<CalendarDayViewModel>) {
                bindDays(value)
            }

            private fun bindDays(list: List<CalendarDayViewModel>) {
                observers.forEach {
                    it.first.removeObserver(it.second)
                }
                observers.clear()
                list.forEachIndexed { i, day ->
                    val obs = object : Observer<Boolean?> {
                        override fun onChanged(isSelected: Boolean?) {
                            val button = buttons[i]
                            // Selected wins over today and gets a filled dark background with
                            // white text; today alone gets a dark border; other days get a white
                            // background.
                            if (isSelected == true) {
                                button.setBackgroundResource(R.drawable.dark_background_round_button)
                                button.setTextColor(Color.WHITE)
                            } else if (day.today) {
                                button.setBackgroundResource(R.drawable.dark_border_round_button)
                                button.setTextColor(
                                    ContextCompat.getColor(
                                        button.context,
                                        R.color.calendar_font_color
                                    )
                                )
                            } else {
                                button.setBackgroundResource(R.drawable.white_background_round_button)
                                button.setTextColor(
                                    ContextCompat.getColor(
                                        button.context,
                                        R.color.calendar_font_color
                                    )
                                )
                            }
                        }
                    }
                    // Styles the button at once from the current value instead of waiting for the
                    // observer's first delivery.
                    obs.onChanged(day.selected.value)
                    day.selected.observe(activity, obs)
                    observers.add(Pair(day.selected, obs))
                }
            }
        }

        val days = MutableLiveData<List<CalendarDayViewModel>>()

        init {
            // Observers are tied to the adapter's activity, so they stay registered until it is
            // destroyed or bindDays removes them.
            days.observe(context, DaysObserver(context))
            buttons.forEachIndexed { i, button ->
                button.setOnClickListener(DayClickListener(i))
            }
        }

        /**
         * Reads days at tap time, so a recycled holder selects from the week it now shows; the day
         * goes straight to updateSelectedDay.
         */
        private inner class DayClickListener(private val position: Int) : View.OnClickListener {
            override fun onClick(v: View?) {
                val day = days.value?.get(position)
                if (day != null) updateSelectedDay(day)
            }
        }
    }

}
