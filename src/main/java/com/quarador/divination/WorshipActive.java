/*
 * Hosts the worship section. On a fresh start onCreate shows WorshipMenu in worshipContainer.
 * clickHandler turns the tapped category button into one of four keys, god, personal, company or
 * ancestry, and replaces the menu with a WorshipList for that key. The list goes in under the tag
 * "worshipList", and the transaction is saved on the back stack under the name "WorshipMenu", so
 * Back returns to the menu.
 */
package com.quarador.divination;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Worship section: opens on WorshipMenu, whose category buttons call clickHandler.
 */
public class WorshipActive extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_worship);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // On recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.worshipContainer, new WorshipMenu(), "WorshipMenu").commit();
        }
    }

    /**
     * Public and taking a View so the WorshipMenu layout can name it as the handler of its
     * category buttons.
     */
    public void clickHandler(View view) {
        // Stays null for any other view id, and then nothing opens.
        String category = null;

        switch (view.getId()) {
            case R.id.worshipMenu_god:
                category = "god";
                break;

            case R.id.worshipMenu_personal:
                category = "personal";
                break;

            case R.id.worshipMenu_company:
                category = "company";
                break;

            case R.id.worshipMenu_ancestry:
                category = "ancestry";
                break;
        }
        if (category != null) {
            FragmentManager fgManager = this.getFragmentManager();
            FragmentTransaction fgTransaction = fgManager.beginTransaction();
            // The tag lets the list be found later with findFragmentByTag, and the back-stack
            // entry can be popped by its name.
            fgTransaction.replace(R.id.worshipContainer, WorshipList.newInstance(category), "worshipList")
                    .addToBackStack("WorshipMenu")
                    .commit();
        }
    }
}
