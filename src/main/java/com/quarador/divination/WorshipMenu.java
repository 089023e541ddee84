/*
 * Inflates the worship_menu layout and wires up only its main-menu button. Clicking that button
 * adds a new mainMenu fragment over worshipContainer instead of replacing this screen.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class WorshipMenu extends Fragment {
    View innerView;
    ImageButton mainMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.worship_menu, container, false);

        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // The transaction is recorded on the back stack under "WorshipMenu", so Back
                // removes the menu and shows this screen again.
                fragmentTransaction
                        .add(R.id.worshipContainer, new mainMenu(), "mmenu")
                        .addToBackStack("WorshipMenu")
                        .commit();
            }
        });

        return innerView;
    }
}
