/*
 * Robolectric tests of the deity-birthday section, driven through its views. Each test builds
 * BirthActive and steps the year buttons and month picker to a fixed month. It then reads every
 * list row into one string of title, date, lunar date and memo mark and compares that with the
 * expected list. Each click and dialog pick idles the main looper, so posted work finishes before
 * the next read.
 */
package com.quarador.divination;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BirthTest {
    /**
     * Expected January 2026 rows in the format shown() builds; tests edit it with replace to add
     * memo marks.
     */
    private static final String JAN_2026 = "阿彌陀佛聖誕 1月5日 (冬月十七);南斗星君下降 1月11日 (冬月廿三);"
            + "臘八節 1月26日 (臘月初八);釋迦牟尼佛成道 1月26日 (臘月初八);";
    private BirthActive a;

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(View v) {
        v.performClick();
        // Idling runs whatever the click posted to the main looper, so the views read next are
        // current.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        click(a.findViewById(id));
    }

    private void pick(int picker, int item) {
        click(picker);
        // clickOnItem chooses the row at that index in the dialog the picker opened, as a tap
        // would.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup row(int i) {
        // Rows sit at even child indexes, 2 * i. Past the last row getChildAt returns null, and
        // that ends the loop in shown().
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.birthMenu_list)).getChildAt(2 * i);
    }

    // Opens on today's month, so drive it to a fixed one (both 31-day months).
    private void open(int year, int month) {
        a = Robolectric.buildActivity(BirthActive.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (Integer.parseInt(text(R.id.birthMenu_year)) > year) click(R.id.preYear);
        while (Integer.parseInt(text(R.id.birthMenu_year)) < year) click(R.id.nextYear);
        // Month items are 0-based: 0 picks January and 2 picks March, as the month text checks
        // confirm.
        pick(R.id.birthMenu_monthPicker, month);
    }

    /** Each row as "title date (lunar);", with "*" before it when its memo dot shows. */
    private String shown() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; row(i) != null; i++) {
            ViewGroup r = row(i);
            // Child 0 is the memo dot, child 1 the title and child 2 the date; newlines in the
            // date become spaces, so each row stays on one line of the string.
            s.append(r.getChildAt(0).getVisibility() == View.VISIBLE ? "*" : "")
                    .append(((TextView) r.getChildAt(1)).getText()).append(' ')
                    .append(((TextView) r.getChildAt(2)).getText().toString().replace('\n', ' ')).append(';');
        }
        return s.toString();
    }

    @Test
    public void listsTheMonthWithMemoDotsAndARowOpensItsDay() {
        // Written straight to the app database before the activity opens, so the list sees the
        // memo when it is built.
        new DivinationSQL(RuntimeEnvironment.getApplication(), "DivinationSQL").getWritableDatabase().execSQL(
                "INSERT INTO memo (title, content, date) VALUES ('拜拜', '', '2026-01-26')");
        open(2026, 0);
        assertEquals("一月", text(R.id.birthMenu_monthText));
        // Only the two rows dated 1月26日 get a dot, matching the memo's date 2026-01-26.
        assertEquals(JAN_2026.replace("臘八", "*臘八").replace("釋迦", "*釋迦"), shown());
        // Row 3 is the fourth row, 釋迦牟尼佛成道 on 1月26日, so the day list it opens holds the inserted
        // memo.
        click(row(3));
        assertTrue(a.getFragmentManager().findFragmentById(R.id.birthContainer) instanceof DayMemoList);
        ViewGroup memo = (ViewGroup) ((ViewGroup) a.findViewById(R.id.memo_list)).getChildAt(0);
        assertEquals("拜拜", ((TextView) memo.getChildAt(0)).getText().toString());
    }

    @Test
    public void yearButtonsAndMonthPickerChangeTheList() {
        open(2026, 0);
        click(R.id.nextYear);
        assertEquals("2027", text(R.id.birthMenu_year));
        assertEquals("臘八節 1月15日 (臘月初八);釋迦牟尼佛成道 1月15日 (臘月初八);"
                + "尾牙 1月23日 (臘月十六);送神日 1月31日 (臘月廿四);", shown());
        click(R.id.preYear);
        assertEquals(JAN_2026, shown());
        pick(R.id.birthMenu_monthPicker, 2);
        assertEquals("三月", text(R.id.birthMenu_monthText));
        assertEquals("天官大帝聖誕 3月3日 (正月十五);臨水夫人聖誕 3月3日 (正月十五);一殿秦廣王聖誕 3月19日 (二月初一);"
                + "福德正神聖誕 3月20日 (二月初二);文昌帝君聖誕 3月21日 (二月初三);三殿宋帝王聖誕 3月26日 (二月初八);",
                shown());
    }

    // Picked on the 30th, 二月 must list February and not roll over into March.
    @Test
    public void monthPickerOnTheThirtiethListsThePickedMonth() {
        open(2026, 0);
        ((BirthMenu) a.getFragmentManager().findFragmentById(R.id.birthContainer)).calendar.set(Calendar.DAY_OF_MONTH, 30);
        pick(R.id.birthMenu_monthPicker, 1);
        String rows = shown();
        assertTrue(rows, rows.contains(" 2月") && !rows.contains(" 3月"));
    }

    // The filter is per row (臘八節 shares 1月26日) and stays on across a year change.
    @Test
    public void categoryPickerFiltersAndNoCategoryShowsAllAgain() {
        open(2026, 0);
        // Item 19 is the category labelled 神佛, as the next line checks, and item 0 below is the
        // entry with no filter.
        pick(R.id.birthMenu_categoryPicker, 19);
        assertEquals("神佛", text(R.id.birthMenu_categoryText));
        assertEquals("阿彌陀佛聖誕 1月5日 (冬月十七);釋迦牟尼佛成道 1月26日 (臘月初八);", shown());
        click(R.id.nextYear);
        // In 2027 臘月初八 falls on 1月15日 and 阿彌陀佛聖誕 is not in January, so only one row passes the
        // filter.
        assertEquals("釋迦牟尼佛成道 1月15日 (臘月初八);", shown());
        click(R.id.preYear);
        pick(R.id.birthMenu_categoryPicker, 0);
        assertEquals(JAN_2026, shown());
    }
}
