package com.quarador.divination;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Calendar section: opens on today's page, CalendarInner.
 */
public class CalendarActive extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_calendar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // On recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.calendarContainer, new CalendarInner(), "CalendarInner").commit();
        }
    }
}
