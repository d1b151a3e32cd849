/*
 * Builds a date dialog from three NumberPicker wheels laid out in a horizontal row inside an
 * AlertDialog: the year within YEAR_RANGE of the start year, the twelve month names, and the day.
 * newInstance stores the listener and start date in fields that onCreateDialog reads. setThemeDark
 * must be called before the dialog is created to choose the dark Material alert theme. Changing
 * the year or month resets the day wheel's maximum to that month's length, and OK passes the three
 * wheel values to the listener.
 */
package com.valdelix.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.valdelix.persianmaterialdatetimepicker.utils.PersianCalendarUtils;

/**
 * Persian date picker: year, month and day wheels and an OK button that reports the date to the
 * listener. Months are zero-based.
 */
public class DatePickerDialog extends DialogFragment {

    private static final String[] MONTH_NAMES = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };
    /**
     * The year wheel spans year - 100 to year + 100 and does not wrap, so scrolling stops at
     * either end.
     */
    private static final int YEAR_RANGE = 100;

    private OnDateSetListener callBack;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private boolean themeDark;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = callBack;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker yearPicker = new NumberPicker(getActivity());
        final NumberPicker monthPicker = new NumberPicker(getActivity());
        final NumberPicker dayPicker = new NumberPicker(getActivity());

        yearPicker.setMinValue(year - YEAR_RANGE);
        yearPicker.setMaxValue(year + YEAR_RANGE);
        yearPicker.setValue(year);
        yearPicker.setWrapSelectorWheel(false);

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(MONTH_NAMES);
        monthPicker.setValue(monthOfYear);

        dayPicker.setMinValue(1);
        // The maximum is set before the value so that a start day of 31 is accepted in months 0 to
        // 5.
        dayPicker.setMaxValue(daysInMonth(year, monthOfYear));
        dayPicker.setValue(dayOfMonth);

        NumberPicker.OnValueChangeListener dateChanged = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Both the year and month wheels trigger this, because the length of month 11
                // depends on the year. If the shown day exceeds the new maximum,
                // NumberPicker.setMaxValue lowers the day to it; for example, day 31 becomes 30
                // when the month changes to 6.
                dayPicker.setMaxValue(daysInMonth(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(dateChanged);
        monthPicker.setOnValueChangedListener(dateChanged);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (NumberPicker picker : new NumberPicker[] {yearPicker, monthPicker, dayPicker}) {
            // Values change only by scrolling, so no typed value is left uncommitted.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // Width 0 with weight 1 splits the row into three equal columns.
            layout.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        return new AlertDialog.Builder(getActivity(), themeDark
                ? android.R.style.Theme_Material_Dialog_Alert
                : android.R.style.Theme_Material_Light_Dialog_Alert)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The values come straight from the wheels, so the month is zero-based, as
                        // in newInstance, and the day is one-based.
                        callBack.onDateSet(DatePickerDialog.this, yearPicker.getValue(),
                                monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .create();
    }

    /**
     * Months 0-5 have 31 days, 6-10 have 30, and the last has 30 in a leap year, else 29.
     */
    private static int daysInMonth(int year, int month) {
        if (month < 6)
            return 31;
        // For example, month 8 gives 30, and month 11 gives 30 only when isPersianLeapYear(year)
        // holds, otherwise 29.
        if (month < 11 || PersianCalendarUtils.isPersianLeapYear(year))
            return 30;
        return 29;
    }

    public interface OnDateSetListener {
        /**
         * Receives the chosen year, the month as 0 to 11 and the day of the month starting at 1.
         */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }
}
