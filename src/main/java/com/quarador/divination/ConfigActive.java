/*
 * Shows the settings screen: it inflates active_config, hides the support action bar, and on first
 * creation adds a ConfigFragment tagged Config into configContainer.
 */
package com.quarador.divination;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

public class ConfigActive extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_config);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // On recreation the fragment manager restores ConfigFragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.configContainer, new ConfigFragment(), "Config").commit();
        }
    }
}
