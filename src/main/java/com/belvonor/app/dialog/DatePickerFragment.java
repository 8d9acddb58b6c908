/*
 * Wraps the platform date picker in a fragment that the user cannot dismiss by tapping outside or
 * pressing back. It opens on a date given in milliseconds and reports the chosen day as epoch
 * milliseconds to a listener. The starting date is read from the fragment arguments in onCreate,
 * before onCreateDialog builds the picker.
 */
package com.belvonor.app.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment {

    private Calendar calendar;

    private OnDateSelectedListener listener;

    public static DatePickerFragment newInstance(long defaultTime) {
        Bundle args = new Bundle();
        args.putLong("defaultTime", defaultTime);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initCalendar() {
        calendar = Calendar.getInstance();
        Bundle arguments = getArguments();
        // Without a "defaultTime" argument, the picker opens on the current date.
        if (arguments != null && arguments.containsKey("defaultTime")) {
            calendar.setTime(new Date(arguments.getLong("defaultTime")));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        initCalendar();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // The result starts from the current moment and only the year, month and day are
                // replaced. The returned millis therefore keep the current hour, minute, second
                // and millisecond. The picker's month is zero-based, matching Calendar.MONTH.
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.set(year, month, dayOfMonth);

                if (listener != null) {
                    listener.onDateSelected(selectedDate.getTimeInMillis());
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(long time);
    }

}
