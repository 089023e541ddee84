/*
 * Renders one day of a calendar page: the Gregorian date, its lunar date from ChCalendar, the
 * weekday, fixed-date and lunar festivals, matching rows of the birth table and almanac rows of
 * the calendar table in the DivinationSQL database. onCreateView looks up the views and calls
 * init, which wires the buttons and calls setView. setView is the single path that redraws a day:
 * it copies the date into the calendar field, writes the header, resets the shared flags isEmpty
 * and isHoliday, lets setFestival and setBirth add entries and set those flags, then colors the
 * header and fills the almanac through setInfo. The previous and next buttons shift the calendar
 * field and call setView again, while the other buttons put other fragments on the back stack.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarInner extends Fragment {


    /**
     * Constant order is the month order: ordinal 0 is the first month, so setView can index
     * values() with the one-based month minus one.
     */
    private enum chMonthEnum {一月, 二月, 三月, 四月, 五月, 六月, 七月, 八月, 九月, 十月, 十一月, 十二月}

    View innerView;
    Calendar calendar;
    /**
     * Per-day flags: setView resets both, setFestival and setBirth set them, and setView reads
     * them back to decide divider visibility and header color.
     */
    boolean isEmpty, isHoliday;
    // 月份、日期、農曆 TextView 元件的選取
    TextView chMonth, enMonth, year, day, ldate;
    TextView WeekofDayW1, WeekofDayW2, WeekofDayW3;
    TextView festivalDivider;
    LinearLayout festivalLayout;
    /**
     * Locale.US gives English month names for the enMonth text.
     */
    SimpleDateFormat MMMMFormat = new SimpleDateFormat("MMMM", Locale.US);
    /**
     * With Locale.TAIWAN the full weekday name is three characters, such as 星期一, and setView keeps
     * only the third.
     */
    SimpleDateFormat EEEEFormat = new SimpleDateFormat("EEEE", Locale.TAIWAN);
    /**
     * Locale.US short names are needed because setTextColor compares against the literal strings
     * Sat and Sun.
     */
    SimpleDateFormat EFormat = new SimpleDateFormat("E", Locale.US);
    ImageButton goPre, goNext, goCalendar, goMemo, mainMenu;
    LinearLayout.LayoutParams titleParams, contentParams;
    View.OnClickListener preDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Changes the calendar field in place, then redraws; setView stores a fresh copy of
            // it.
            calendar.add(Calendar.DATE, -1);
            setView(calendar);
        }
    };
    View.OnClickListener nextDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calendar.add(Calendar.DATE, 1);
            setView(calendar);
        }
    };
    View.OnClickListener goCalendarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            // replace plus addToBackStack lets Back bring this fragment back; its calendar field
            // then still holds the day the user had reached.
            ft.replace(R.id.calendarContainer, new CalendarMonthly(), "calendarMonthly").addToBackStack("calendarInner").commit();
        }
    };
    View.OnClickListener goMemoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            // Hands the currently shown day to DayMemoList so the memo list opens on that date.
            ft.replace(R.id.calendarContainer, DayMemoList.newInstance(calendar), "DayMemoList").addToBackStack("calendarInner").commit();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        innerView = inflater.inflate(R.layout.calendar_inner, container, false);

        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                // Uses add rather than replace, so this page's view stays in the container beneath
                // the menu fragment.
                ft.add(R.id.calendarContainer, new mainMenu(), "mmenu").addToBackStack("calendarInner").commit();
            }
        });


        year = (TextView) innerView.findViewById(R.id.calendarInner_year);
        chMonth = (TextView) innerView.findViewById(R.id.calenderInner_chMonth);
        enMonth = (TextView) innerView.findViewById(R.id.calendarInner_enMonth);
        day = (TextView) innerView.findViewById(R.id.calendarInner_day);
        ldate = (TextView) innerView.findViewById(R.id.calendarInner_ldate);

        WeekofDayW1 = (TextView) innerView.findViewById(R.id.WeekofDayW1);
        WeekofDayW2 = (TextView) innerView.findViewById(R.id.WeekofDayW2);
        WeekofDayW3 = (TextView) innerView.findViewById(R.id.WeekofDayW3);

        festivalDivider = (TextView) innerView.findViewById(R.id.festivalDivider);
        festivalLayout = (LinearLayout) innerView.findViewById(R.id.calendarInner_festival);

        goPre = (ImageButton) innerView.findViewById(R.id.preDay);
        goNext = (ImageButton) innerView.findViewById(R.id.nextDay);
        goCalendar = (ImageButton) innerView.findViewById(R.id.goCalendar);
        goMemo = (ImageButton) innerView.findViewById(R.id.goMemo);
        // Must come after every findViewById above, because init ends in setView, which writes to
        // all of these views.
        init();
        return innerView;
    }

    public void init() {


        // The page opens on the current day; setView then stores its own copy. A view made again on
        // Back keeps the day the user moved to.
        if (calendar == null) calendar = Calendar.getInstance();
        goPre.setOnClickListener(preDayListener);
        goNext.setOnClickListener(nextDayListener);
        goCalendar.setOnClickListener(goCalendarListener);
        goMemo.setOnClickListener(goMemoListener);

        // The two weights are shared by every row that setRow builds, so init has to run before
        // setInfo is ever called.
        titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.5f);
        contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.5f);
        setView(calendar);
    }

    public void setView(Calendar inputDate) {
        // Cloning means later changes to inputDate by the caller do not move the shown day, and
        // the listeners always work on this fragment's own copy.
        calendar = (Calendar) inputDate.clone();

        int YEAR = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January gives 0 and becomes 1 here, matching what
        // ChCalendar and the date strings expect.
        int MONTH = calendar.get(Calendar.MONTH) + 1;
        int DAY = calendar.get(Calendar.DATE);

        ChCalendar chCalendar = ChCalendar.sCalendarSolarToLundar(YEAR, MONTH, DAY);

        String lMonth = chCalendar.getChMonth();
        String lDay = chCalendar.getChDay();
        boolean isLeap = chCalendar.isLeap();


        year.setText(String.valueOf(YEAR));
        // Month 12 maps to index 11, the last enum constant.
        chMonth.setText(chMonthEnum.values()[MONTH - 1].toString());
        enMonth.setText(MMMMFormat.format(calendar.getTime()));
        day.setText(String.valueOf(DAY));
        ldate.setText(lMonth + lDay);

        // substring(2, 3) keeps one character; for 星期一 that is 一.
        WeekofDayW3.setText(EEEEFormat.format(calendar.getTime()).substring(2, 3));

        // Clearing the list and resetting the flags before the helpers run keeps the previous
        // day's festivals, births and holiday color from carrying over.
        festivalLayout.removeAllViews();

        festivalDivider.setVisibility(View.GONE);
        isEmpty = true;
        isHoliday = false;

        // setFestival runs before setBirth, so festival entries appear above birth entries in
        // festivalLayout.
        setFestival(MONTH, DAY, lMonth, lDay, isLeap);
        setBirth(lMonth, lDay);

        if (isEmpty) {
            festivalDivider.setVisibility(View.GONE);
        } else {
            festivalDivider.setVisibility(View.VISIBLE);
        }

        // Runs after both helpers because isHoliday is only final once they have finished.
        setTextColor(EFormat.format(calendar.getTime()), isHoliday);
        setInfo(YEAR, MONTH, DAY);


    }

    /**
     * Makes two independent lookups, first by Gregorian month and day and then by lunar month and
     * day, and each adds at most one TextView, so a day can show up to two festival lines. Only
     * some branches set isHoliday; the others label the day but leave the header color alone.
     */
    private void setFestival(int MONTH, int DAY, String lMonth, String lDay, boolean isLeap) {
        String festivalText = "";
        if (MONTH == 1 && DAY == 1) {
            festivalText = "中華民國開國紀念日";
            isHoliday = true;
        } else if (MONTH == 2 && DAY == 28) {
            festivalText = "和平紀念日";
            isHoliday = true;
        } else if (MONTH == 3 && DAY == 8) {
            festivalText = "婦女節";
        } else if (MONTH == 3 && DAY == 12) {
            festivalText = "植樹節";
        } else if (MONTH == 3 && DAY == 14) {
            festivalText = "反侵略日";
        } else if (MONTH == 3 && DAY == 29) {
            festivalText = "青年節";
        } else if (MONTH == 4 && DAY == 4) {
            festivalText = "兒童節";
            isHoliday = true;
        } else if (MONTH == 4 && DAY == 5) {
            festivalText = "清明節";
            isHoliday = true;
        } else if (MONTH == 5 && DAY == 1) {
            festivalText = "勞動節";

        } else if (MONTH == 7 && DAY == 15) {
            festivalText = "解嚴紀念日";

        } else if (MONTH == 9 && DAY == 3) {
            festivalText = "軍人節";
        } else if (MONTH == 9 && DAY == 28) {
            festivalText = "教師節";
        } else if (MONTH == 10 && DAY == 10) {
            festivalText = "國慶日";
            isHoliday = true;
        } else if (MONTH == 10 && DAY == 24) {
            festivalText = "聯合國日";
        } else if (MONTH == 10 && DAY == 25) {
            festivalText = "光復節";
        } else if (MONTH == 11 && DAY == 12) {
            festivalText = "復興節";
        } else if (MONTH == 12 && DAY == 25) {
            festivalText = "行憲紀念日";
        }

        // An empty string means no Gregorian festival matched, and then nothing is added and
        // isEmpty stays unchanged.
        if (!festivalText.equals("")) {

            TextView festivalView = new TextView(innerView.getContext());
            festivalView.setText(festivalText);
            festivalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            festivalView.setTextColor(Color.parseColor("#0F5A89"));
            festivalView.setGravity(Gravity.CENTER);
            festivalLayout.addView(festivalView);
            isEmpty = false;
        }

        festivalText = "";
        // Lunar festivals are matched only outside leap months, so a leap month with the same name
        // and day gets no lunar entry.
        if (!isLeap) {
            if (lMonth.equals("正月") && lDay.equals("初一")) {
                festivalText = "春節";
                isHoliday = true;
            } else if (lMonth.equals("正月") && lDay.equals("初一")) {
                festivalText = "初一";
                isHoliday = true;
            } else if (lMonth.equals("正月") && lDay.equals("初二")) {
                festivalText = "初二";
                isHoliday = true;
            } else if (lMonth.equals("正月") && lDay.equals("初三")) {
                festivalText = "初三";
                isHoliday = true;
            } else if (lMonth.equals("正月") && lDay.equals("初四")) {
                festivalText = "初四";
                isHoliday = true;
            } else if (lMonth.equals("正月") && lDay.equals("初五")) {
                festivalText = "初五";
                isHoliday = true;
            } else if (lMonth.equals("五月") && lDay.equals("初五")) {
                festivalText = "端午節";
                isHoliday = true;
            } else if (lMonth.equals("八月") && lDay.equals("十五")) {
                festivalText = "中秋節";
                isHoliday = true;
            } else if (lMonth.equals("臘月") && lDay.equals("廿九")) {
                // 臘月只有廿九天時，若隔天是正月初一則為除夕
                Calendar checkDate = Calendar.getInstance();
                // Works on a separate Calendar so that adding a day here does not move the page's
                // calendar field.
                checkDate.setTime(calendar.getTime());

                checkDate.add(Calendar.DATE, 1);
                // The next day is converted the same way setView converts the current day: year,
                // one-based month, day.
                ChCalendar checkChCalendar = ChCalendar.sCalendarSolarToLundar(checkDate.get(Calendar.YEAR), checkDate.get(Calendar.MONTH) + 1, checkDate.get(Calendar.DATE));
                if (checkChCalendar.getChMonth().equals("正月") && checkChCalendar.getChDay().equals("初一")) {
                    festivalText = "除夕";
                    isHoliday = true;
                }

            } else if (lMonth.equals("臘月") && lDay.equals("三十")) {
                festivalText = "除夕";
                isHoliday = true;
            }

        }

        if (!festivalText.equals("")) {

            TextView festivalView = new TextView(innerView.getContext());
            festivalView.setText(festivalText);
            festivalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            festivalView.setTextColor(Color.parseColor("#0F5A89"));
            festivalView.setGravity(Gravity.CENTER);
            festivalLayout.addView(festivalView);
            isEmpty = false;
        }
    }

    private void setBirth(String lMonth, String lDay) {
        // Opens a new helper and a readable database on each call; both the cursor and the
        // database are closed at the end of the method.
        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();

        // The lunar month and day strings from ChCalendar are passed as bound arguments, so they
        // must match the table's chMonth and chDay text exactly.
        Cursor cursor = db.rawQuery("SELECT * FROM birth WHERE chMonth = ? AND chDay = ?", new String[]{lMonth, lDay});

        if (cursor != null && cursor.getCount() > 0) {
            // Any matching row counts as content, so the divider shows even when no festival
            // matched.
            isEmpty = false;

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                TextView festivalView = new TextView(innerView.getContext());
                // Each row adds one line built from its fourth column, in a color that sets birth
                // entries apart from festivals.
                festivalView.setText(cursor.getString(3));
                festivalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                festivalView.setTextColor(Color.parseColor("#B4440D"));
                festivalView.setGravity(Gravity.CENTER);
                festivalLayout.addView(festivalView);

                cursor.moveToNext();
            }
        }
        assert cursor != null;
        cursor.close();
        db.close();
    }

    private void setInfo(int YEAR, int MONTH, int DAY) {
        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();

        // Month and day are zero-padded to two digits, so month 3 and day 5 become 03 and 05; the
        // query compares text, so the padding must match the stored date column.
        String date = YEAR + "-" + String.format("%02d", MONTH) + '-' + String.format("%02d", DAY);

        Cursor cursor = db.rawQuery("SELECT * FROM calendar WHERE date = " + '\'' + date + '\'', null);
        // Rows are filled only when exactly one record matches. With zero or several matches,
        // the six rows are emptied, so no other day's almanac stays.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();

            // Runs of spaces become a single 、, so a value like a  b c shows as a、b、c; the
            // conflict value on the next line is shown as stored.
            setRow(R.id.calendarInner_appropriate, "宜", cursor.getString(4).replaceAll(" +", "、"));
            setRow(R.id.calendarInner_inappropriate, "忌", cursor.getString(6).replaceAll(" +", "、"));
            setRow(R.id.calendarInner_conflict, "沖", cursor.getString(7));
            setRow(R.id.calendarInner_pengzu, "彭祖\n百忌", cursor.getString(2).replaceAll(" +", "、"));
            setRow(R.id.calendarInner_auspicious, "吉神\n宜趨", cursor.getString(3).replaceAll(" +", "、"));
            setRow(R.id.calendarInner_inauspicious, "凶神\n宜忌", cursor.getString(5).replaceAll(" +", "、"));

        } else {
            for (int layoutID : new int[]{R.id.calendarInner_appropriate, R.id.calendarInner_inappropriate, R.id.calendarInner_conflict,
                    R.id.calendarInner_pengzu, R.id.calendarInner_auspicious, R.id.calendarInner_inauspicious})
                ((LinearLayout) innerView.findViewById(layoutID)).removeAllViews();
        }

        assert cursor != null;
        cursor.close();
        db.close();
    }

    /**
     * Clears the target layout first, so calling it again for the same ID replaces the row instead
     * of adding a second one.
     */
    private void setRow(int layoutID, String title, String content) {
        LinearLayout layout = (LinearLayout) innerView.findViewById(layoutID);
        layout.removeAllViews();

        TextView titleView = new TextView(innerView.getContext());
        // Title and content take the weights 1.5 and 0.5 built in init.
        titleView.setLayoutParams(titleParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.parseColor("#9D0C0C"));
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);

        TextView contentView = new TextView(innerView.getContext());
        contentView.setLayoutParams(contentParams);
        contentView.setText(content);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        layout.addView(titleView);
        layout.addView(contentView);
    }

    /**
     * Saturday, Sunday or a holiday found by setFestival gives a fixed accent color, and every
     * other day gives black; the color is applied to all eight header TextViews.
     */
    private void setTextColor(String dayOfWeek, boolean isHoliday) {
        int color = Color.BLACK;

        if (dayOfWeek.equals("Sat") || dayOfWeek.equals("Sun") || isHoliday) {
            color = Color.parseColor("#9B0B0B");
        }

        year.setTextColor(color);
        chMonth.setTextColor(color);
        enMonth.setTextColor(color);
        day.setTextColor(color);
        ldate.setTextColor(color);
        WeekofDayW1.setTextColor(color);
        WeekofDayW2.setTextColor(color);
        WeekofDayW3.setTextColor(color);

    }


}
