/*
 * Backs a month grid of whole Sunday-to-Saturday weeks, one yyyy-MM-dd string per cell in the
 * static dayString. The constructor sets the passed calendar to the 1st, records that calendar's
 * own earlier date for the highlight, and calls refreshDays to fill the cells. getView parses a
 * cell's string and shows the solar day and the ChCalendar day. In-month cells also get a festival
 * name and red colouring, and every cell gets the first matching birth entry and a memo dot, both
 * from database queries. setSelected and getView share previousView so that one tapped cell keeps
 * its highlight when cells are rebound.
 */
package com.quarador.divination;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter{
    private Context mContext;
    private Calendar selectedMonth;
    public GregorianCalendar preMonth, preMonthMaxSet;
    int firstDay, monthLength, preMonthDay, preMonthMax;
    String itemValue,currentDateString;
    SimpleDateFormat format;
    /**
     * Static, so every adapter shares one list. Each constructor replaces it, and refreshDays
     * clears it before filling.
     */
    public static List<String> dayString;
    private View previousView;

    public CalendarAdapter(Context context, Calendar calendar){
        dayString = new ArrayList<String>();
        Calendar date = (Calendar) calendar.clone();
        // The caller's Calendar is kept and changed, not copied, so the caller sees its day set to
        // 1.
        selectedMonth = calendar;
        selectedMonth.set(Calendar.DAY_OF_MONTH, 1);
        mContext = context;
        format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Taken from the clone before the day is reset, so the highlighted cell is the passed
        // calendar's original date.
        currentDateString = format.format(date.getTime());
        previousView = null;
        refreshDays();

    }

    public int getCount(){
        return dayString.size();
    }

    public Object getItem(int position){
        return dayString.get(position);
    }

    public long getItemId(int position){
        // All cells share id 0, so the position is the only way to tell them apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if(convertView == null){
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A null parent means the layout's root layout params are not applied.
            v = vi.inflate(R.layout.grid, null);
        }

        String dateString = dayString.get(position);
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(dateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //取得陽曆
        int YEAR = calendar.get(Calendar.YEAR);
        int MONTH = calendar.get(Calendar.MONTH)+1;
        int DAY = calendar.get(Calendar.DAY_OF_MONTH);
        //取得陰曆
        ChCalendar chCalendar = ChCalendar.sCalendarSolarToLundar(YEAR,MONTH,DAY);
        String  lMonth = chCalendar.getChMonth(),
                lDay = chCalendar.getChDay();
        boolean isLeap = chCalendar.isLeap();

        TextView day = (TextView) v.findViewById(R.id.grid_day);
        TextView lday = (TextView)v.findViewById(R.id.grid_lday);
        //設置節日
        TextView festival = (TextView)v.findViewById(R.id.grid_festival);
        //設置誕生
        TextView birth = (TextView)v.findViewById(R.id.grid_birth);

        boolean festivalSet = false;
        // Only in-month cells name a festival; a recycled cell drops the one it showed before.
        festival.setText("");
        // firstDay is 1 for Sunday, so there are firstDay-1 leading cells. If March 1 is a Friday
        // (firstDay 6), positions 0 to 4 are February and grey, and position 5 holds DAY 1, which
        // fails the DAY > 1 test.
        if(DAY > 1 && position < firstDay) {
            day.setTextColor(Color.GRAY);
            lday.setTextColor(Color.GRAY);
        }else if(DAY < 7 && position > 28){
            day.setTextColor(Color.GRAY);
            lday.setTextColor(Color.GRAY);
        }else {
            //標註節日陽曆
            String festivalString = "";
            if (MONTH == 1 && DAY == 1) { //元旦，開國紀念日
                festivalString = "中華民國開國紀念日";
                festivalSet = true;
            } else if(MONTH == 2&& DAY== 28){
                festivalString = "和平紀念日";
                festivalSet = true;

            }else if (MONTH == 3&& DAY== 8) { //婦女節
                festivalString = "婦女節";
            } else if (MONTH == 3&& DAY== 12) { //植樹節
                festivalString = "植樹節";
            } else if (MONTH == 3&& DAY== 14) { //反侵略日
                festivalString = "反侵略日";
            } else if (MONTH == 3&& DAY== 29) { //青年節
                festivalString = "青年節";
            } else if (MONTH == 4&& DAY== 4) { //兒童節
                festivalString = "兒童節";
                festivalSet = true;

            } else if (MONTH == 4&& DAY== 5) { //清明節
                festivalString = "清明節";
                festivalSet = true;

            }else if (MONTH == 5&& DAY== 1) { //勞動節
                festivalString = "勞動節";
            } else if(MONTH == 7&& DAY== 15){
                festivalString = "解嚴紀念日";
            }else if ( MONTH == 9&& DAY== 3) { //軍人節
                festivalString = "軍人節";
            } else if (MONTH == 9&& DAY== 28) { //教師節
                festivalString = "教師節";
            } else if (MONTH == 10&& DAY==10) { //國慶日
                festivalString = "國慶日";
                festivalSet = true;

            } else if (MONTH == 10&& DAY==24) { //聯合國日
                festivalString = "聯合國日";
            } else if (MONTH == 10&& DAY==25) { //光復節
                festivalString = "光復節";
            } else if (MONTH == 11&& DAY==12) { //復興節
                festivalString = "復興節";
            } else if (MONTH == 12&& DAY==25) {
                festivalString = "行憲紀念日";
            }

            //標註節日
            if(!isLeap){
                if(lMonth.equals("正月") && lDay.equals("初一")) {
                    festivalString="春節";
                    festivalSet = true;
                }else if (lMonth.equals("正月") && lDay.equals("初一")) {
                    festivalString = "初一";
                    festivalSet = true;
                }else if (lMonth.equals("正月") && lDay.equals("初二")) {
                    festivalString = "初二";
                    festivalSet = true;
                }else if (lMonth.equals("正月") && lDay.equals("初三")) {
                    festivalString = "初三";
                    festivalSet = true;
                }else if (lMonth.equals("正月") && lDay.equals("初四")) {
                    festivalString = "初四";
                    festivalSet = true;
                }else if (lMonth.equals("正月") && lDay.equals("初五")) {
                    festivalString = "初五";
                    festivalSet = true;
                } else if(lMonth.equals("五月") && lDay.equals("初五")){
                    festivalString = "端午節";
                    festivalSet = true;
                }else if(lMonth.equals("八月") && lDay.equals("十五")){
                    festivalString = "中秋節";
                    festivalSet = true;
                }else if(lMonth.equals("臘月") && lDay.equals("廿九")) {   //若陰歷是臘月29，就要到單日期計算到初一，才知到是否為除夕
                    Calendar calendarTemp = Calendar.getInstance();
                    calendarTemp.setTime(calendar.getTime());
                    calendarTemp.add(Calendar.DAY_OF_MONTH,1);
                    ChCalendar chCalendarTemp =
                            ChCalendar.sCalendarSolarToLundar(
                                    calendarTemp.get(Calendar.YEAR),
                                    calendarTemp.get(Calendar.MONTH)+1,
                                    calendarTemp.get(Calendar.DAY_OF_MONTH)
                            );
                    if(chCalendarTemp.getChMonth().equals("正月") && chCalendarTemp.getChDay().equals("初一")){
                        festivalString="除夕";
                        festivalSet = true;
                    }
                }else if(lMonth.equals("臘月") && lDay.equals("三十")) {   //若陰歷為三十，就是指除夕
                    festivalString="除夕";
                    festivalSet = true;
                }
            }

            festival.setText(festivalString);

            //如果有節日或是週末陽曆顯示紅色
            int colorValue = Color.BLACK;
            // Festivals with festivalSet, Saturdays and Sundays share this red. Named days without
            // festivalSet stay black unless they fall on a weekend.
            if(festivalSet || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
                colorValue = Color.parseColor("#9B0B0B");
            day.setTextColor(colorValue);
            lday.setTextColor(colorValue);

        }

        //設置今日
        if(dayString.get(position).equals(currentDateString)){
            v.setBackgroundResource(R.drawable.cel_today);
        } else if (v != previousView) {
            // A recycled cell may still carry today's mark; the tapped cell keeps its selection.
            v.setBackgroundResource(0);
        }

        //設置陽曆
        day.setText(String.valueOf(DAY));

        //設置陰曆
        lday.setText(lDay);

        //取得資料庫
        Cursor cursor;
        // Each getView call opens and closes its own database handle.
        DivinationSQL divinationSQL = new DivinationSQL(v.getContext(), "DivinationSQL");
        SQLiteDatabase db = divinationSQL.getReadableDatabase();

        //設置誕生
        String where = "SELECT * FROM birth WHERE chMonth = '" + lMonth + "' AND chDay = '" + lDay +"'";
        cursor = db.rawQuery(where, null);
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToFirst();        //再怎麼多也用第一筆就好

            // Column 3 of birth holds the name. Extra matches are shown only as a trailing "...".
            String birthString = cursor.getString(3);
            if(cursor.getCount() > 1){
                birthString += "...";
            }
            //設置內容
            birth.setText(birthString);
        }else {
            birth.setText("");
        }
        cursor.close();


        //查詢memos裡面是否有
        cursor = db.rawQuery("SELECT * FROM memo WHERE date(date) = '" + dateString +"'", null);
        if (cursor.getCount() > 0) {
            //存在，設置紅點可視
            ImageView redPoint = (ImageView) v.findViewById(R.id.redPoint);
            redPoint.setVisibility(View.VISIBLE);
        } else {
            // A recycled cell may still show the dot of the day it showed before.
            v.findViewById(R.id.redPoint).setVisibility(View.INVISIBLE);
        }
        cursor.close();

        db.close();
        return v;
    }


    /**
     * Returns true when the same view is tapped twice in a row. Otherwise it clears the previous
     * cell's background, marks this one and remembers it for getView.
     */
    public boolean setSelected(View view) {
        boolean selected;
        if(previousView == view){
            selected = true;
        }else {
            selected = false;
            if(previousView != null){
                previousView.setBackgroundResource(0);
            }
            previousView = view;
            view.setBackgroundResource(R.drawable.cel_selected);
        }
        return selected;
    }


    public void refreshDays()
    {
        // clear items
        dayString.clear();

        // The clone starts on day 1 of selectedMonth, and getPreMonthDay then moves it back one
        // month.
        preMonth =(GregorianCalendar) selectedMonth.clone();

        // 確定當月第一天是星期幾
        firstDay = selectedMonth.get(GregorianCalendar.DAY_OF_WEEK);

        // Whole Sunday-to-Saturday weeks, whatever the locale's first day of week. A 31-day month
        // starting on Saturday spans 6 weeks, giving 42 cells.
        monthLength = (firstDay - 1 + selectedMonth.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7 * 7;

        preMonthDay = getPreMonthDay();

        // For March 2024, firstDay is 6 and February has 29 days, so this is 24 and the grid
        // starts on Sunday Feb 25. monthLength is 42, so the grid ends on April 6.
        preMonthMax = preMonthDay - (firstDay-1) ;
        preMonthMaxSet = (GregorianCalendar)preMonth.clone();
        // When the 1st is a Sunday, this sets a day one past the previous month's end. The lenient
        // calendar rolls it to the 1st of selectedMonth, so there are no leading cells.
        preMonthMaxSet.set(Calendar.DAY_OF_MONTH, preMonthMax + 1);


        // 日期
        for (int n = 0; n < monthLength; n++)
        {
            // Each cell's string is taken before the advance, so the first cell is the start day
            // itself.
            itemValue = format.format(preMonthMaxSet.getTime());
            preMonthMaxSet.add(GregorianCalendar.DATE, 1);
            dayString.add(itemValue);
        }
    }

    private int getPreMonthDay()
    {
        // In January, the previous month is December of the year before, the calendar's highest
        // month.
        if (selectedMonth.get(GregorianCalendar.MONTH) == selectedMonth.getActualMinimum(GregorianCalendar.MONTH))
        {
            preMonth.set((selectedMonth.get(GregorianCalendar.YEAR)-1),
                    selectedMonth.getActualMaximum(GregorianCalendar.MONTH), 1);
        }else{
            // The day stays 1, so moving back a month cannot overflow into the next month.
            preMonth.set(GregorianCalendar.MONTH,
                    selectedMonth.get(GregorianCalendar.MONTH)-1);
        }
        // The number of days in the previous month, e.g. 29 for February 2024.
        return preMonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
    }




}
