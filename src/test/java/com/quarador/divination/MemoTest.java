/*
 * Drives the memo section end to end against the app's SQLite database. It covers adding with a
 * date picker and a title-length check, listing by month and year, and opening, editing and
 * deleting one memo. It also covers bulk deletion with check boxes and the per-day list. Helpers
 * share the controller and activity fields set by start(), and each UI action is followed by
 * idling the main looper so fragment transactions and dialogs have settled before views are read.
 * Rows are inserted and read back through a new DivinationSQL helper, so the tests see what the
 * screens wrote.
 */
package com.quarador.divination;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemoTest {
    // MemoList opens on the real current month.
    private final Calendar now = Calendar.getInstance();
    /**
     * Calendar months are zero-based, which is why ym adds one; in March this gives year-03.
     */
    private final int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH);
    private final String ym = String.format("%d-%02d", y, m + 1);

    /**
     * Kept so tests can recreate the activity; a must then be reread, because recreate makes a new
     * instance.
     */
    private ActivityController<MemoActive> controller;
    private MemoActive a;

    private void start() {
        controller = Robolectric.buildActivity(MemoActive.class).setup();
        a = controller.get();
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private Fragment top() {
        return a.getFragmentManager().findFragmentById(R.id.memoContainer);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void type(int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * A new helper is opened on each call, on the database named DivinationSQL; rows written
     * through the screens show up here.
     */
    private DivinationSQL db() {
        return new DivinationSQL(RuntimeEnvironment.getApplication(), "DivinationSQL");
    }

    /**
     * Content is always the literal text, which openedMemoShowsEditsAndDeletes reads back.
     */
    private void insert(String title, String date) {
        db().getWritableDatabase().execSQL("INSERT INTO memo (title, content, date) VALUES (?, 'text', ?)",
                new Object[]{title, date});
    }

    /** All memo rows as "title|content|date", by id. */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        Cursor c = db().getReadableDatabase().rawQuery("SELECT title, content, date FROM memo ORDER BY id", null);
        while (c.moveToNext()) out.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        c.close();
        return out;
    }

    /** Texts of child `col` of each row (rows alternate with divider lines). */
    private List<String> listed(int listId, int col) {
        ViewGroup list = (ViewGroup) a.findViewById(listId);
        List<String> out = new ArrayList<>();
        // Stepping by two skips the divider views between rows, so only even-index children are
        // read.
        for (int i = 0; i < list.getChildCount(); i += 2)
            out.add(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(col)).getText().toString());
        return out;
    }

    private void openRow(int listId) {
        ((ViewGroup) a.findViewById(listId)).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void addChecksTitleSavesAndListsInMonth() {
        start();
        click(R.id.memoMenu_add);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Day 3 of the current month, so the stored date becomes ym followed by -03.
        picker.getDatePicker().updateDate(y, m, 3);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(top() instanceof MemoInner);
        assertEquals("03", text(R.id.memoInner_Day));
        assertEquals(ym, text(R.id.memoInner_YM));
        assertTrue(shown(R.id.memoInner_save) && !shown(R.id.memoInner_edit));

        // Ten characters are refused: the alert titled 錯誤 appears and no row is stored.
        type(R.id.memoInner_title, "0123456789");
        click(R.id.memoInner_save);
        assertEquals("錯誤", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, rows().size());

        type(R.id.memoInner_title, "Groceries"); // nine characters are allowed
        type(R.id.memoInner_content, "milk");
        click(R.id.memoInner_save);
        // The date is stored as year-month-day text with a zero-padded day.
        assertEquals(Arrays.asList("Groceries|milk|" + ym + "-03"), rows());
        assertTrue(shown(R.id.memoInner_edit) && shown(R.id.memoInner_delete) && !shown(R.id.memoInner_save));
        // Rotated, the page shows the saved memo, and saving again updates it.
        controller.recreate();
        // recreate builds a new activity instance, so the field must be reread before any lookup.
        a = controller.get();
        idle();
        assertEquals("Groceries", text(R.id.memoInner_title));
        click(R.id.memoInner_edit);
        click(R.id.memoInner_save);
        // Still one row after the second save, so the stored memo was updated rather than
        // duplicated.
        assertEquals(Arrays.asList("Groceries|milk|" + ym + "-03"), rows());

        a.getFragmentManager().popBackStack(); // Back on a device; Robolectric's onBackPressed just finishes
        idle();
        assertTrue(top() instanceof MemoList);
        // The list truncates long titles: the nine-character title shows as its first five
        // characters followed by three dots.
        assertEquals(Arrays.asList("Groce..."), listed(R.id.memo_list, 0));
    }

    @Test
    public void listFollowsYearButtonsAndMonthPicker() {
        // other is a zero-based month index: 1 is February, and 3 (April) is used when today is
        // February itself, so the two months always differ.
        int other = m == 1 ? 3 : 1; // a shorter month than today's, but for February
        insert("Tea12", ym + "-05");
        // Same month and day a year back, so this memo appears only after stepping to the previous
        // year.
        insert("LastYear", (y - 1) + String.format("-%02d-05", m + 1));
        insert("Other", y + String.format("-%02d-05", other + 1));
        start();
        assertEquals(Arrays.asList("Tea12"), listed(R.id.memo_list, 0));

        click(R.id.memoMenu_preYear);
        assertEquals((y - 1) + "年", text(R.id.memoMenu_yearText));
        // Five-character Tea12 shows whole, while eight-character LastYear is cut to five
        // characters plus dots.
        assertEquals(Arrays.asList("LastY..."), listed(R.id.memo_list, 0));
        click(R.id.memoMenu_nextYear);
        assertEquals(Arrays.asList("Tea12"), listed(R.id.memo_list, 0));

        // picked on the month's last day, the list must not roll over into the next month
        Calendar shown = ((MemoList) top()).calendar;
        // calendar is the list's own field, changed in place so the picker starts from the last
        // day of the shown month.
        shown.set(Calendar.DAY_OF_MONTH, shown.getActualMaximum(Calendar.DAY_OF_MONTH));
        click(R.id.memoMenu_monthPicker);
        // The item index equals the zero-based month, so this picks other; a kept day of 31 set
        // into a 28-day February would, through Calendar's lenient arithmetic, land in March.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(other);
        idle();
        assertEquals(Arrays.asList("Other"), listed(R.id.memo_list, 0));
    }

    @Test
    public void openedMemoShowsEditsAndDeletes() {
        insert("Dentist", ym + "-07");
        start();
        openRow(R.id.memo_list);
        // The day is shown zero-padded, as 07 for the memo dated on the 7th.
        assertEquals("07", text(R.id.memoInner_Day));
        assertEquals(ym, text(R.id.memoInner_YM));
        assertEquals("Dentist", text(R.id.memoInner_title));
        assertEquals("text", text(R.id.memoInner_content));

        click(R.id.memoInner_edit);
        assertTrue(shown(R.id.memoInner_save));
        type(R.id.memoInner_title, "Doctor");
        click(R.id.memoInner_save);
        // edit updates the same row
        assertEquals(Arrays.asList("Doctor|text|" + ym + "-07"), rows());

        click(R.id.memoInner_delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The row is still there while the confirm dialog is open; deletion happens only on its
        // positive button.
        assertEquals(1, rows().size());
        ask.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows().size());
        assertTrue(top() instanceof MemoList);
        assertEquals(0, listed(R.id.memo_list, 0).size());
    }

    @Test
    public void deleteScreenSelectsAndRemovesChecked() {
        insert("A", ym + "-01");
        insert("B", ym + "-02");
        insert("C", ym + "-03");
        // D is in last year's same month, so the delete screen, which shows the current month,
        // lists only A, B and C.
        insert("D", (y - 1) + String.format("-%02d-01", m + 1));
        start();
        click(R.id.memoMenu_delete);
        assertTrue(top() instanceof MemoDelete);
        // Column 1 holds the title here, since child 0 of each delete row is its check box.
        assertEquals(Arrays.asList("A", "B", "C"), listed(R.id.memoDelete_list, 1));

        ViewGroup list = (ViewGroup) a.findViewById(R.id.memoDelete_list);
        CheckBox all = (CheckBox) a.findViewById(R.id.selectAll);
        CheckBox[] box = new CheckBox[3];
        // The check boxes are child 0 of the even-index rows, matching the divider skipping in
        // listed.
        for (int i = 0; i < 3; i++) box[i] = (CheckBox) ((ViewGroup) list.getChildAt(2 * i)).getChildAt(0);

        all.performClick();
        assertTrue(box[0].isChecked() && box[1].isChecked() && box[2].isChecked());
        box[1].performClick(); // unchecking a row clears select-all
        assertTrue(!all.isChecked() && box[0].isChecked());
        all.performClick();
        // Reselect clears every box and select-all, even though select-all was just ticked again.
        click(R.id.memoDelete_reselect);
        assertTrue(!all.isChecked() && !box[0].isChecked() && !box[1].isChecked() && !box[2].isChecked());

        box[0].performClick();
        box[2].performClick();
        click(R.id.memoDelete_remove);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, rows().size());
        // Rows come ordered by id, so B and D survive in insert order, and D stays out of this
        // month's list.
        assertTrue(rows().get(0).startsWith("B|") && rows().get(1).startsWith("D|"));
        assertEquals(Arrays.asList("B"), listed(R.id.memoDelete_list, 1));
    }

    @Test
    public void dayListShowsThatDayAndOpensMemo() {
        insert("Walk", "2026-03-10");
        insert("Run", "2026-03-11");
        start();
        a.getFragmentManager().beginTransaction()
                .replace(R.id.memoContainer, DayMemoList.newInstance(new GregorianCalendar(2026, 2, 10, 15, 0))).commit();
        idle();
        assertEquals(Arrays.asList("Walk"), listed(R.id.memo_list, 0));
        openRow(R.id.memo_list);
        assertTrue(top() instanceof MemoInner);
        assertEquals("Walk", text(R.id.memoInner_title));
    }
}
