/*
 * Lists the memos of one year and month as table rows and opens the add, view and delete screens.
 * A single calendar holds the browsed year and month; the year buttons and the month dialog change
 * it and call setList, which clears the table and rebuilds it from a query on the memo table's
 * date column. Tapping a row opens MemoInner by id, add opens MemoInner for a picked date, and
 * delete opens MemoDelete for the browsed year and month. Each of these replaces the content of
 * memoContainer and is put on the back stack.
 */
package com.quarador.divination;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

/**
 * MemoList
 *
 * -- 記事本主選單 --
 *
 */

public class MemoList extends Fragment {

    View innerView;
    ImageButton mainMenu, add, delete, goPrevYear, goNextYear, monthPicker;
    TextView yearText, monthText;
    TableLayout memoList;

    /**
     * The order of the constants follows Calendar's months 0 to 11, so values()[month index] gives
     * the label for that month.
     */
    public enum monthString { 一月, 二月,三月,四月,五月,六月,七月,八月,九月,十月,十一月,十二月 }

    /**
     * Built once in init and shared by every row that setList creates.
     */
    TableLayout.LayoutParams rowParams;
    TableRow.LayoutParams titleParams, dateParams, goDetailParams;

    /**
     * baseDP is one dp in pixels and scales all margins; monthTag is the month index the month
     * dialog shows as checked.
     */
    int yearTag, monthTag, baseDP;
    Calendar calendar;


    /**
     * onCreateView
     * @param inflater : no need
     * @param container : no need
     * @param savedInstanceState : no need
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.memo_list, container, false);

        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The menu is laid over the list in memoContainer and put on the back stack, so
                // Back removes it again.
                fragmentTransaction.add(R.id.memoContainer, new mainMenu(), "mmenu").addToBackStack("memoList").commit();
            }
        });
        add = (ImageButton) innerView.findViewById(R.id.memoMenu_add);
        delete = (ImageButton) innerView.findViewById(R.id.memoMenu_delete);
        goPrevYear = (ImageButton) innerView.findViewById(R.id.memoMenu_preYear);
        goNextYear = (ImageButton) innerView.findViewById(R.id.memoMenu_nextYear);
        monthPicker = (ImageButton) innerView.findViewById(R.id.memoMenu_monthPicker);
        yearText = (TextView) innerView.findViewById(R.id.memoMenu_yearText);
        monthText = (TextView) innerView.findViewById(R.id.memoMenu_monthText);
        memoList = (TableLayout) innerView.findViewById(R.id.memo_list);
        // init writes to the views found above, so it runs after them.
        init();

        return innerView;
    }


    /**
     * init
     * // 初始化
     */
    public void init() {

        // Converts 1 dp to pixels with the display metrics; at a density of 2, baseDP is 2 and a
        // 12 dp margin becomes 24 px.
        baseDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, innerView.getContext().getResources().getDisplayMetrics());
        // Kept when the view is made again on Back, so the browsed month stays.
        if (calendar == null) calendar = Calendar.getInstance();
        yearTag = 2;
        yearText.setText(calendar.get(Calendar.YEAR)+"年");
        // Taken from the calendar so the month dialog first checks the month being shown.
        monthTag = calendar.get(Calendar.MONTH);
        monthText.setText(monthString.values()[monthTag].toString());

        rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        // Each row gets 12 dp above and below and 16 dp on its right.
        rowParams.setMargins(0, baseDP*12, baseDP*16, baseDP*12);
        titleParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1f);
        dateParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1f);
        dateParams.setMargins(baseDP*8, 0, 0,0);
        goDetailParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);

        // Both pickers and the buttons are wired before the first setList fills the table.
        setYearPicker();
        setMonthPicker();

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date listener is empty; the confirm button set below reads the date straight
                // from the picker instead.
                DatePickerDialog datePickerDialog = new DatePickerDialog(innerView.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle("請選擇日期");
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "確認", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatePicker datePicker = datePickerDialog.getDatePicker();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // The picker's month is zero-based, which is the form MemoInner's date
                        // constructor expects.
                        fragmentTransaction.replace(R.id.memoContainer, MemoInner.newInstance(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()), "memoContent").addToBackStack("memoList").commit();
                    }
                });
                datePickerDialog.show();
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Hands MemoDelete the browsed year and the zero-based month of the calendar.
                fragmentTransaction.replace(R.id.memoContainer, MemoDelete.newInstance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)), "memoDelete").addToBackStack("MemoList").commit();
            }
        });

        setList();
    }


    /**
     * setYearPicker
     */
    private void setYearPicker() {

        goPrevYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the year moves; the month stays, and the list is rebuilt for the new year.
                calendar.add(Calendar.YEAR, -1);
                yearText.setText(calendar.get(Calendar.YEAR)+"年");
                setList();
            }
        });
        goNextYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.add(Calendar.YEAR, 1);
                yearText.setText(calendar.get(Calendar.YEAR)+"年");
                setList();
            }
        });
    }


    /**
     * setMonthPicker
     */
    private void setMonthPicker() {

        monthPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // monthTag marks the month now shown as the checked item.
                new AlertDialog.Builder(innerView.getContext()).setTitle("月份").setSingleChoiceItems( new String[]{"一月", "二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"}, monthTag, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        monthText.setText(monthString.values()[which].toString());
                        monthTag = which;
                        // Day 1 first, so a 31st cannot roll the picked month over.
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        // which runs from 0 to 11 in the order of the list, matching
                        // Calendar.MONTH.
                        calendar.set(Calendar.MONTH, which);
                        dialog.dismiss();
                        setList();
                    }
                } ).setNegativeButton("關閉", null).show();
            }
        });
    }


    /**
     * setList
     */
    public void setList() {
        // Removes all rows and dividers so the rebuilt list holds only the current month.
        memoList.removeAllViews();

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        // The month index is raised by 1 and padded to two digits, so index 2 gives "03", matching
        // what strftime('%m') returns.
        String month = String.format("%02d", (calendar.get(Calendar.MONTH) + 1));

        // SQLite's strftime pulls the year and month out of the date column, so only rows whose
        // date it can read, such as the yyyy-MM-dd form MemoInner saves, can match.
        String whereQuery = "strftime('%Y', date) = '" + year + "'" + " AND " + "strftime('%m', date) = '" + month + "'";

        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor =  db.rawQuery( "SELECT id, title, date FROM memo WHERE " + whereQuery, null);


        cursor.moveToFirst();
        if( cursor.getCount() > 0 ) {
            cursor.moveToFirst();

            // Walks every returned row; with zero rows the block is skipped and the table stays
            // empty.
            while (!cursor.isAfterLast())
            {
                TableRow memoRow = new TableRow(innerView.getContext());
                memoRow.setLayoutParams(rowParams);

                String title = cursor.getString(1);
                // Titles longer than 5 characters are cut to their first 5 plus "...", so a
                // 7-character title shows 5 characters and the dots.
                if (cursor.getString(1).length() > 5) title = title.substring(0, 5) + "...";
                TextView titleText = new TextView(innerView.getContext());
                titleText.setLayoutParams(titleParams);
                titleText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                titleText.setText(title);
                titleText.setTextColor(Color.BLACK);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                String date = cursor.getString(2);
                TextView dateText = new TextView(innerView.getContext());
                dateText.setLayoutParams(dateParams);
                dateText.setGravity(Gravity.BOTTOM);
                dateText.setText(date);
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                dateText.setTextColor(Color.parseColor("#7E7E7E"));

                ImageView goDetail = new ImageView(innerView.getContext());
                goDetail.setImageResource(R.drawable.detail);
                goDetail.setLayoutParams(goDetailParams);

                // A 2 px coloured bar added after each row as a divider.
                TextView dividerLine = new TextView(innerView.getContext());
                dividerLine.setWidth(TableRow.LayoutParams.MATCH_PARENT);
                dividerLine.setHeight(2);
                dividerLine.setBackgroundColor(Color.parseColor("#D5B98D"));

                memoRow.addView(titleText);
                memoRow.addView(dateText);
                memoRow.addView(goDetail);
                int id = cursor.getInt(0);
                // The row id is stored in the view's tag and read back from the clicked view to
                // open that memo in MemoInner.
                memoRow.setTag(id);
                memoRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int ID = (Integer)v.getTag();

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.memoContainer, MemoInner.newInstance(ID), "memoContent").addToBackStack("memoList").commit();

                    }
                });


                memoList.addView(memoRow);
                memoList.addView(dividerLine);

                cursor.moveToNext();
            }

        }
        // The cursor and database are closed after the last row is built.
        cursor.close();
        db.close();
    }


}
