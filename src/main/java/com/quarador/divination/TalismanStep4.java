/*
 * Shows a randomly drawn result for the fourth step and sets where its explanation button leads:
 * back to an earlier point in the back stack, or forward to TalismanStep5. onCreateView inflates
 * the layout and binds the menu button, the wildRice image and the explanation button. It then
 * calls init, which needs those views to be bound already. The fields hold views from this
 * fragment's own inflated layout.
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
import android.widget.ImageView;

public class TalismanStep4 extends Fragment {
    View innerView;
    ImageButton mainMenu;
    ImageView wildRice;
    ImageButton explanation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        innerView = inflater.inflate(R.layout.talisman_step4, container, false);

        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Adds a new mainMenu fragment on top of the container instead of replacing this
                // step. The back stack entry lets Back take the menu away again.
                fragmentTransaction
                        .add(R.id.talismanContainer, new mainMenu(), "mmenu")
                        .addToBackStack("talismanStep4")
                        .commit();
            }
        });

        wildRice = (ImageView)innerView.findViewById(R.id.wildRice);
        explanation = (ImageButton)innerView.findViewById(R.id.explanation);

        init();

        return innerView;
    }

    public void init(){
        // Math.random() is in [0,1), so *4+1 falls in [1,5) and the cast gives 1 to 4 with equal
        // odds. For example, 0.6 gives 3.4, which becomes 3. Cases 1 and 2 send the user to
        // rethrow, and 3 and 4 both go on, so half the draws proceed.
        int step4Result = (int)(Math.random() * 4 + 1);
        switch (step4Result){
            case 1:
                wildRice.setImageResource(R.drawable.wild_rice_1);
                explanation.setImageResource(R.drawable.rethrow);
                explanation.setOnClickListener(backToStart);
                break;
            case 2:
                wildRice.setImageResource(R.drawable.wild_rice_2);
                explanation.setImageResource(R.drawable.rethrow);
                explanation.setOnClickListener(backToStart);
                break;
            // Results 3 and 4 change no image, so whatever the layout sets for wildRice and
            // explanation stays in place.
            default:
                explanation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        fragmentTransaction
                                .replace(R.id.talismanContainer, new TalismanStep5())
                                .addToBackStack("TalismanStep4")
                                .commit();
                    }
                });
                break;
        }
    }

    /*
     *  返回重擲
     * */
    View.OnClickListener backToStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getFragmentManager();
            int entryID = 0;
            int entryCount = fragmentManager.getBackStackEntryCount();
            // Entries are read by index while the pops are still queued. The first pass, at index
            // 2, therefore removes entry 2 and everything above it. Later passes name entries that
            // pass already removes. When the count is 2 or less the loop does not run.
            for(int i = 2; i < entryCount ; i++){
                entryID = fragmentManager.getBackStackEntryAt(i).getId();
                fragmentManager.popBackStack(entryID, fragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // Removes the top of whatever is left. After the loop that is entry 1, so only the
            // first entry remains.
            fragmentManager.popBackStack();
        }
    };
}
