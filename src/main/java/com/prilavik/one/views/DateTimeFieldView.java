/*
 * Shows a tappable date, time or date-and-time field bound to a view-model value and lets the user
 * pick a new value from a dialog. initializeControl must run before onBecameVisible: it reads the
 * binding key and optional display format, builds the three dialogs and wires the touch listener.
 * Every picker path ends in setDateValue, which shows the formatted value, writes it back to the
 * view model and stores it in calendar, so the next dialog opens on the last chosen value.
 * onBecameVisible reloads the shown value from the view model each time the view appears.
 */
package com.prilavik.one.views;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prilavik.one.app.CloudApplication;
import com.prilavik.one.app.ViewModel;
import com.prilavik.one.controls.DateAction;
import com.prilavik.one.logging.AppLogger;
import com.prilavik.one.metrics.Metrics;
import com.prilavik.one.mytemobile.R;
import com.prilavik.one.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@SuppressLint("ViewConstructor")
public class DateTimeFieldView extends AppFieldLayout<DateAction> implements FullWidthField {

    /**
     * Picker limits shared by every instance of this class; filled on the first initializeControl
     * where either is null and reused by later instances.
     */
    private static Date minDate;
    private static Date maxDate;

    private TextView labelView;
    private TextView dateText;
    /**
     * Holds the value currently shown; the dialogs are preset from it on each tap.
     */
    private Calendar calendar;
    private String valueKey;
    /**
     * Display format taken from the text after '|' in the binding; when null, setDateValue picks a
     * format code from the control mode.
     */
    private String dateFormat;

    public DateTimeFieldView(Context context, CloudApplication appModel, DateAction dateControl, ViewModel viewModel, Metrics.MetricsId metricsId) {
        super(context, appModel, dateControl, viewModel, metricsId);
    }

