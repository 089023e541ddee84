/*
 * Builds the shared navigation menu from main_menu and wires its seven buttons, each to one
 * section activity. onCreateView must inflate innerView before any setButton call, because
 * setButton looks its button up in that view and each listener reads innerView for its context.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opaque menu that each section screen adds over itself under the tag "mmenu". Every button starts
 * its section's activity and closes the current one.
 */
public class mainMenu extends Fragment {

    View innerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.main_menu, container, false);

        setButton(R.id.mainMenu_calendar, CalendarActive.class);
        setButton(R.id.mainMenu_birth, BirthActive.class);
        setButton(R.id.mainMenu_talisman, TalismanActive.class);
        setButton(R.id.mainMenu_worship, WorshipActive.class);
        setButton(R.id.mainMenu_memo, MemoActive.class);
        setButton(R.id.mainMenu_config, ConfigActive.class);
        setButton(R.id.mainMenu_player, PlayerActive.class);

        return innerView;
    }

    /**
     * The class is final in the closure so each listener starts the activity it was wired with.
     */
    private void setButton(int buttonID, final Class<?> active) {
        innerView.findViewById(buttonID).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(innerView.getContext(), active);
                startActivity(intent);
                // The current section's activity is closed, so Back from the new section does not
                // return to it.
                getActivity().finish();
            }
        });
    }
}
