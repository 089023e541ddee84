/*
 * Shows a month grid of days and lets the user step between months or open a single day. The month
 * Calendar is passed to CalendarAdapter when the adapter is built. The arrow buttons and taps on
 * edge cells change month, then refreshCalendar has the adapter rebuild its days and resets the
 * year and month headings. Tapping a day the adapter accepts adds CalendarInner2 for that date
 * string on top, with a back-stack entry so Back returns to the grid.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarMonthly extends Fragment {

    View innerView;
    public CalendarAdapter adapter;
    public ArrayList<String> items;
    ImageButton mainMenu, goPrevMonth, goNextMonth;
    GridView gridview;
    public Calendar month;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.calendar_monthly, container, false);
        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction
                        .add(R.id.calendarContainer, new mainMenu(), "mmenu")
                        .addToBackStack("calendarMonthly")
                        .commit();
            }
        });
        // month starts at the current date and is changed in place by setNextMonth and
        // setPreviousMonth.
        month = Calendar.getInstance();
        items = new ArrayList<>();
        adapter = new CalendarAdapter(innerView.getContext(), month);
        gridview = (GridView) innerView.findViewById(R.id.calendarGrid);
        gridview.setAdapter(adapter);
        TextView calendarYear = (TextView) innerView.findViewById(R.id.calendarMonthky_year);
        TextView calendarMonth = (TextView) innerView.findViewById(R.id.calendarMonthly_month);
        calendarYear.setText(DateFormat.format("yyyy", month));
        calendarYear.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        calendarMonth.setText(DateFormat.format("MMMM", month));
        calendarMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        goPrevMonth = (ImageButton) innerView.findViewById(R.id.preMonth);
        goPrevMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setPreviousMonth();
                refreshCalendar();
            }
        });
        goNextMonth = (ImageButton) innerView.findViewById(R.id.nextMonth);
        goNextMonth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setNextMonth();
                refreshCalendar();
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The date string is read before any refresh below, so it still names the tapped
                // day after the grid moves; CalendarInner2 parses it as yyyy-MM-dd.
                String selectedGridDate = CalendarAdapter.dayString.get(position);
                // Takes the day part and drops leading zeros, so 07 becomes 7 before parsing.
                String gridValueString = selectedGridDate.split("-")[2].replaceFirst("^0*", "");
                int gridValue = Integer.parseInt(gridValueString);
                // Navigate to previous month.
                if ((gridValue > 10) && (position < 8)) {
                    setPreviousMonth();
                    refreshCalendar();
                }
                // Navigate to next month.
                else if ((gridValue < 7) && (position > 28)) {
                    setNextMonth();
                    refreshCalendar();
                }
                // The detail view opens only when setSelected returns true for the tapped cell.
                if(((CalendarAdapter) parent.getAdapter()).setSelected(v)){
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction
                            .add(R.id.calendarContainer, CalendarInner2.newInstance(selectedGridDate), "CalendarInner2")
                            .addToBackStack("calendarMonthly")
                            .commit();
                }
            }
        });
        return innerView;
    }

    /**
     * At the highest month the year goes up by one and the month wraps to the lowest with the day
     * set to 1; otherwise only the month field is raised.
     */
    protected void setNextMonth() {
        if (month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {
            month.set((month.get(Calendar.YEAR) + 1), month.getActualMinimum(Calendar.MONTH), 1);
        } else month.set(Calendar.MONTH, month.get(Calendar.MONTH) + 1);
    }

    /**
     * At the lowest month the year goes down by one and the month wraps to the highest with the
     * day set to 1.
     */
    protected void setPreviousMonth() {
        if (month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {
            month.set((month.get(Calendar.YEAR) - 1), month.getActualMaximum(Calendar.MONTH), 1);
        } else month.set(Calendar.MONTH, month.get(Calendar.MONTH) - 1);
    }


    /**
     * refreshDays runs before notifyDataSetChanged so the grid redraws from the new day list; the
     * headings are then formatted again from month.
     */
    public void refreshCalendar() {
        TextView calendarYear = (TextView) innerView.findViewById(R.id.calendarMonthky_year);
        TextView calendarMonth = (TextView) innerView.findViewById(R.id.calendarMonthly_month);
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        calendarYear.setText(DateFormat.format("yyyy", month));
        calendarMonth.setText(DateFormat.format("MMMM", month));
    }
}
