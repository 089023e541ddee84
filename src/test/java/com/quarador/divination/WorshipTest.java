/*
 * Robolectric tests drive WorshipActive through its category menu, list and detail screens and
 * check what they show against rows read directly from the worship.csv raw resource. Helpers start
 * the activity, click a menu button and return the list, press the framework Back, and read the
 * fragment currently in the container. Each UI step idles the main looper so fragment transactions
 * finish before any assertion. Each test calls start() first, because the other helpers use the
 * field it sets.
 */
package com.quarador.divination;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

@RunWith(RobolectricTestRunner.class)
public class WorshipTest {
    /**
     * Parallel to CATEGORIES: button i must list the rows whose first field is CATEGORIES[i].
     */
    private static final int[] BUTTONS = {R.id.worshipMenu_god, R.id.worshipMenu_personal,
            R.id.worshipMenu_company, R.id.worshipMenu_ancestry};
    private static final String[] CATEGORIES = {"god", "personal", "company", "ancestry"};
    private WorshipActive a;

    // Robolectric's ShadowActivity turns onBackPressed into finish(); this runs the framework's
    // own Back, which pops the fragment back stack as on a device.
    @ForType(Activity.class)
    interface RealBack {
        @Direct
        void onBackPressed();
    }

    private ViewGroup open(int button) {
        a.findViewById(button).performClick();
        // Idling commits the fragment transaction, so worship_list exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (ViewGroup) a.findViewById(R.id.worship_list);
    }

    private void back() {
        reflector(RealBack.class, a).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** worship.csv rows of one category, fields as the app stores them. */
    private List<String[]> rows(String category) throws Exception {
        List<String[]> rows = new ArrayList<>();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                a.getResources().openRawResource(R.raw.worship), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            // The limit -1 keeps trailing empty fields, so "a,b,," yields four fields rather than
            // two and indexes such as r[10] stay valid. Escaped \n sequences become real newlines
            // to match the text the app stores.
            String[] r = line.replace("\\n", "\n").split(",", -1);
            if (r[0].equals(category)) rows.add(r);
        }
        return rows;
    }

    private void start() {
        a = Robolectric.buildActivity(WorshipActive.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object top() {
        return a.getFragmentManager().findFragmentById(R.id.worshipContainer);
    }

    @Test
    public void eachCategoryButtonListsItsRows() throws Exception {
        start();
        for (int i = 0; i < BUTTONS.length; i++) {
            ViewGroup list = open(BUTTONS[i]);
            List<String[]> rows = rows(CATEGORIES[i]);
            // Each row is followed by one more child, so n rows give 2n children and row k sits at
            // index 2k.
            assertEquals(2 * rows.size(), list.getChildCount());
            for (int k = 0; k < rows.size(); k++) {
                ViewGroup row = (ViewGroup) list.getChildAt(2 * k);
                assertEquals(rows.get(k)[1], text(row.getChildAt(0)));
                assertEquals(rows.get(k)[3], text(row.getChildAt(1)));
            }
            back();
            // Returning to the menu is what lets the next button click work.
            assertTrue(top() instanceof WorshipMenu);
        }
    }

    // Every row, since each image is its own case in WorshipInner.
    @Test
    public void eachRowOpensItsDetailAndBackReturnsToTheList() throws Exception {
        start();
        // Blanks the time of one title in the database. The loop below blanks r[4] for the same
        // title, so an empty hour value is checked, and its row must stay visible.
        new DivinationSQL(a, "DivinationSQL").getWritableDatabase()
                .execSQL("UPDATE worship SET time = '' WHERE title = '觀世音菩薩'");
        int[] fields = {R.id.worshipInner_hourLayout, R.id.worshipInner_offeringsLayout,
                R.id.worshipInner_methodLayout, R.id.worshipInner_goldPaperLayout,
                R.id.worshipInner_introductionLayout, R.id.worshipInner_etcLayout};
        for (int i = 0; i < BUTTONS.length; i++) {
            List<String[]> rows = rows(CATEGORIES[i]);
            open(BUTTONS[i]);
            for (int k = 0; k < rows.size(); k++) {
                String[] r = rows.get(k);
                // rows() rereads the file on every call, so this change affects only the local
                // copy.
                if (r[1].equals("觀世音菩薩")) r[4] = "";
                ((ViewGroup) a.findViewById(R.id.worship_list)).getChildAt(2 * k).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue(top() instanceof WorshipInner);
                ImageView image = (ImageView) a.findViewById(R.id.worshipInner_image);
                // The expected id comes from the drawable named in column 10.
                assertEquals(a.getResources().getIdentifier(r[10], "drawable", a.getPackageName()),
                        shadowOf(image.getDrawable()).getCreatedFromResId());
                // Only the text before the first "(" is shown, so "X(Y)" must display as "X".
                assertEquals(r[1].split("\\(")[0], text(a.findViewById(R.id.worshipInner_title)));
                // An empty field hides its row, except the hour row.
                for (int j = 0; j < fields.length; j++) {
                    ViewGroup field = (ViewGroup) a.findViewById(fields[j]);
                    // fields[j] maps to column 4+j. For example, j=3 checks column 7. j=0 is the
                    // hour row, which is always shown.
                    boolean shown = j == 0 || !r[4 + j].isEmpty();
                    assertEquals(r[1] + j, shown ? View.VISIBLE : View.GONE, field.getVisibility());
                    if (shown) assertEquals(r[4 + j], text(field.getChildAt(1)));
                }
                back();
                assertTrue(top() instanceof WorshipList);
            }
            // Leaves the list for the menu before the next category's button is clicked.
            back();
        }
    }
}
