/*
 * Checks through Robolectric that the manifest's launcher is HomeActivity and that each of its
 * five home buttons starts the matching section activity. It also checks that recreating the
 * activity rebuilds a container with one child and the menu shown. The last check is that the
 * buttons below the first are stacked at gaps derived from the menu's height. start() is the
 * shared setup: it resolves the launch intent, drives the activity to resumed, then idles the main
 * looper so posted work has run before any assertion reads sizes.
 */
package com.quarador.divination;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HomeActivity is never finished here: its onDestroy then calls System.exit(0). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private HomeActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Building from the package's own launch intent rather than a bare class asserts the
        // manifest's launcher entry on the way.
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // Idling runs work posted to the main thread during setup; the margin checks in
        // assertStacked read values that depend on laid-out heights.
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void eachHomeButtonStartsItsSection() {
        HomeActivity activity = start();
        int[] buttons = {R.id.Calendar, R.id.Birth, R.id.Talisman, R.id.Worship, R.id.Memo};
        Class<?>[] sections = {CalendarActive.class, BirthActive.class, TalismanActive.class,
                WorshipActive.class, MemoActive.class};
        // Buttons and sections are paired by index; getNextStartedActivity removes the intent it
        // returns, so each click is checked only against its own start.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(sections[i].getName(), started.getComponent().getClassName());
        }
    }

    /** A rotation makes the home screen again, with its menu, and the app runs on. */
    @Test
    public void rotationRecreatesHomeAndKeepsTheAppRunning() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.recreate();
        // Exactly one child after recreate means the home content was not added a second time on
        // top of the restored one.
        assertEquals(1, ((ViewGroup) home.get().findViewById(R.id.container)).getChildCount());
        assertTrue(home.get().findViewById(R.id.HomeMenu).isShown());
    }

    /** Tall screen: the gap (height - button) / 5 is capped at one button height. */
    @Test
    @Config(qualifiers = "w320dp-h900dp")
    public void buttonsStackWithGapCappedAtButtonHeight() {
        assertStacked(start(), true);
    }

    /** Short screen: the gap (height - button) / 5 stays below one button height. */
    @Test
    @Config(qualifiers = "w320dp-h360dp")
    public void buttonsStackWithGapFromLayoutHeight() {
        assertStacked(start(), false);
    }

    private void assertStacked(HomeActivity activity, boolean capped) {
        View menu = activity.findViewById(R.id.HomeMenu);
        int button = activity.findViewById(R.id.Memo).getHeight();
        assertTrue(button > 0);
        // Worked example with a 360-unit menu and a 60-unit button: the gap is (360 - 60) / 5 =
        // 60, which is not above the button, so it is not capped; integer division truncates any
        // remainder.
        int gap = (menu.getHeight() - button) / 5;
        assertEquals(capped, gap > button);
        // When capped, the expected spacing is the button height itself, so the i-th stacked
        // button sits (i + 1) button heights down.
        if (capped) gap = button;
        int[] stacked = {R.id.Birth, R.id.Talisman, R.id.Worship, R.id.Memo};
        for (int i = 0; i < stacked.length; i++) {
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) activity.findViewById(stacked[i]).getLayoutParams();
            // Birth is first here, so it is expected one gap down, Talisman two and so on up to
            // Memo at four gaps; Calendar's margin is not checked.
            assertEquals(gap * (i + 1), params.topMargin);
            assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        }
    }
}
