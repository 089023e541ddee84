/*
 * Shows one day in detail: the Gregorian date, the matching lunar date from ChCalendar, fixed
 * solar and lunar festivals, birthday rows from the birth table and almanac rows from the calendar
 * table. newInstance stores a yyyy-MM-dd string in the arguments. onCreateView finds the views,
 * then init parses that string into the shared calendar field and calls setView. The previous and
 * next buttons move calendar by one day and call setView again, which rebuilds the whole screen
 * from calendar. The isEmpty and isHoliday fields are reset in setView, set by setFestival and
 * setBirth, then read for the divider and the text colour.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarInner2 extends Fragment {
    View innerView;
    Calendar calendar;
    LinearLayout.LayoutParams titleParams, contentParams;
    static CalendarInner2 fragment;
    TextView year, chMonth, enMonth, day, ldate, WeekofDayW1, WeekofDayW2, WeekofDayW3, festivalDivider;
    LinearLayout festivalLayout;
    ImageButton mainMenu, goPre, goNext, goCalendar, goMemo;
    /**
     * form both parses the argument string in init and writes it back in setView, so the stored
     * argument always keeps the yyyy-MM-dd shape.
     */
    SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd", Locale.US),
                     MMMMFormat = new SimpleDateFormat("MMMM", Locale.US),                  // December
                     EEEEFormat = new SimpleDateFormat("EEEE", Locale.TAIWAN),              // 星期六
                     EFormat = new SimpleDateFormat("E", Locale.US);                        // Sun
    /**
     * isEmpty stays true until any festival or birthday row is added; isHoliday turns true when a
     * festival marked as a holiday falls on the shown day.
     */
    boolean isEmpty, isHoliday;

    /**
     * Stores the date under the key data; init parses it with form, so callers must pass a
     * yyyy-MM-dd string.
     */
    public static CalendarInner2 newInstance(String data) {
        fragment = new CalendarInner2();
        Bundle args = new Bundle();
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.calendar_inner, container, false);
        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        // The menu is added over this fragment instead of replacing it, so this fragment stays
        // attached underneath and Back returns to it.
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction
                    .add(R.id.calendarContainer, new mainMenu(), "mmenu")
                    .addToBackStack("calendarInner")
                    .commit();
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
        // init must run after every lookup above, because setView writes straight into those
        // views.
        init();
        return innerView;
    }

    public void init(){
        // getInstance starts at the current time, so if the argument fails to parse, the exception
        // is only printed and the screen shows today.
        calendar = Calendar.getInstance();
        try{
            calendar.setTime(form.parse(getArguments().getString("data")));
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        goPre.setOnClickListener(preDayListener);
        goNext.setOnClickListener(nextDayListener);
        goCalendar.setOnClickListener(goCalendarListener);
        goMemo.setOnClickListener(goMemoListener);
        // The weights 1.5 and 0.5 split each almanac row between title and content; setRow applies
        // them, so init must run before any setRow.
        titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1.5f);
        contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,0.5f);
        setView();
    }

    /**
     * Calendar.add carries into month and year, so stepping back from the first of a month lands
     * on the last day of the previous month.
     */
    View.OnClickListener preDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calendar.add(Calendar.DATE, -1);
            setView();
        }
    };

    View.OnClickListener nextDayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            calendar.add(Calendar.DATE, 1);
            setView();
        }
    };

    /**
     * Rebuilds every part of the day view from calendar; it clears the festival list first, so
     * stepping day by day never piles up old rows.
     */
    public void setView(){
        // Calendar.MONTH counts from 0, so one is added; MONTH then runs from 1 to 12, as
        // setFestival and the chMonthEnum index expect.
        int YEAR = calendar.get(Calendar.YEAR), MONTH = calendar.get(Calendar.MONTH) + 1,  DAY = calendar.get(Calendar.DAY_OF_MONTH);
        // The arguments follow the shown day, so a view made again from them on Back keeps it.
        getArguments().putString("data", form.format(calendar.getTime()));
        // The lunar month and day come back as Chinese text, which setFestival and setBirth
        // compare against literal strings.
        ChCalendar chCalendar = ChCalendar.sCalendarSolarToLundar(YEAR, MONTH, DAY);
        String lMonth = chCalendar.getChMonth(), lDay = chCalendar.getChDay();
        boolean isLeap = chCalendar.isLeap();
        year.setText(String.valueOf(YEAR));
        chMonth.setText(chMonthEnum.values()[MONTH - 1].toString());
        enMonth.setText(MMMMFormat.format(calendar.getTime()));
        day.setText(String.valueOf(DAY));
        ldate.setText(lMonth + lDay);
        // In Locale.TAIWAN the full weekday has three characters, as the example on EEEEFormat
        // shows, and substring(2,3) keeps only the third one.
        WeekofDayW3.setText(EEEEFormat.format(calendar.getTime()).substring(2,3));
        festivalLayout.removeAllViews();
        festivalDivider.setVisibility(View.GONE);
        // Both flags must be reset here, because setFestival and setBirth only ever set them one
        // way; without the reset a holiday would carry over to the next day shown.
        isEmpty = true;
        isHoliday = false;
        setFestival(MONTH, DAY, lMonth, lDay, isLeap);
        setBirth(lMonth, lDay);
        if(isEmpty) festivalDivider.setVisibility(View.GONE);
        else festivalDivider.setVisibility(View.VISIBLE);
        // EFormat uses Locale.US so that setTextColor can match the English short names Sat and
        // Sun.
        setTextColor(EFormat.format(calendar.getTime()), isHoliday);
        setInfo(YEAR, MONTH, DAY);
    }
    /**
     * Adds at most two rows: one for a fixed Gregorian date and one for a lunar festival, the
     * lunar one only outside leap months. Each row added clears isEmpty, and a holiday also sets
     * isHoliday.
     */
    private void setFestival(int MONTH, int DAY, String lMonth, String lDay, boolean isLeap){
        String festivalText = "";
        // The chain is exclusive, so at most one solar festival matches; for example MONTH 10 with
        // DAY 10 takes a single branch and also sets isHoliday.
        if(MONTH == 1 && DAY == 1) {
            festivalText = "中華民國開國紀念日";
            isHoliday = true;
        }
        else if(MONTH == 2 && DAY == 28) {
            festivalText = "和平紀念日";
            isHoliday = true;
        }
        else if(MONTH == 3 && DAY == 8) festivalText = "婦女節";
        else if(MONTH == 3 && DAY == 12) festivalText = "植樹節";
        else if(MONTH == 3 && DAY == 14) festivalText = "反侵略日";
        else if(MONTH == 3 && DAY == 29) festivalText = "青年節";
        else if(MONTH == 4 && DAY == 4) {
            festivalText = "兒童節";
            isHoliday = true;
        }
        else if(MONTH == 4 && DAY == 5) {
            festivalText = "清明節";
            isHoliday = true;
        }
        else if(MONTH == 5 && DAY == 1) festivalText = "勞動節";
        else if(MONTH == 7 && DAY == 15) festivalText = "解嚴紀念日";
        else if(MONTH == 9 && DAY == 3) festivalText = "軍人節";
        else if(MONTH == 9 && DAY == 28) festivalText = "教師節";
        else if(MONTH == 10 && DAY == 10) {
            festivalText = "國慶日";
            isHoliday = true;
        }
        else if(MONTH == 10 && DAY == 24) festivalText = "聯合國日";
        else if(MONTH == 10 && DAY == 25) festivalText = "光復節";
        else if(MONTH == 11 && DAY == 12) festivalText = "復興節";
        else if(MONTH == 12 && DAY == 25) festivalText = "行憲紀念日";

        if(!festivalText.equals("")){
            TextView festivalView = new TextView(innerView.getContext());
            festivalView.setText(festivalText);
            festivalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            festivalView.setTextColor(Color.parseColor("#0F5A89"));
            festivalView.setGravity(Gravity.CENTER);
            festivalLayout.addView(festivalView);
            isEmpty = false;
        }
        // Cleared so the lunar check below starts with no text and the solar row is not added a
        // second time.
        festivalText = "";
        // Lunar calendar festival
        if(!isLeap){
            if(lMonth.equals("正月") && lDay.equals("初一")) {
                festivalText = "春節";
                isHoliday = true;
            }
            else if(lMonth.equals("正月") && lDay.equals("初一")) {
                festivalText = "初一";
                isHoliday = true;
            }
            else if(lMonth.equals("正月") && lDay.equals("初二")) {
                festivalText = "初二";
                isHoliday = true;
            }
            else if(lMonth.equals("正月") && lDay.equals("初三")) {
                festivalText = "初三";
                isHoliday = true;
            }
            else if(lMonth.equals("正月") && lDay.equals("初四")) {
                festivalText = "初四";
                isHoliday = true;
            }
            else if(lMonth.equals("正月") && lDay.equals("初五")) {
                festivalText = "初五";
                isHoliday = true;
            }
            else if(lMonth.equals("五月") && lDay.equals("初五")) {
                festivalText = "端午節";
                isHoliday = true;
            }
            else if(lMonth.equals("八月") && lDay.equals("十五")) {
                festivalText = "中秋節";
                isHoliday = true;
            }
            else if(lMonth.equals("臘月") && lDay.equals("廿九")){
                Calendar checkDate = Calendar.getInstance();
                // A copy is moved forward so that the calendar being shown stays on its day.
                checkDate.setTime(calendar.getTime());
                checkDate.add(Calendar.DATE,1);
                ChCalendar checkChCalendar = ChCalendar.sCalendarSolarToLundar(checkDate.get(Calendar.YEAR), checkDate.get(Calendar.MONTH) + 1, checkDate.get(Calendar.DATE));
                if(checkChCalendar.getChMonth().equals("正月") && checkChCalendar.getChDay().equals("初一")){
                    festivalText = "除夕";
                    isHoliday = true;
                }
            }
            else if(lMonth.equals("臘月") && lDay.equals("三十")) {
                    festivalText = "除夕";
                    isHoliday = true;
            }
        }
        if(!festivalText.equals("")){
            TextView festivalView = new TextView(innerView.getContext());
            festivalView.setText(festivalText);
            festivalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            festivalView.setTextColor(Color.parseColor("#0F5A89"));
            festivalView.setGravity(Gravity.CENTER);
            festivalLayout.addView(festivalView);
            isEmpty = false;
        }
    }

    /**
     * Adds one row per birth entry whose lunar month and day equal the shown day's, using the
     * fourth column as its text and a colour apart from the festival rows.
     */
    private void setBirth(String lMonth, String lDay){
        // A helper and database are opened on each call and closed at the end, so nothing is held
        // open between days.
        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM birth WHERE chMonth = ? AND chDay = ?", new String[]{lMonth, lDay});
        if(cursor != null && cursor.getCount() > 0) {
            isEmpty = false;
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                TextView festivalView = new TextView(innerView.getContext());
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

    /**
     * Fills the six almanac rows only when exactly one calendar row matches. Otherwise those rows
     * are emptied, so no other day's almanac stays.
     */
    private void setInfo(int YEAR, int MONTH, int DAY){
        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();
        // The key is built with two-digit month and day, so month 3 and day 7 give -03-07; it must
        // match how dates are stored in the calendar table.
        Cursor cursor = db.rawQuery("SELECT * FROM calendar WHERE date = '" + YEAR + "-" + String.format("%02d",MONTH) + "-" + String.format("%02d",DAY) + "'", null);
        // Zero matching rows and several matching rows both fall through to the else branch.
        if(cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            // Columns are read by position, so the calendar table's column order must not change.
            // Runs of spaces become the list mark 、, so "a  b c" turns into "a、b、c".
            setRow(R.id.calendarInner_appropriate, "宜", cursor.getString(4).replaceAll(" +", "、"));
            setRow(R.id.calendarInner_inappropriate, "忌", cursor.getString(6).replaceAll(" +", "、"));
            // The conflict column is shown as stored, without the space replacement.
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

    //Layout ID, title, content
    private void setRow(int layoutID, String title, String content){
        // Old children are removed first, so setView can call this again on each day change.
        LinearLayout layout = (LinearLayout) innerView.findViewById(layoutID);
        layout.removeAllViews();
        TextView titleView = new TextView(innerView.getContext());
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
     * Weekends and holidays share one colour; every other day is set back to black, which matters
     * because the same views are reused as the day changes.
     */
    private void setTextColor(String dayOfWeek, boolean isHoliday){
        int color = Color.BLACK;
        if(dayOfWeek.equals("Sat") || dayOfWeek.equals("Sun") || isHoliday) color = Color.parseColor("#9B0B0B");
        year.setTextColor(color);
        chMonth.setTextColor(color);
        enMonth.setTextColor(color);
        day.setTextColor(color);
        ldate.setTextColor(color);
        WeekofDayW1.setTextColor(color);
        WeekofDayW2.setTextColor(color);
        WeekofDayW3.setTextColor(color);
    }

    /**
     * Pops the top back-stack entry, leaving this day view.
     */
    View.OnClickListener goCalendarListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.popBackStack();
        }
    };
    /**
     * Replaces the container with the memo list for the calendar field's current day and records
     * the step, so Back brings this day view back.
     */
    View.OnClickListener goMemoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction
                    .replace(R.id.calendarContainer, DayMemoList.newInstance(calendar), "DayMemoList")
                    .addToBackStack("calendarInner")
                    .commit();
        }
    };
    /**
     * The constant names are the shown month text; setView uses toString, so renaming a constant
     * changes the display.
     */
    private enum chMonthEnum {一月, 二月, 三月, 四月, 五月, 六月, 七月, 八月, 九月, 十月, 十一月, 十二月}
}
