// Stand-in for Android-PickerView (not served by any registry here): the date-picked callback, only what this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** Called with the picked date (time of day 00:00) and the picker view. */
    void onTimeSelect(Date date, View v);
}
