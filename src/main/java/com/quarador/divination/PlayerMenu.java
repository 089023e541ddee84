/*
 * Fragment that only inflates the player_menu layout and keeps its root view; it adds no listeners
 * or state of its own.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PlayerMenu extends Fragment {

    View innerView;


    public PlayerMenu() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        innerView = inflater.inflate(R.layout.player_menu, container, false);

        return innerView;
    }
}
