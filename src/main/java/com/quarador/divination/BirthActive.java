package com.quarador.divination;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Deity birthday section: opens on BirthMenu.
 */
public class BirthActive extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_birth);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // On recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.birthContainer, new BirthMenu(), "BirthMenu").commit();
        }
    }
}
