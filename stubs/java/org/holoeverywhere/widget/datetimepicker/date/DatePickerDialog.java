/*
 * Stand-in for the HoloEverywhere library's date picker
 * org.holoeverywhere.widget.datetimepicker.date.DatePickerDialog: a support-v4 DialogFragment
 * showing the platform date picker dialog, limited to the year range, that reports the picked
 * date (month zero-based) to its OnDateSetListener.
 */
package org.holoeverywhere.widget.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String TAG = "DatePickerDialog";

    private OnDateSetListener mCallBack;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mMinYear = 1900;
    private int mMaxYear = 2100;

    public DatePickerDialog() {
    }

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear,
            int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.mCallBack = callBack;
        dialog.setDate(year, monthOfYear, dayOfMonth);
        return dialog;
    }

    /**
     * The date the picker opens on next time it is shown.
     */
    public void setDate(int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
    }

    /**
     * Years from startYear (January 1) to endYear (December 31), both included.
     */
    public void setYearRange(int startYear, int endYear) {
        mMinYear = startYear;
        mMaxYear = endYear;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(), this,
                mYear, mMonth, mDay);
        DatePicker picker = dialog.getDatePicker();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(mMinYear, Calendar.JANUARY, 1);
        picker.setMinDate(calendar.getTimeInMillis());
        calendar.set(mMaxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        picker.setMaxDate(calendar.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        setDate(year, monthOfYear, dayOfMonth);
        if (mCallBack != null) {
            mCallBack.onDateSet(this, year, monthOfYear, dayOfMonth);
        }
    }
}
