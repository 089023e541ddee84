/*
 * Lists the memos for a single day, which newInstance passes in the arguments as a yyyy-MM-dd
 * string. Each row shows a shortened title, the stored date and a detail icon; tapping a row
 * replaces this fragment with MemoInner for that memo's id. The add button opens MemoInner for
 * this day, delete opens MemoDelete for this month, and the menu button lays mainMenu over the
 * list. onCreateView parses the day into calendar, then init builds the shared layout params that
 * setList needs before it creates any row.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class DayMemoList extends Fragment {
    /**
     * Holds the most recent instance made by newInstance; each call replaces it.
     */
    static DayMemoList fragment;
    View innerView;
    ImageButton mainMenu, add, delete;
    String strCalendar;
    Calendar calendar;
    /**
     * Pixels per dp, truncated to an int: at density 2.0 it is 2, so a 12dp margin becomes 24 px,
     * while at density 1.5 the 1.5 truncates to 1.
     */
    int baseDP;
    TableLayout memoList;
    TableLayout.LayoutParams rowParams;
    TableRow.LayoutParams titleParams, dateParams, goDetailParams;
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Only the day survives formatting, so any time on the same day yields the same key.
     */
    public static DayMemoList newInstance(Calendar data) {
        fragment = new DayMemoList();

        Bundle args = new Bundle();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Example: a Calendar at 2026-12-24 18:45 is stored as "2026-12-24".
        String strCalendar = simpleDateFormat.format(data.getTime());
        args.putString("data", strCalendar);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.dmemo_list, container, false);
        mainMenu = (ImageButton)innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // add, not replace, so mainMenu sits above this list in the same parent container
                // and popping the back stack returns to the list as it was.
                fragmentTransaction.add(((ViewGroup)getView().getParent()).getId(), new mainMenu(), "mmenu").addToBackStack("DMemoList").commit();
            }
        });

        add = (ImageButton)innerView.findViewById(R.id.memoMenu_add);
        delete = (ImageButton)innerView.findViewById(R.id.memoMenu_delete);
        // Requires the arguments set by newInstance; a fragment built any other way has no "data"
        // key.
        strCalendar = getArguments().getString("data");

        calendar = Calendar.getInstance();
        // If parsing fails, calendar keeps the current time, so the add and delete buttons then
        // use today's date.
        try {
            calendar.setTime(simpleDateFormat.parse(strCalendar));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        memoList = (TableLayout)innerView.findViewById(R.id.memo_list);

        init();

        return innerView;
    }

    private void init() {
        baseDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, innerView.getContext().getResources().getDisplayMetrics());

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
                fragmentTransaction.replace(((ViewGroup)getView().getParent()).getId(), MemoInner.newInstance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)), "memoContent").addToBackStack("memoList").commit();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Only year and month are passed, so the delete screen covers the whole month
                // rather than this day.
                fragmentTransaction.replace(((ViewGroup)getView().getParent()).getId(), MemoDelete.newInstance(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)), "memoDelete").addToBackStack("memoList").commit();
            }
        });

        rowParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are left 0, top 12dp, right 16dp, bottom 12dp, scaled by baseDP.
        rowParams.setMargins(0, baseDP * 12, baseDP * 16, baseDP * 12);
        // Title and date both have weight 1.0, so they split the spare row width evenly;
        // goDetailParams has no weight and keeps the icon at its own size.
        titleParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        dateParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        dateParams.setMargins(baseDP * 8, 0, 0, 0);
        goDetailParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setList();//備忘錄約略內容列表
    }

    public void setList() {
        // Clears earlier rows so that a repeat call rebuilds the list instead of appending to it.
        memoList.removeAllViews();

        TableRow memoRow;
        String title, date;
        int id;

        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();
        // SQLite's date() reduces the stored value to its YYYY-MM-DD part, so a memo stored as
        // '2026-12-24 09:30:00' matches strCalendar '2026-12-24'.
        String sql = "SELECT id, title, date FROM memo WHERE date(date) = '" + strCalendar + "'";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        if(cursor.getCount() > 0) {
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                memoRow = new TableRow(innerView.getContext());
                memoRow.setLayoutParams(rowParams);

                title = cursor.getString(1);
                // Titles over five characters are cut to five plus an ellipsis: "Dentist visit"
                // becomes "Denti...".
                if(cursor.getString(1).length() > 5)
                    title = title.substring(0, 5) + "...";
                TextView titleView = new TextView(innerView.getContext());
                titleView.setLayoutParams(titleParams);
                titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                titleView.setText(title);
                titleView.setTextColor(Color.BLACK);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                date = cursor.getString(2);
                TextView dateView = new TextView(innerView.getContext());
                dateView.setLayoutParams(dateParams);
                dateView.setGravity(Gravity.BOTTOM);
                // Shows the full stored date text, time included if one was saved.
                dateView.setText(date);
                dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                dateView.setTextColor(Color.parseColor("#7E7E7E"));

                ImageView goDetail = new ImageView(innerView.getContext());
                goDetail.setImageResource(R.drawable.detail);
                goDetail.setLayoutParams(goDetailParams);

                // A 2-pixel-high coloured TextView serves as the separator and is added to the
                // table as its own child after each row.
                TextView dividerLine = new TextView(innerView.getContext());
                dividerLine.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                dividerLine.setHeight(2);
                dividerLine.setBackgroundColor(Color.parseColor("#D5B98D"));

                memoRow.addView(titleView);
                memoRow.addView(dateView);
                memoRow.addView(goDetail);

                id = cursor.getInt(0);
                // id is reassigned on every pass and is not final, so the anonymous listener
                // cannot capture it; the row's tag carries the id instead and is read back in
                // onClick.
                memoRow.setTag(id);
                memoRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int ID = (int) v.getTag();

                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Pushed onto the "memoList" back stack, so Back returns to this list.
                        fragmentTransaction.replace(((ViewGroup)getView().getParent()).getId(), MemoInner.newInstance(ID), "memoContent").addToBackStack("memoList").commit();
                    }
                });

                // title text、date text、big空間隔線、詳細資料圖
                memoList.addView(memoRow);
                memoList.addView(dividerLine);

                cursor.moveToNext();
            }
        }

        // Releases the cursor and database opened by this call; each call opens its own helper.
        cursor.close();
        db.close();
    }
}
