/*
 * Lists every worship row of one category, given through newInstance's arguments. Each row is a
 * table row with title, date and detail icon, followed by a thin divider. init turns 1dp into
 * pixels, builds layout params shared by all rows, queries the category and appends the rows.
 * Clicking a row reads the id stored as its tag and replaces the container with
 * WorshipInner.newInstance(id). The transaction goes on the back stack so Back returns to the
 * list.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

public class WorshipList extends Fragment {
    /**
     * Holds the instance from the latest newInstance call. Each call overwrites it.
     */
    static WorshipList fragment;
    View innerView;
    ImageButton mainMenu;
    TableLayout.LayoutParams rowParams;
    TableRow.LayoutParams titleParams;
    TableRow.LayoutParams dateParams;
    TableRow.LayoutParams goDetailParams;
    int baseDP;

    /**
     * init reads "category" from the arguments, so the fragment must be created here.
     */
    public static WorshipList newInstance(String category){
        fragment = new WorshipList();
        Bundle args = new Bundle();    //建立bundle物件
        args.putString("category", category); //在 Bundle 物件中指定參數
        fragment.setArguments(args); //將設定好的 Bundle 物件作為參數傳遞給 Fragment
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.worship_list, container, false);

        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction
                        .add(R.id.worshipContainer, new mainMenu(), "mmenu")
                        .addToBackStack("WorshipMenu")
                        .commit();
            }
        });

        init();

        return innerView;
    }

    public void init(){
        DisplayMetrics metrics = innerView.getContext().getResources().getDisplayMetrics();
        // Pixel count for 1dp, truncated by the cast. At density 2.0 it is 2, so a 12dp margin
        // becomes 24px. At density 1.5 it is 1, so the same margin is only 12px.
        baseDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);

        String category = getArguments().getString("category");
        rowParams = new TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT
        );
        // Left 0, top 12, right 16 and bottom 12 dp around each row.
        rowParams.setMargins(0, baseDP*12, baseDP*16, baseDP*12);

        titleParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.MATCH_PARENT
        );

        // Only the date cell has a weight (1.0). The title and icon cells wrap their content.
        dateParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.MATCH_PARENT,
                1.0f
        );
        dateParams.setMargins(baseDP*2, 0, 0, 0);

        goDetailParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.MATCH_PARENT
        );

        TableLayout worshipList = (TableLayout)innerView.findViewById(R.id.worship_list);

        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();
        // The category is bound as a parameter. String.valueOf turns a null category into the text
        // "null", which then becomes the value the query matches.
        Cursor cursor = db.rawQuery("SELECT * FROM worship WHERE category = ?", new String[]{String.valueOf(category)});

        // With no matching rows, the table stays as the layout defines it.
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column 0 is the id, column 2 the title and column 4 the date shown beside it.
                int id = cursor.getInt(0);
                String title = cursor.getString(2);
                String date = cursor.getString(4);

                TableRow tableRow = new TableRow(innerView.getContext());
                tableRow.setLayoutParams(rowParams);

                TextView titleTW = new TextView(innerView.getContext());
                titleTW.setLayoutParams(titleParams);
                titleTW.setText(title);
                titleTW.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                titleTW.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                titleTW.setTextColor(Color.BLACK);

                TextView dateTW = new TextView(innerView.getContext());
                dateTW.setLayoutParams(dateParams);
                dateTW.setText(date);
                dateTW.setGravity(Gravity.CENTER_VERTICAL);
                dateTW.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                dateTW.setTextColor(Color.parseColor("#7E7E7E"));

                ImageView goDetail = new ImageView(innerView.getContext());
                goDetail.setImageResource(R.drawable.detail);
                goDetail.setLayoutParams(goDetailParams);

                // The row's id travels as its tag. The listener reads it back from the clicked
                // view and unboxes the Integer with the (int) cast.
                tableRow.setTag(id);
                tableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int ID = (int)v.getTag();
                        FragmentManager fragmentManager = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                        fragmentTransaction
                                .replace(R.id.worshipContainer, WorshipInner.newInstance(ID), "worshipInner")
                                .addToBackStack("worshipList")
                                .commit();
                    }
                });

                TextView dividerLine = new TextView(innerView.getContext());
                dividerLine.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                // setHeight takes pixels, so the divider is 2px at any density and is not scaled
                // by baseDP.
                dividerLine.setHeight(2);
                dividerLine.setBackgroundColor(Color.parseColor("#D5B98D"));

                tableRow.addView(titleTW);
                tableRow.addView(dateTW);
                tableRow.addView(goDetail);
                worshipList.addView(tableRow);
                worshipList.addView(dividerLine);
                // Without this step, isAfterLast never becomes true and the loop would not end.
                cursor.moveToNext();
            }
        }
        assert cursor != null;
        cursor.close();
        db.close();
    }
}
