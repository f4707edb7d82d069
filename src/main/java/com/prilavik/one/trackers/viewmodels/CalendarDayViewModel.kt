/*
 * Wraps one calendar day with LiveData for selected, checked and pending state, and enabled is
 * true only while the day is not pending and is trackable.
 */
package com.prilavik.one.trackers.viewmodels

import android.text.format.DateUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import com.prilavik.one.trackers.models.CalendarDay

class CalendarDayViewModel(val calendarDay: CalendarDay) : ViewModel() {

    val today = DateUtils.isToday(calendarDay.date.time)

    private val _selected: MutableLiveData<Boolean> = MutableLiveData()
    val selected: LiveData<Boolean> get() = _selected

    /**
     * Writes only on a change, so observers are not notified again for a repeated value; the first
     * call always writes because the initial value is null.
     */
    fun setSelected(value: Boolean) {
        if (_selected.value != value) {
            _selected.value = value
        }
    }

    private val _checked: MutableLiveData<Boolean> = MutableLiveData()
    val checked: LiveData<Boolean> get() = _checked

    fun setChecked(value: Boolean) {
        if (_checked.value != value) {
            _checked.value = value
        }
    }

    val pending = MutableLiveData(false)

    val enabled: LiveData<Boolean> = pending.map { isPending -> !(isPending ?: false) && calendarDay.isTrackable }

}
