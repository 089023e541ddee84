package com.quarador.divination;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

/**
 * Fortune-stick draw: opens on TalismanMain; the steps replace each other in talismanContainer.
 */
public class TalismanActive extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_talisman);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // On recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.talismanContainer, new TalismanMain(), "TalismanMain").commit();
        }
    }
}