    /**
     * The date part comes from the epoch instant 0 in the default time zone, so only hour and
     * minute carry meaning for a time-only value.
     */
    private Date dateFromTime(int hourofday, int minute) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTimeInMillis(0);
        return applyTime(hourofday, minute, cal);
    }

    /**
     * set leaves the hour, minute and second of the current moment in place; monthOfYear is
     * zero-based, as DatePicker reports it, so 0 means January.
     */
    private Date dateFromDay(int year, int monthOfYear, int dayofmonth) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.set(year, monthOfYear, dayofmonth);
        return cal.getTime();
    }

    private Date dateFromDayAndTime(int year, int monthOfYear, int dayofmonth, int timeofday, int minute) {
        Calendar cal = GregorianCalendar.getInstance();
        cal.set(year, monthOfYear, dayofmonth);
        return applyTime(timeofday, minute, cal);
    }

    /**
     * Clearing seconds and milliseconds makes two picks of the same minute give equal Date values.
     */
    private Date applyTime(int hours, int minutes, Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    private void setDateValue(Date date) {
        // An explicit format wins; otherwise the mode chooses a format code, and with no mode the
        // null format is passed to StringUtils.formatDate as is.
        String format = dateFormat;
        if(format == null) {
            if(getOneControl().getMode() != null) {
                switch (getOneControl().getMode()) {
                    case DateTime:
                        format = "g";
                        break;
                    case Time:
                        format = "t";
                        break;
                    case Date:
                        format = "d";
                        break;
                }
            }
        }
        dateText.setText(StringUtils.formatDate(date, format));
        // The view model always receives the value in the fixed "i" format, whatever is displayed;
        // without a binding key nothing is written back.
        if (valueKey != null) {
            getViewModel().fillField(valueKey, StringUtils.formatDate(date, "i"));
        }
        // Updating calendar last keeps the next dialog in step with what is shown.
        calendar.setTime(date);
    }

    @Override
    protected void initializeControl() {
        inflate(getContext(), R.layout.app_datetime_field, this);
        dateText = findViewById(R.id.appdatetimefielddate);
        dateText.setHint(getContext().getString(R.string.touch_to_choose));
        // TYPE_NULL requests no text input, so the value changes only through the dialogs.
        dateText.setInputType(InputType.TYPE_NULL);

        // Engines below version 6 show a separate label view, which onBecameVisible fills; later
        // engines align the date text instead.
        if (getCloudApplication().getEngineVersion() < 6) {
            labelView = findViewById(R.id.appdatetimefieldlabel);
            labelView.setVisibility(View.VISIBLE);
        } else {
            dateText.setGravity(getOneControl().getAlignment().getGravity());
        }
        valueKey = getOneControl().getValue();
        dateFormat = null;
        // A display format may follow '|' inside the value binding
        if(valueKey != null  && valueKey.contains("|")) {
            // Example: a binding "{Due|d}" gives dateFormat "d", while valueKey keeps the full
            // string, format included, as the view-model key.
            dateFormat = valueKey.substring(valueKey.indexOf('|') + 1).replace("}", "");
        }

        calendar = GregorianCalendar.getInstance();

        // The date and time dialogs are built once; the touch listener resets them from calendar
        // before each show.
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), (datePicker, year, monthOfYear, dayofmonth) -> {
            try {
                Date selectedDate = dateFromDay(year, monthOfYear, dayofmonth);
                setDateValue(selectedDate);
            } catch (Exception ex) {
                AppLogger.info(ex.getMessage(), ex);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), (timePicker, hourofday, minute) -> {
            try {
                Date selectedDate = dateFromTime(hourofday, minute);
                setDateValue(selectedDate);
            } catch (Exception ex) {
                AppLogger.info(ex.getMessage(), ex);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(getContext()));

        Dialog dateTimeDialog = new Dialog(getContext());
        dateTimeDialog.setTitle(getContext().getString(R.string.setdatetime_dialog));
        dateTimeDialog.setContentView(R.layout.datetime_dialog);

        DatePicker datePickerInDateTimePicker = dateTimeDialog.findViewById(R.id.datePicker1);
        TimePicker timePickerInDateTimePicker = dateTimeDialog.findViewById(R.id.timePicker1);
        timePickerInDateTimePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getContext()));
        datePickerInDateTimePicker.setCalendarViewShown(false);
        // Runs only while either limit is unset; the parse uses this instance's dateFormat, and if
        // either parse returns null no limits are set on the picker.
        if(maxDate == null || minDate == null) {
            maxDate = StringUtils.parseDateWithFormat("9999-12-31T23:59:59", dateFormat);
            minDate = StringUtils.parseDateWithFormat("0001-01-01T00:00:00", dateFormat);
        }
        if(maxDate != null && minDate != null) {
            datePickerInDateTimePicker.setMinDate(minDate.getTime());
            datePickerInDateTimePicker.setMaxDate(maxDate.getTime());
        }

        Button buttonDone = dateTimeDialog.findViewById(R.id.button1);
        // Combines the inline date and time pickers into one value; the dialog closes even if
        // building the value threw.
        buttonDone.setOnClickListener(view -> {
            try {
                int month = datePickerInDateTimePicker.getMonth();
                int day = datePickerInDateTimePicker.getDayOfMonth();
                Date selectedDate = dateFromDayAndTime(datePickerInDateTimePicker.getYear(), month, day, timePickerInDateTimePicker.getHour(), timePickerInDateTimePicker.getMinute());
                setDateValue(selectedDate);
            } catch (Exception ex) {
                AppLogger.info(ex.getMessage(), ex);
            }
            dateTimeDialog.dismiss();
        });

        // Acts only on ACTION_UP and only when a mode is set; each case first loads the calendar
        // value into its picker so it opens on what is shown.
        dateText.setOnTouchListener((view, event) -> {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && getOneControl().getMode() != null) {

                switch (getOneControl().getMode()) {
                    case DateTime:
                        datePickerInDateTimePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        timePickerInDateTimePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                        timePickerInDateTimePicker.setMinute(calendar.get(Calendar.MINUTE));
                        dateTimeDialog.show();
                        break;
                    case Time:
                        timePickerDialog.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                        timePickerDialog.show();
                        break;
                    case Date:
                        datePickerDialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show();
                        break;
                }
            }
            // The event still reaches the view's own handling, and returning true marks it
            // consumed by this listener.
            view.onTouchEvent(event);
            return true;
        });
    }

    @Override
    protected void onBecameVisible() {
        Function0<Unit> callback = createMetricsCallback();

        if (getCloudApplication().getEngineVersion() < 6) {
            labelView.setText(getViewModel().resolveBindings(getOneControl().getLabel()));
        }
        String dateValue = (String) (valueKey != null ? getViewModel().getValue(valueKey) : "");
        if (StringUtils.isNotEmpty(dateValue)) {
            Date d = StringUtils.parseDateWithFormat(dateValue, dateFormat);
            setDateValue(d);
        } else {
            dateText.setText("");
        }
        // The field is enabled only when isFullWidth reports true.
        setEnabled(isFullWidth());
        runCallback(callback);
    }

}
