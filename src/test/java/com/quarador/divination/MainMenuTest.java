/*
 * Checks the overlay menu fragment tagged "mmenu". Its button shows it over a section's container,
 * and Back removes it while leaving the fragment beneath with the same view. Each of its seven
 * buttons starts its section and finishes the host, and the talisman menu screen opens the overlay
 * in its own container. openMenu is the shared step and asserts which container the overlay's view
 * is attached to.
 */
package com.quarador.divination;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * container is the view id expected as the parent of the overlay's view, which differs per
     * host activity.
     */
    private Fragment openMenu(Activity activity, int container) {
        activity.findViewById(R.id.mainMenu).performClick();
        // Fragment transactions commit asynchronously, so the looper is idled before looking the
        // fragment up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment menu = activity.getFragmentManager().findFragmentByTag("mmenu");
        assertTrue(menu.getView().isShown());
        assertEquals(container, ((View) menu.getView().getParent()).getId());
        return menu;
    }

    @Test
    public void menuButtonShowsOverlayAndBackRemovesIt() {
        WorshipActive activity = Robolectric.buildActivity(WorshipActive.class).setup().get();
        Fragment beneath = activity.getFragmentManager().findFragmentById(R.id.worshipContainer);
        View screen = beneath.getView();
        openMenu(activity, R.id.worshipContainer);
        // Robolectric's ShadowActivity.onBackPressed only finishes; run the framework's own Back,
        // which pops the fragment back stack (the support one under it is empty).
        Shadow.directlyOn(activity, Activity.class, "onBackPressed");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("mmenu"));
        // The same instance and the same view prove the section fragment beneath was neither
        // replaced nor had its view rebuilt.
        assertSame(beneath, activity.getFragmentManager().findFragmentById(R.id.worshipContainer));
        assertSame(screen, beneath.getView());
        assertTrue(screen.isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachOverlayButtonStartsItsSectionAndFinishes() {
        int[] buttons = {R.id.mainMenu_calendar, R.id.mainMenu_birth, R.id.mainMenu_talisman,
                R.id.mainMenu_worship, R.id.mainMenu_memo, R.id.mainMenu_config, R.id.mainMenu_player};
        Class<?>[] sections = {CalendarActive.class, BirthActive.class, TalismanActive.class,
                WorshipActive.class, MemoActive.class, ConfigActive.class, PlayerActive.class};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh activity is built for each button, since each click is expected to finish
            // the activity it was made on.
            WorshipActive activity = Robolectric.buildActivity(WorshipActive.class).setup().get();
            openMenu(activity, R.id.worshipContainer).getView().findViewById(buttons[i]).performClick();
            assertEquals(sections[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void talismanMenuButtonShowsOverlay() {
        openMenu(Robolectric.buildActivity(TalismanMenu.class).setup().get(), R.id.divinationContainer);
    }
}
