/*
 * Opening screen of the draw flow inside talismanContainer, with a main-menu button and a start
 * button. The main-menu button adds a mainMenu fragment tagged mmenu over this one. The start
 * button replaces this screen with TalismanStep1. Both transactions go on the back stack, so back
 * returns to this screen.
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

public class TalismanMain extends Fragment {

    View innerView;
    ImageButton mainMenu;
    ImageButton startThrow;

    public TalismanMain() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        innerView = inflater.inflate(R.layout.talisman_main, container, false);
        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            // 回主選單
            @Override
            public void onClick(View v) {
                FragmentManager fgManager = getFragmentManager();
                FragmentTransaction fgTransaction = fgManager.beginTransaction();
                // add rather than replace keeps this fragment's view underneath the menu, and back
                // removes only the menu.
                fgTransaction.add(R.id.talismanContainer, new mainMenu(), "mmenu")
                        .addToBackStack("talismanMain")
                        .commit();
            }
        });
        startThrow = (ImageButton) innerView.findViewById(R.id.talismanThrow);

        init();
        return innerView;
    }

    public void init() {
        startThrow.setOnClickListener(new View.OnClickListener() {
            // 開始擲籤
            @Override
            public void onClick(View v) {
                FragmentManager fgManager = getFragmentManager();
                FragmentTransaction fgTransaction = fgManager.beginTransaction();
                // Pushed under the name talismanMain, so back from the first step recreates this
                // screen's view.
                fgTransaction.replace(R.id.talismanContainer, new TalismanStep1())
                        .addToBackStack("talismanMain")
                        .commit();
            }
        });
    }
}
