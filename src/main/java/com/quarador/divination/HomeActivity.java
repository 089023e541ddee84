/*
 * Runs the home screen: it hides the action bar, puts a PlaceholderFragment holding five image
 * buttons into the container, and turns a clicked button into the launch of a matching activity
 * through clickHandler. While the fragment inflates, the button heights are still zero, so it
 * waits for the first global layout pass and then calls setMargin once to stack four of the
 * buttons at equal steps down the right edge. When the activity is destroyed for any reason other
 * than a configuration change, the whole process exits.
 */
package com.quarador.divination;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class HomeActivity extends ActionBarActivity {
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving home ends the app; a rotation only makes the screen again.
        if (!isChangingConfigurations()) System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // Only on a fresh start: after a rotation the fragment manager restores the fragment it
        // already holds, and adding another here would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new PlaceholderFragment()).commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action; returning true keeps the click
            // from going on to the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps the clicked view's id to an activity and starts it; an id outside the five cases leaves
     * intent null, so nothing starts. The public (View) signature is the form that an
     * android:onClick layout attribute calls.
     */
    public void clickHandler(View view){
        Intent intent = null;

        switch (view.getId()) {
            case R.id.Calendar:
                intent = new Intent(this, CalendarActive.class);
                break;
            case R.id.Birth:
                intent = new Intent(this, BirthActive.class);
                break;
            case R.id.Talisman:
                intent = new Intent(this, TalismanActive.class);
                break;
            case R.id.Worship:
                intent = new Intent(this, WorshipActive.class);
                break;
            case R.id.Memo:
                intent = new Intent(this, MemoActive.class);
                break;
        }
        if (intent != null)  startActivity(intent);
    }

        /**
         * A placeholder fragment containing a simple view.
         */
    public static class PlaceholderFragment extends Fragment {
        RelativeLayout homeMenu;
        ImageButton calendar;
        ImageButton birth;
        ImageButton divination;
        ImageButton worship;
        ImageButton memo;
        ImageButton player;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_home, container, false);

            calendar = (ImageButton) rootView.findViewById(R.id.Calendar);
            birth = (ImageButton) rootView.findViewById(R.id.Birth);
            // The Talisman button is kept in the divination field, which setMargin places at the
            // second step.
            divination = (ImageButton) rootView.findViewById(R.id.Talisman);
            worship = (ImageButton) rootView.findViewById(R.id.Worship);
            memo = (ImageButton) rootView.findViewById(R.id.Memo);

            homeMenu = (RelativeLayout) rootView.findViewById(R.id.HomeMenu);
            // Heights read at this point would still be zero, so measuring waits for the layout
            // listener below.
            ViewTreeObserver vto = homeMenu.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    setMargin();
                    // Removing the listener makes setMargin run only once; its new layout params
                    // cause another layout pass, which would otherwise call it again. @TargetApi
                    // marks API 16, the level at which removeOnGlobalLayoutListener exists.
                    homeMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            return rootView;
        }

        /**
         * Spreads the gap left by one image over five steps and offsets four buttons by one to
         * four steps from the layout's top. For a 600 px layout and 150 px images, (600 - 150) / 5
         * = 90, which gives tops at 90, 180, 270 and 360. For 1000 and 100, the step of 180 is
         * capped at 100, so no step exceeds an image's height. The Calendar button keeps the
         * position its layout file gives it.
         */
        private void setMargin() {
            int layoutHeight = homeMenu.getHeight();
            int imageHeight = memo.getHeight();
            int marginTop = (layoutHeight - imageHeight) / 5;

            if (marginTop > imageHeight) marginTop = imageHeight;

            // Fresh params replace any rules from the layout file, so each button keeps only right
            // alignment and a top margin, and its offset counts from the parent's top.
            RelativeLayout.LayoutParams birthParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            birthParams.setMargins(0, marginTop, 0, 0);
            birthParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            birth.setLayoutParams(birthParams);

            RelativeLayout.LayoutParams talismanParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            talismanParams.setMargins(0, marginTop * 2, 0, 0);
            talismanParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            divination.setLayoutParams(talismanParams);

            RelativeLayout.LayoutParams worshipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            worshipParams.setMargins(0, marginTop * 3, 0, 0);
            worshipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            worship.setLayoutParams(worshipParams);

            RelativeLayout.LayoutParams memoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            memoParams.setMargins(0, marginTop * 4, 0, 0);
            memoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            memo.setLayoutParams(memoParams);
        }
    }
}
