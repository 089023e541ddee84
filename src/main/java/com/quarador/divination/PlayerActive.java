/*
 * Hosts the player section in one container. On a fresh start onCreate puts PlayerMenu in place.
 * clickHandler is bound to the menu items: it maps the tapped item to a number from 1 to 4 and
 * swaps in a PlayerInner built for that number. Each swap is saved on the back stack, so Back
 * returns to the menu.
 */
package com.quarador.divination;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Player section: opens on PlayerMenu, whose four items call clickHandler.
 */
public class PlayerActive extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_player);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
        // On recreation the fragment manager restores the screens itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.playerContainer, new PlayerMenu(), "PlayerMenu").commit();
        }
    }

    /**
     * Public and taking a View so the PlayerMenu layout can name it as the click handler; the ids
     * it switches on are that layout's four items.
     */
    public void clickHandler(View view) {
        // Stays 0 for any other view id, and then nothing opens.
        int id = 0;

        switch (view.getId()) {
            case R.id.playerMenu_item1:
                id = 1;
                break;

            case R.id.playerMenu_item2:
                id = 2;
                break;

            case R.id.playerMenu_item3:
                id = 3;
                break;

            case R.id.playerMenu_item4:
                id = 4;
                break;
        }
        if (id != 0) {
            FragmentManager fgManager = this.getFragmentManager();
            FragmentTransaction fgTransaction = fgManager.beginTransaction();
            // replace takes the menu out of the container, and addToBackStack(null) records the
            // swap without a name so Back can undo it.
            fgTransaction.replace(R.id.playerContainer, PlayerInner.newInstance(id))
                    .addToBackStack(null)
                    .commit();
        }
    }
}
