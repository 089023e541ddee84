/*
 * Lists, for the month held in calendar, every row of the birth table whose chMonth and chDay
 * match the ChCalendar values of each solar day in that month, filtered by category when one is
 * picked. The year buttons and the month and category pickers change the shared calendar,
 * categoryTag and monthTag and then call setView, which clears and rebuilds the whole table from
 * the database. A day's rows get a red dot when the memo table has an entry on that date. Tapping
 * a row opens DayMemoList for its date, and the main menu button lays mainMenu over this fragment.
 * init must run after every view field is found, since it and setView use them.
 */
package com.quarador.divination;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BirthMenu extends Fragment{
    ImageButton mainMenu,categoryPicker,monthPicker,goPrevYear,goNextYear;
    /**
     * Formats the padded dates for the memo query and parses row tags. Parsing also accepts
     * unpadded tags such as "2024-3-5" because the fields are split by dashes.
     */
    SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
    View innerView;
    /**
     * Pixels in one dp, set in init and used as the unit for the row margins.
     */
    int baseDP;
    /**
     * The browsed date, shared by the year buttons, the month picker and setView. setView reads
     * only its year and month.
     */
    Calendar calendar;
    /**
     * categoryTag indexes both the category dialog items and categoryString, and 0 means no
     * category filter. monthTag is 0-based like Calendar.MONTH, so 0 is January.
     */
    int categoryTag,monthTag;
    TextView categoryText,monthText,year;
    TableLayout birthMenuList;
    TableLayout.LayoutParams rowParams;
    TableRow.LayoutParams dotParams,titleParams,dateParams,goDetailParams;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Inflated without attaching, because the fragment returns the view itself.
         innerView = inflater.inflate(R.layout.birth_menu, container, false);

        //返回mainMenu
        mainMenu = (ImageButton)innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // add rather than replace keeps this fragment under mainMenu, and the back-stack
                // entry lets Back pop mainMenu off again.
                fragmentTransaction.add(R.id.birthContainer,new mainMenu(), "mmenu")
                        .addToBackStack("BirthMenu")
                        .commit();
            }
        });

        year = (TextView)innerView.findViewById(R.id.birthMenu_year);
        categoryText = (TextView)innerView.findViewById(R.id.birthMenu_categoryText);
        monthText = (TextView)innerView.findViewById(R.id.birthMenu_monthText);
        birthMenuList = (TableLayout)innerView.findViewById(R.id.birthMenu_list);
        goPrevYear = (ImageButton)innerView.findViewById(R.id.preYear);
        goNextYear = (ImageButton)innerView.findViewById(R.id.nextYear);
        categoryPicker = (ImageButton)innerView.findViewById(R.id.birthMenu_categoryPicker);
        monthPicker = (ImageButton)innerView.findViewById(R.id.birthMenu_monthPicker);

        // Must come after every findViewById above, because init and setView dereference those
        // fields.
        init();
        return innerView;
    }

    private void init() {
        //取得dp值
        // Converts 1 dp to whole pixels, and every margin below is a multiple of it. At density
        // 2.0 baseDP is 2, so a 12 dp margin is 24 px. At density 1.5 the int cast truncates
        // baseDP to 1.
        baseDP = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1,innerView.getContext().getResources().getDisplayMetrics());
        //設置初始年
        // Kept when the view is made again on Back, so the browsed month stays.
        if (calendar == null) calendar = Calendar.getInstance();
        //設置初始月份
        categoryTag = 0;
        // The month picker preselects this index when it opens.
        monthTag = calendar.get(Calendar.MONTH);
        // The monthString order matches Calendar.MONTH, so index 2 gives 三月.
        monthText.setText(monthString.values()[monthTag].toString());
        //設置tableLayout用到的params
        rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.FILL_PARENT);
        // Right margin 16 dp, top and bottom 12 dp, no left margin.
        rowParams.setMargins(0,baseDP*12,baseDP*16,baseDP*12);
        dotParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
        titleParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
        // Weight 1 lets the date column take the width left over by the dot, title and arrow.
        dateParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT,1);
        goDetailParams = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT);
        //設置修改年份的按鈕鍵
        goPrevYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Calendar.add keeps the month and clamps the day, so Feb 29 becomes Feb 28 in a
               // non-leap year. setView then shows the same month of the new year.
               calendar.add(Calendar.YEAR,-1);
                setView();
            }
        });
        goNextYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.YEAR,1);
                setView();
            }
        });
        //設置完初始化表單
        setView();
    }

    /**
     * Runs on every change of year, month or category. It opens one database, loops over the
     * month's days and closes the database at the end.
     */
    public void setView() {
        //移除所有子view
        birthMenuList.removeAllViews();

        //取得年份
        year.setText(String.valueOf(calendar.get(Calendar.YEAR)));

        //取得分類
        setCategoryPicker();

        //取得月份
        setMonthPicker();

        //取得calendar從陽曆一號到陽曆月份的底
        final Calendar calendarSMonthStart = (Calendar) calendar.clone();
        // The range is the 1st of this month up to, but not including, the 1st of the next. For
        // March that is March 1 to April 1, which gives 31 passes.
        calendarSMonthStart.set(Calendar.DAY_OF_MONTH, 1);
        Calendar calendarSMonthEnd = (Calendar) calendarSMonthStart.clone();
        calendarSMonthEnd.add(Calendar.MONTH, 1);

        //取得資料庫
        DivinationSQL divinationSQL = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = divinationSQL.getReadableDatabase();

        while (calendarSMonthStart.before(calendarSMonthEnd)) {
            int YEAR = calendarSMonthStart.get(Calendar.YEAR);
            int MONTH = calendarSMonthStart.get(Calendar.MONTH) + 1;
            int DAY = calendarSMonthStart.get(Calendar.DAY_OF_MONTH);
            //如果月份到底
            if (MONTH == calendarSMonthEnd.get(Calendar.MONTH) + 1)
                break;

            // The two strings from this ChCalendar are the lookup keys for the birth table's
            // chMonth and chDay columns.
            ChCalendar chCalendar = ChCalendar.sCalendarSolarToLundar(YEAR, MONTH, DAY);
            String lMonth = chCalendar.getChMonth();
            String lDay = chCalendar.getChDay();

            //查詢birth這個table
            String where = "SELECT * FROM birth WHERE chMonth =  '" + lMonth + "' AND chDay ='" + lDay + "'";
            // Index 0 adds no filter. Other indexes filter on the enum constant's name, so
            // categoryTag 1 matches category '司法'.
            if (categoryTag != 0)
                where += " AND category = '" + categoryString.values()[categoryTag].toString() + "'";
            Cursor birthCursor = db.rawQuery(where, null);

            // The memo check runs once per day that has birth rows, so all rows of that day share
            // one dot state.
            if (birthCursor != null && birthCursor.getCount() > 0) {
                //加上紅點判斷
                boolean memoExist = false;
                String strCalendar = form.format(calendarSMonthStart.getTime());
                // A second database handle, opened and closed within this day's pass.
                SQLiteDatabase db2 = new DivinationSQL(innerView.getContext(), "DivinationSQL").getReadableDatabase();
                // SQLite date() yields YYYY-MM-DD, so the comparison needs the zero-padded string
                // from form, not the unpadded tag used below.
                Cursor memoCursor = db2.rawQuery("SELECT * FROM memo WHERE date(date) = '" + strCalendar + "'", null);
                if (memoCursor.getCount() > 0) {
                    memoExist = true;
                }
                memoCursor.close();
                db2.close();

                birthCursor.moveToFirst();
                while (!birthCursor.isAfterLast()) {
                    //設置layout
                    final TableRow tableRow = new TableRow(innerView.getContext());
                    tableRow.setLayoutParams(rowParams);

                    //設置dot為紅點的圖片
                    ImageView dot = new ImageView(innerView.getContext());
                    dot.setLayoutParams(dotParams);
                    dot.setImageResource(R.drawable.redpoint);
                    if (memoExist)
                        dot.setVisibility(View.VISIBLE);
                    else
                        dot.setVisibility(View.INVISIBLE);

                    //設置標題
                    TextView title = new TextView(innerView.getContext());
                    title.setLayoutParams(titleParams);
                    // With SELECT *, column 3 of birth is the shown name, so this depends on the
                    // table's column order.
                    title.setText(birthCursor.getString(3));
                    title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    title.setTextColor(Color.BLACK);

                    //設置日期
                    TextView date = new TextView(innerView.getContext());
                    date.setLayoutParams(dateParams);
                    // Two lines: the solar month and day, then the ChCalendar month and day
                    // strings in parentheses.
                    date.setText(MONTH + "月" + DAY + "日" + "\n" +
                            "(" + lMonth + lDay + ")");
                    date.setGravity(Gravity.CENTER_VERTICAL);
                    date.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    date.setTextColor(Color.parseColor("#7E7E7E"));

                    //設置進入僅一天細節的圖片
                    ImageView goDetail = new ImageView(innerView.getContext());
                    goDetail.setImageResource(R.drawable.detail);
                    goDetail.setLayoutParams(goDetailParams);

                    //設置分隔線
                    TextView divide = new TextView(innerView.getContext());
                    divide.setWidth(TableLayout.LayoutParams.FILL_PARENT);
                    // The divider is 2 px tall whatever the density, unlike the dp-based margins.
                    divide.setHeight(2);
                    divide.setBackgroundColor(Color.parseColor("#D5B98D"));


                    //tableRow加上面的view
                    tableRow.addView(dot);
                    tableRow.addView(title);
                    tableRow.addView(date);
                    tableRow.addView(goDetail);
                    // The tag is unpadded, e.g. "2024-3-5", and the click handler parses it back
                    // with form.
                    tableRow.setTag(YEAR + "-" + MONTH + "-" + DAY);
                    tableRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String objStr = (String) v.getTag();
                            try {
                                Date date = form.parse(objStr);
                                // This local Calendar shadows the field, so opening the day list
                                // leaves the browsed month unchanged.
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                // replace swaps this fragment out. Back restores it and runs
                                // onCreateView again.
                                fragmentTransaction
                                        .replace(R.id.birthContainer, DayMemoList.newInstance(calendar), "DayMemoList")
                                        .addToBackStack("birthMenu")
                                        .commit();
                            } catch (ParseException e) {
                                // On a parse failure the stack trace is printed and the tap does
                                // nothing.
                                e.printStackTrace();
                            }
                        }
                    });
                    //加入tableRow
                    birthMenuList.addView(tableRow);
                    //加上線
                    birthMenuList.addView(divide);

                    birthCursor.moveToNext();
                }
            }
            assert birthCursor != null;
            // Closed on every pass, whether or not it had rows.
            birthCursor.close();

            // The loop ends when this reaches calendarSMonthEnd.
            calendarSMonthStart.add(Calendar.DAY_OF_MONTH, 1);
        }
        db.close();
    }
    /**
     * Called from every setView, so it sets the click listener again each time. The new listener
     * replaces the old one.
     */
    private void setCategoryPicker() {
        categoryPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(innerView.getContext())
                        .setTitle("分類")
                        .setSingleChoiceItems(new String[]{"不分類", "司法", "學務", "農務", "工務", "商務", "醫務", "命務", "航務", "娛樂", "驅邪", "除疫", "女藝", "生育", "福利", "五斗星君", "年俗節慶", "三元節", "十殿閻羅王", "神佛"}, categoryTag,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        categoryText.setText(categoryString.values()[which].toString());
                                        categoryTag = which;
                                        dialog.dismiss();
                                        // Rebuilds the list with the new filter. The dialog is
                                        // dismissed first.
                                        setView();
                                    }
                                })
                        .setNegativeButton("關閉", null)
                        .show();
            }
        });
    }
    /**
     * The constant names are both the label shown in categoryText and the value matched in the
     * category column.
     */
    private enum categoryString{分類,司法,學務,農務,工務,商務,醫務,命務,航務,娛樂,驅邪,除疫,女藝,生育,福利,五斗星君,年俗節慶,三元節,十殿閻羅王,神佛}

    private void setMonthPicker() {
        monthPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(innerView.getContext())
                        .setTitle("月份")
                        .setSingleChoiceItems(new String[]{"一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"}, monthTag,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        monthText.setText(monthString.values()[which].toString());
                                        monthTag =which;
                                        // Day 1 first, so a 31st cannot roll the picked month over.
                                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                                        // Only the month changes, so the browsed year is kept.
                                        calendar.set(Calendar.MONTH,monthTag);

                                        dialog.dismiss();
                                        setView();
                                    }
                                })
                        .setNegativeButton("關閉", null)
                        .show();
            }
        });
    }
    /**
     * Twelve names in Calendar.MONTH order, so they can be read by monthTag or the dialog's which.
     */
    private enum monthString{一月,二月,三月,四月,五月,六月,七月,八月,九月,十月,十一月,十二月}



}
