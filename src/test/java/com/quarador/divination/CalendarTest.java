/*
 * Robolectric tests of the calendar section: the day page CalendarInner, the month grid
 * CalendarMonthly and the day page the grid opens, CalendarInner2. The tests drive the pages with
 * their buttons or by setting their calendar fields, and every read goes through top(), which
 * idles the main looper. Views are read back as strings of texts, each followed by '|'. Expected
 * almanac rows come from the same raw calendar.csv the app reads, while lunar dates, festivals and
 * colours are checked on fixed dates.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * The two day-text colours, as ARGB ints in the form getCurrentTextColor returns.
     */
    private static final int RED = 0xFF9B0B0B, BLACK = 0xFF000000;
    private CalendarActive a;

    private Fragment top() {
        // Idling first lets pending fragment transactions run, so the fragment returned is the
        // page a click switched to.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getFragmentManager().findFragmentById(R.id.calendarContainer);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        top();
    }

    // Texts of the given views, or of all children when no id is given, each followed by '|'.
    private static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        // With no ids the root must be a ViewGroup whose children are all TextViews, as the
        // festival and almanac rows are.
        int n = ids.length > 0 ? ids.length : ((ViewGroup) root).getChildCount();
        for (int i = 0; i < n; i++) {
            View v = ids.length > 0 ? root.findViewById(ids[i]) : ((ViewGroup) root).getChildAt(i);
            s.append(((TextView) v).getText()).append('|');
        }
        return s.toString();
    }

    private String text(int... ids) {
        // Searches the whole window, so an id in whichever fragment is showing is found.
        return texts(a.getWindow().getDecorView(), ids);
    }

    // The 宜 and 沖 rows as the page should show them from the calendar.csv line of that date.
    private String almanac(String date) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(
                a.getResources().openRawResource(R.raw.calendar), "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] f = line.split(",");
            // Column 0 is the date, column 3 the 宜 entries separated by runs of spaces and column
            // 6 the 沖 entry. The expected text joins the 宜 entries with 、 after a heading. A date
            // with no line yields "", and the past-the-end check depends on that.
            if (f[0].equals(date)) return "宜|" + f[3].replaceAll(" +", "、") + "|沖|" + f[6] + "|";
        }
        return "";
    }

    private String shownAlmanac() {
        // Both rows together, heading then entries, in the format texts() builds.
        return texts(a.findViewById(R.id.calendarInner_appropriate))
                + texts(a.findViewById(R.id.calendarInner_conflict));
    }

    private void assertDay(String dayAndLunar, int color, String festivals) {
        assertEquals(dayAndLunar, text(R.id.calendarInner_day, R.id.calendarInner_ldate));
        // The day number and the lunar date must both take the holiday or ordinary colour.
        assertEquals(color, ((TextView) a.findViewById(R.id.calendarInner_day)).getCurrentTextColor());
        assertEquals(color, ((TextView) a.findViewById(R.id.calendarInner_ldate)).getCurrentTextColor());
        assertEquals(festivals, texts(a.findViewById(R.id.calendarInner_festival)));
        // The divider above the festival list is gone when the day has no festival.
        assertEquals(festivals.isEmpty() ? View.GONE : View.VISIBLE,
                a.findViewById(R.id.festivalDivider).getVisibility());
    }

    private static Calendar date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear zeroes the time fields, so every date built here starts at midnight.
        c.clear();
        // Takes a 1-based month; Calendar months are 0-based, so date(2026, 2, 10) sets month 1.
        c.set(year, month - 1, day);
        return c;
    }

    private CalendarInner start() {
        // setup runs create, start and resume, so CalendarInner is already in the container when
        // top() reads it.
        a = Robolectric.buildActivity(CalendarActive.class).setup().get();
        return (CalendarInner) top();
    }

    @Test
    public void opensOnTodayWithLunarDateAndAlmanac() throws Exception {
        start();
        Calendar now = Calendar.getInstance();
        ChCalendar lunar = ChCalendar.sCalendarSolarToLundar(
                now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE));
        assertEquals(now.get(Calendar.YEAR) + "|" + now.get(Calendar.DATE) + "|" + lunar.getChMonth()
                + lunar.getChDay() + "|", text(R.id.calendarInner_year, R.id.calendarInner_day, R.id.calendarInner_ldate));
        // The date is formatted with US digits as yyyy-MM-dd to match the first column of
        // calendar.csv.
        assertEquals(almanac(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now.getTime())), shownAlmanac());
    }

    @Test
    public void dayButtonsMoveOneDayAndMarkHolidaysAndBirths() throws Exception {
        CalendarInner inner = start();
        // setView redraws the page for the given day without going through the day buttons.
        inner.setView(date(2026, 1, 2));
        assertDay("2|冬月十四|", BLACK, "");
        assertEquals(almanac("2026-01-02"), shownAlmanac());
        click(R.id.preDay);
        // preDay steps back to New Year's Day, a holiday, so the texts turn red and its festival
        // name shows.
        assertDay("1|冬月十三|", RED, "中華民國開國紀念日|");
        assertEquals(almanac("2026-01-01"), shownAlmanac());
        // This 臘月 has 29 days: its 廿九, a Friday, is 除夕 because the next day is 正月初一.
        inner.setView(date(2027, 2, 5));
        assertDay("5|臘月廿九|", RED, "除夕|");
        click(R.id.nextDay);
        // The step crosses into the new lunar year, so the day carries two festival entries.
        assertDay("6|正月初一|", RED, "春節|彌勒佛聖誕|");
        assertEquals(almanac("2027-02-06"), shownAlmanac());
        // This 臘月 has 30 days: its 廿九 is an ordinary Thursday, its 三十 is 除夕.
        inner.setView(date(2024, 2, 8));
        assertDay("8|臘月廿九|", BLACK, "");
        click(R.id.nextDay);
        assertDay("9|臘月三十|", RED, "除夕|");
        // Back from the day's memo list keeps the day moved to.
        click(R.id.goMemo);
        // Pops the memo list that goMemo pushed; the page must come back on the 9th, not on the
        // day it first showed.
        a.getFragmentManager().popBackStack();
        top();
        assertDay("9|臘月三十|", RED, "除夕|");
    }

    private View cell(int position) {
        // GridView children are counted from the first visible cell, so these positions need the
        // whole grid on screen, hence the tall h900dp tests.
        return ((GridView) a.findViewById(R.id.calendarGrid)).getChildAt(position);
    }

    private void assertCell(int position, String texts, int redPoint) {
        // The four texts are the day, the lunar day, the festival and the birth; redPoint is
        // visible when the day has a memo.
        assertEquals(texts, texts(cell(position), R.id.grid_day, R.id.grid_lday, R.id.grid_festival, R.id.grid_birth));
        assertEquals(redPoint, cell(position).findViewById(R.id.redPoint).getVisibility());
    }

    // The positions of the cells whose background is the given drawable, each followed by '|'.
    private String marked(int drawable) {
        StringBuilder s = new StringBuilder();
        GridView grid = (GridView) a.findViewById(R.id.calendarGrid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable background = grid.getChildAt(i).getBackground();
            // getCreatedFromResId tells which drawable resource the background was loaded from.
            if (background != null && shadowOf(background).getCreatedFromResId() == drawable) s.append(i).append('|');
        }
        return s.toString();
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void monthGridMarksTodayOnlyOnTodaysCellAndKeepsTheTappedCell() {
        start();
        click(R.id.goCalendar);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        for (int move : new int[]{R.id.nextMonth, R.id.preMonth, R.id.preMonth, R.id.nextMonth}) {
            click(move);
            // dayString is static and holds the dates of the grid built last; indexOf is -1 when
            // today is not in them, and then no cell may carry the today mark.
            int position = CalendarAdapter.dayString.indexOf(today);
            assertEquals(position < 0 ? "" : position + "|", marked(R.drawable.cel_today));
        }
        // Cell 9, or 10 when 9 is today's, so the tapped cell is never today's.
        int tapped = CalendarAdapter.dayString.indexOf(today) == 9 ? 10 : 9;
        GridView grid = (GridView) a.findViewById(R.id.calendarGrid);
        // performItemClick goes through the grid's item listener, as a tap does.
        grid.performItemClick(cell(tapped), tapped, 0);
        click(R.id.nextMonth);
        click(R.id.preMonth);
        // After leaving the month and coming back, the tapped cell alone still carries the
        // selected background.
        assertEquals(tapped + "|", marked(R.drawable.cel_selected));
    }

    @Test
    @Config(qualifiers = "h900dp")
    public void monthGridShowsDaysAndMemosAndOpensTappedDay() throws Exception {
        start();
        // Inserted after start() but before the grid opens, so the grid's memo dots include it.
        new DivinationSQL(a, "DivinationSQL").getWritableDatabase().execSQL(
                "INSERT INTO memo (title, content, date) VALUES ('拜拜', '', '2026-02-10')");
        click(R.id.goCalendar);
        CalendarMonthly monthly = (CalendarMonthly) top();
        // The grid opens on the current month; MMMM in US locale gives the English month name the
        // header shows.
        assertEquals(new SimpleDateFormat("yyyy|MMMM|", Locale.US).format(Calendar.getInstance().getTime()),
                text(R.id.calendarMonthky_year, R.id.calendarMonthly_month));
        // Setting the grid's month field and then pressing preMonth lands on February 2026
        // whatever today is.
        monthly.month.set(2026, Calendar.MARCH, 1);
        click(R.id.preMonth);
        assertEquals("2026|February|", text(R.id.calendarMonthky_year, R.id.calendarMonthly_month));
        // February 2026 starts on a Sunday, so cell 9 is the 10th.
        assertCell(9, "10|廿三|||", View.VISIBLE);
        // The 17th is 正月初一, so it shows 春節 and a birth in red, and with no memo its dot is hidden.
        assertCell(16, "17|初一|春節|彌勒佛聖誕|", View.INVISIBLE);
        assertEquals(RED, ((TextView) cell(16).findViewById(R.id.grid_day)).getCurrentTextColor());
        click(R.id.nextMonth);
        assertEquals("2026|March|", text(R.id.calendarMonthky_year, R.id.calendarMonthly_month));
        // March 10 has no memo, so the dot is hidden even though February 10 had one.
        assertCell(9, "10|廿二|||", View.INVISIBLE);
        click(R.id.preMonth);
        GridView grid = (GridView) a.findViewById(R.id.calendarGrid);
        // The first tap on a cell only selects it; the second tap on the same cell opens its day
        // page.
        grid.performItemClick(cell(9), 9, 0);
        assertTrue(top() instanceof CalendarMonthly);
        grid.performItemClick(cell(9), 9, 0);
        assertTrue(top() instanceof CalendarInner2);
        assertEquals("10|臘月廿三|", text(R.id.calendarInner_day, R.id.calendarInner_ldate));
        click(R.id.goMemo);
        assertTrue(top() instanceof DayMemoList);
        ViewGroup memo = (ViewGroup) ((ViewGroup) a.findViewById(R.id.memo_list)).getChildAt(0);
        assertEquals("拜拜", ((TextView) memo.getChildAt(0)).getText().toString());
        // Back from the memo list keeps the day moved to.
        a.getFragmentManager().popBackStack();
        top();
        // nextDay moves the detail page to the 11th; going to the memo list and back must keep the
        // 11th, not return to the tapped 10th.
        click(R.id.nextDay);
        click(R.id.goMemo);
        a.getFragmentManager().popBackStack();
        CalendarInner2 detail = (CalendarInner2) top();
        assertEquals("11|臘月廿四|", text(R.id.calendarInner_day, R.id.calendarInner_ldate));
        // Past the almanac's last day the rows are empty, not the day before's.
        detail.calendar = date(2027, 12, 31);
        detail.setView();
        assertEquals(almanac("2027-12-31"), shownAlmanac());
        // The day after has no line in calendar.csv, so the expected rows are "" and the page must
        // clear them.
        click(R.id.nextDay);
        assertEquals("", shownAlmanac());
    }

    // Where weeks start on Monday the grid still holds whole Sunday weeks: January 2027 starts on
    // a Friday and takes six of them.
    @Test
    @Config(qualifiers = "de-rDE")
    public void monthGridHoldsTheWholeMonthWhereWeeksStartOnMonday() {
        start();
        click(R.id.goCalendar);
        ((CalendarMonthly) top()).month.set(2026, Calendar.DECEMBER, 1);
        // From December 2026, nextMonth lands on January 2027 whatever today is.
        click(R.id.nextMonth);
        // Six weeks of seven cells: cell 0 is Sunday December 27, January 1 is cell 5 and January
        // 31 is cell 35, the first cell of the sixth row.
        assertEquals(42, CalendarAdapter.dayString.size());
        assertEquals("2027-01-31", CalendarAdapter.dayString.get(35));
    }
}
