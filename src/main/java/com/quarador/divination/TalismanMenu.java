/*
 * Activity that hosts the talisman menu. It hides the action bar and puts TalismanMenuFragment in
 * divinationContainer. A tap on one of four menu entries replaces that fragment with TalismanInner
 * for the entry's tag. The nested fragment only wires the main-menu button, which lays a mainMenu
 * fragment over the container. Back leaves this activity for TalismanActive instead of popping
 * fragments.
 */
package com.quarador.divination;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class TalismanMenu extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.active_divination);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.divinationContainer, new TalismanMenuFragment()).commit();
        }
    }


    /**
     * Static, so the framework can create it without an outer Activity instance.
     */
    public static class TalismanMenuFragment extends Fragment {

        View innerView;
        ImageButton mainMenu;

        public TalismanMenuFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            innerView = inflater.inflate(R.layout.talisman_menu, container, false);
            mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
            mainMenu.setOnClickListener(new View.OnClickListener() {
                // 回主選單
                @Override
                public void onClick(View v) {
                    FragmentManager fgManager = getActivity().getFragmentManager();
                    FragmentTransaction fgTransaction = fgManager.beginTransaction();
                    // Goes through the Activity's fragment manager and uses add, so the menu
                    // overlays this screen instead of removing it.
                    fgTransaction.add(R.id.divinationContainer, new mainMenu(), "mmenu")
                            .addToBackStack("talismanMenu")
                            .commit();
                }
            });

            return innerView;
        }
    }

    @Override
    public void onBackPressed() {
        // Overrides the default, so back never pops the fragment back stack here: from
        // TalismanInner or an open mainMenu it also finishes this activity and opens
        // TalismanActive.
        finish();
        Intent intent = new Intent(this, TalismanActive.class);
        startActivity(intent);
    }

    /**
     * Takes the clicked view; only the ids talisman_menu01 to talisman_menu04 map to tags 1 to 4,
     * and any other id leaves tag 0 so nothing happens.
     */
    public void clickHandler(View view) {

        int tag = 0;

        switch (view.getId()) {
            case R.id.talisman_menu01:
                tag = 1;
                break;

            case R.id.talisman_menu02:
                tag = 2;
                break;

            case R.id.talisman_menu03:
                tag = 3;
                break;

            case R.id.talisman_menu04:
                tag = 4;
                break;
        }
        if (tag != 0) {
            FragmentManager fgManager = this.getFragmentManager();
            FragmentTransaction fgTransaction = fgManager.beginTransaction();
            // Pushed with no name, so TalismanInner's popBackStack returns to this menu.
            fgTransaction.replace(R.id.divinationContainer, TalismanInner.newInstance(tag))
                    .addToBackStack(null)
                    .commit();
        }
    }
}
