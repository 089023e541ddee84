/*
 * Lists the memos of one month for deletion and removes the ones the user ticks. setList queries
 * the memo table for rows whose date falls in the year and month held in the fragment's arguments.
 * It builds a table in which each memo row, with a checkbox tagged by the memo's id, is followed
 * by a divider line. The clear, select-all and delete handlers all depend on that alternation:
 * they visit only even child indexes and read child 0 of each row as its checkbox. After a
 * confirmed delete, the checked ids are removed from the database and the table is rebuilt from
 * it.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class MemoDelete extends Fragment {
    TableRow.LayoutParams titleParams;
    TableRow.LayoutParams dateParams;
    TableRow.LayoutParams checkBoxParams;
    TableLayout.LayoutParams rowParams;
    ImageButton mainMenu;
    ImageButton reselect;
    ImageButton remove;
    View innerView;
    CheckBox selectAll;
    TableLayout memoList;
    int baseDP;

    static MemoDelete fragment;

    /**
     * Creates the fragment with the year and month whose memos are listed.
     */
    public static MemoDelete newInstance(int year, int month) {
        fragment = new MemoDelete();
        Bundle args = new Bundle();
        args.putInt("year", year);
        // month is zero-based: setList adds one before matching, so 0 selects the first month.
        args.putInt("month", month);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.memo_delete, container, false);

        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The menu fragment is added on top of this one in the same parent container
                // rather than replacing it, and the back-stack entry lets Back remove it and show
                // this list again.
                fragmentTransaction.add(((ViewGroup) (getView().getParent())).getId(), new mainMenu(), "mmenu").
                        addToBackStack("memoDelete").commit();
            }
        });

        reselect = (ImageButton) innerView.findViewById(R.id.memoDelete_reselect);
        remove = (ImageButton) innerView.findViewById(R.id.memoDelete_remove);
        selectAll = (CheckBox) innerView.findViewById(R.id.selectAll);
        memoList = (TableLayout) innerView.findViewById(R.id.memoDelete_list);

        // init needs every view found above, and it ends by filling the list.
        init();

        return innerView;
    }

    private void init() {
        // Pixels per dp, truncated to an int: a density of 2.0 gives 2, so the margins below
        // become 24 and 32 px, while a density of 1.5 truncates to 1.
        baseDP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, innerView.getContext().getResources().getDisplayMetrics()); // 1 = 1*dp
        rowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0,baseDP*12,baseDP*16,baseDP*12); //Top Right Down

        checkBoxParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        titleParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT);
        // Weight 1 gives the date column the row's remaining width, so with right gravity the date
        // sits at the row's end.
        dateParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 1.0f);
        dateParams.setMargins(baseDP*8,0,0,0); //Left

        reselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TableRow tr;
                int i;

                // Rows alternate with divider lines, so only every second child is a memo row
                for (i = 0; i < memoList.getChildCount(); i += 2) {
                    tr = (TableRow)memoList.getChildAt(i);
                    CheckBox cb = (CheckBox)tr.getChildAt(0);
                    cb.setChecked(false);
                }

                // Unchecking a ticked box already unchecks selectAll through the row listener;
                // this line covers the case where no box changed, such as an empty list.
                if (selectAll.isChecked()) selectAll.setChecked(false);
            }
        });

        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog deleteDialog = new AlertDialog.Builder(innerView.getContext())
                        .setTitle("確認刪除")
                        .setMessage("您確定要刪除嗎？")
                        .setPositiveButton("刪除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                TableRow tr;
                                int i;

                                // Only the database rows are deleted here; the view still shows
                                // them until setList rebuilds it below.
                                DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
                                SQLiteDatabase db = helper.getWritableDatabase();

                                for (i = 0; i < memoList.getChildCount(); i += 2) {
                                    tr = (TableRow)memoList.getChildAt(i);
                                    CheckBox cb = (CheckBox)tr.getChildAt(0);

                                    if (cb.isChecked()) {
                                        // The tag is the memo id that setList stored from column
                                        // 0.
                                        db.delete("memo", "id = '"+cb.getTag()+"'", null);
                                    }
                                }
                                // Closed before setList, which opens its own connection.
                                db.close();

                                // The rebuilt list has no ticked boxes, so selectAll is reset to
                                // match.
                                if (selectAll.isChecked()) selectAll.setChecked(false);

                                dialog.dismiss();
                                setList();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                deleteDialog.show();
            }
        });

        selectAll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20 );
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TableRow tr;
                // The state after the click is pushed to every box. Unchecking the boxes does not
                // toggle selectAll back, since the row listener only acts while selectAll is still
                // checked.
                boolean selected = selectAll.isChecked();
                int i;

                for (i = 0; i < memoList.getChildCount(); i += 2) {
                    tr = (TableRow)memoList.getChildAt(i);
                    CheckBox cb = (CheckBox)tr.getChildAt(0);
                    cb.setChecked(selected);
                }
            }
        });

        setList();
    }


    private void setList() {
        // Clearing first stops a rebuild after a deletion from appending to the old rows.
        memoList.removeAllViews();

        String year = String.valueOf(getArguments().getInt("year"));
        // Zero-padded to match strftime('%m'): an argument of 8 becomes "09".
        String month = String.format("%02d", getArguments().getInt("month") + 1);
        // Rows whose date SQLite's strftime cannot parse yield NULL here and are left out.
        String whereQuery = "strftime('%Y', date) = '" + year + "' AND strftime('%m', date) = '" + month + "'";
        Log.i("whereQuery", whereQuery);

        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT id, title, date FROM memo WHERE " + whereQuery, null);
        // On an empty result the cursor is already after last, so the loop is skipped and the
        // table stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TableRow memoRow = new TableRow(innerView.getContext());
            memoRow.setLayoutParams(rowParams);

            CheckBox checkBoxView = new CheckBox(innerView.getContext());
            checkBoxView.setLayoutParams(checkBoxParams);
            checkBoxView.setTag(cursor.getInt(0));
            checkBoxView.setGravity(Gravity.CENTER_VERTICAL);
            // Unticking any row clears selectAll; ticking every row by hand does not set it.
            checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    boolean selectAllChecked = selectAll.isChecked();

                    if (!isChecked && selectAllChecked) {
                        selectAll.toggle();
                    }
                }
            });

            String title = cursor.getString(1);
            // Titles longer than five characters are cut to their first five plus "...", so
            // "Shopping" shows as "Shopp...".
            if (cursor.getString(1).length() > 5) title = title.substring(0, 5) + "...";
            TextView titleView = new TextView(innerView.getContext());
            titleView.setLayoutParams(titleParams);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            String date = cursor.getString(2);
            TextView dateView = new TextView(innerView.getContext());
            dateView.setLayoutParams(dateParams);
            dateView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            dateView.setText(date);
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            dateView.setTextColor(Color.parseColor("#7E7E7E"));

            // Added right after its row, the divider fills each odd index that the handlers step
            // over.
            TextView dividerLine = new TextView(innerView.getContext());
            dividerLine.setWidth(TableRow.LayoutParams.MATCH_PARENT);
            dividerLine.setHeight(2);
            dividerLine.setBackgroundColor(Color.parseColor("#D5B98D"));

            memoRow.addView(checkBoxView);
            memoRow.addView(titleView);
            memoRow.addView(dateView);
            memoList.addView(memoRow);
            memoList.addView(dividerLine);

            cursor.moveToNext();
        }

        cursor.close();
        db.close();
    }
}
