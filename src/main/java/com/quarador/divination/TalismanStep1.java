/*
 * First step of the draw: plays the tube animation and waits for an upward swipe anywhere on the
 * screen. The touch listener stores the press point in downX and downY and, on release, compares
 * it with the lift point. A long enough, mostly vertical upward swipe replaces this screen with
 * TalismanStep2 on the back stack. The main-menu button adds a mainMenu fragment over the
 * container.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

public class TalismanStep1 extends Fragment {

    View innerView;
    ImageButton mainMenu;
    ImageView qiantong;
    float downX;
    float downY;
    float upX;
    float upY;

    public TalismanStep1() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        innerView = inflater.inflate(R.layout.talisman_step1, container, false);
        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            // 回主選單
            @Override
            public void onClick(View v) {
                FragmentManager fgManager = getFragmentManager();
                FragmentTransaction fgTransaction = fgManager.beginTransaction();
                fgTransaction.add(R.id.talismanContainer, new mainMenu(), "mmenu")
                        .addToBackStack("talismanStep1")
                        .commit();
            }
        });
        qiantong = (ImageView) innerView.findViewById(R.id.talismanMain_image);

        init();
        return innerView;
    }

    public void init() {
        // 籤筒動畫
        qiantong.setImageResource(R.drawable.qiantong);
        // The cast holds only if R.drawable.qiantong is a frame animation; start() then runs its
        // frames.
        AnimationDrawable animationDrawable = (AnimationDrawable) qiantong
                .getDrawable();
        animationDrawable.start();

        // 上滑
        innerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for the down event makes the view deliver the later move and up
                // events; any other action, such as cancel, returns false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves are consumed but ignored; only the two end points matter.
                        break;

                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        float left_right_distance = Math.abs(upX - downX);
                        float up_down_distance = Math.abs(upY - downY);
                        double distance = Math.sqrt(left_right_distance
                                * left_right_distance + up_down_distance
                                * up_down_distance);
                        // Angle of the swipe from the horizontal, in degrees. Example: down at
                        // (100,500) and up at (160,300) give 60 across, 200 up and a distance of
                        // about 208.8; asin(0.958) is about 73, so the swipe counts. A tap at one
                        // point gives 0/0, which is NaN, and Math.round turns that into 0.
                        int angle = Math
                                .round((float) (Math.asin(up_down_distance / distance)
                                        / Math.PI * 180));
                        // upY must be more than 150 pixels above downY; the threshold is in
                        // pixels, not dp, so the needed physical length depends on the screen. An
                        // angle over 45 means the move is more vertical than horizontal.
                        if ((upY < (downY - 150)) && angle > 45) {
                            FragmentManager fgManager = getFragmentManager();
                            FragmentTransaction fgTransaction = fgManager.beginTransaction();
                            fgTransaction.replace(R.id.talismanContainer, new TalismanStep2())
                                    .addToBackStack("TalismanStep1")
                                    .commit();

                        }
                        break;

                    default:
                        return false;
                }
                return true;
            }
        });
    }
}
