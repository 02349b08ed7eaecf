/*
 * Stand-in for the ICS-style date picker dialog library: a small replacement over Android's own
 * DatePickerDialog, with the members the app calls.
 */
package ics.datepicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog that hands the chosen day to its DatePickerListener when confirmed. It opens
 * on today until updateDate is called.
 */
public class ICSDatePickerDialog extends DatePickerDialog {
    private DatePickerListener datePickListener;

    public ICSDatePickerDialog(Context context) {
        this(context, Calendar.getInstance());
    }

    private ICSDatePickerDialog(Context context, Calendar today) {
        super(context, null, today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
    }

    public void setMaxDate(long maxDate) {
        getDatePicker().setMaxDate(maxDate);
    }

    public void updateDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setDatePickListener(DatePickerListener datePickListener) {
        this.datePickListener = datePickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        if (which == BUTTON_POSITIVE && datePickListener != null) {
            DatePicker picker = getDatePicker();
            picker.clearFocus();
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
            datePickListener.onPickDate(calendar);
        }
    }

    public interface DatePickerListener {
        void onPickDate(Calendar calendar);
    }
}
