// Stand-in for Android-PickerView (not served by any registry here): shows the platform DatePickerDialog, only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar selected = Calendar.getInstance();
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(Context context, OnTimeSelectListener listener, Calendar date, Calendar start, Calendar end) {
        this.context = context;
        this.listener = listener;
        this.start = start;
        this.end = end;
        if (date != null) selected.setTimeInMillis(date.getTimeInMillis());
    }

    /** Opens a date picker on the current selection; a confirmed pick is remembered and passed to the listener. */
    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(context, (picker, year, month, day) -> {
            selected.clear();
            selected.set(year, month, day, 0, 0, 0);
            if (listener != null) listener.onTimeSelect(selected.getTime(), picker);
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        long min = start == null ? Long.MIN_VALUE : startOfDay(start);
        if (start != null) dialog.getDatePicker().setMinDate(min);
        // an end before the start (possible with the caller's computed range) is ignored rather than crashing the picker
        if (end != null && startOfDay(end) >= min) dialog.getDatePicker().setMaxDate(endOfDay(end));
        dialog.show();
    }

    private static long startOfDay(Calendar c) {
        return dayAt(c, 0, 0, 0, 0);
    }

    private static long endOfDay(Calendar c) {
        return dayAt(c, 23, 59, 59, 999);
    }

    private static long dayAt(Calendar c, int hour, int minute, int second, int millis) {
        Calendar d = Calendar.getInstance();
        d.clear();
        d.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), hour, minute, second);
        d.set(Calendar.MILLISECOND, millis);
        return d.getTimeInMillis();
    }
}
