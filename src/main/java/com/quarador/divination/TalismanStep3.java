/*
 * Third step of the draw: a throw button replaces this screen with TalismanStep4 and pushes the
 * change under TalismanStep3, so back returns here. A main-menu button adds a mainMenu fragment
 * over talismanContainer. The screen keeps no state of its own between the two.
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

public class TalismanStep3 extends Fragment {

    View innerView;
    ImageButton mainMenu;
    ImageButton wildRiceThrow;

    public TalismanStep3() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        innerView = inflater.inflate(R.layout.talisman_step3, container, false);
        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            // 回主選單
            @Override
            public void onClick(View v) {
                FragmentManager fgManager = getFragmentManager();
                FragmentTransaction fgTransaction = fgManager.beginTransaction();
                // add keeps this step under the menu instead of removing it.
                fgTransaction.add(R.id.talismanContainer, new mainMenu(), "mmenu")
                        .addToBackStack("talismanStep3")
                        .commit();
            }
        });
        wildRiceThrow = (ImageButton) innerView.findViewById(R.id.wildRiceThrow);

        init();
        return innerView;
    }

    public void init() {
        wildRiceThrow.setOnClickListener(new View.OnClickListener() {
            // 開始擲茭
            @Override
            public void onClick(View v) {
                FragmentManager fgManager = getFragmentManager();
                FragmentTransaction fgTransaction = fgManager.beginTransaction();
                // replace swaps this view out; the back stack entry recreates it when the user
                // goes back.
                fgTransaction.replace(R.id.talismanContainer, new TalismanStep4())
                        .addToBackStack("TalismanStep3")
                        .commit();
            }
        });
    }
}
