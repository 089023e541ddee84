/*
 * Is a DatePickerDialog built with the given date and listener that also builds a second
 * DatePickerDialog from the same arguments; getDatePickerDialog returns that second dialog, and
 * onDateChanged sets its title.
 */
package com.quarador.divination;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class CalendarPickerDialog extends DatePickerDialog implements DatePicker.OnDateChangedListener {
    private DatePickerDialog datePickerDialog;
    public CalendarPickerDialog(Context context, OnDateSetListener callBack, int YEAR, int MONTH, int DAY) {
        super(context, callBack, YEAR, MONTH, DAY);
        datePickerDialog = new DatePickerDialog(context, callBack, YEAR, MONTH, DAY);
        datePickerDialog.getDatePicker().init(YEAR, MONTH, DAY, null);
    }

    public void onDateChanged() {
        datePickerDialog.setTitle("請選擇日期");
    }

    public DatePickerDialog getDatePickerDialog(){
        return datePickerDialog;
    }
}
