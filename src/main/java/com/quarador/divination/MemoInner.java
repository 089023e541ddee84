/*
 * Shows one memo from the "memo" table, either as a new entry for a given date or as a stored row
 * loaded by its id. The arguments' "key" picks the path in init: "add" fills the date labels from
 * the passed year, month and day and opens edit mode, while "id" loads the row through setContent
 * and opens view mode. editMode and viewMode rewire the same views, so each undoes the other. The
 * calendar, tag, memoID and the date labels are shared state read by the save button, the delete
 * dialog and both date pickers.
 */
package com.quarador.divination;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * MemoInner
 *
 * -- 記事本內頁 --
 */
public class MemoInner extends Fragment {

    View innerView;
    /**
     * Each call to either newInstance overwrites this with the instance it just built.
     */
    static MemoInner fragment;
    ImageButton mainMenu, edit, delete, save;
    TextView day, YM;
    TextView title;
    MemoContent content;
    /**
     * Holds "add" or "id", first from the arguments; the save button switches on it to choose
     * insert or update.
     */
    String tag;
    /**
     * Row id of the shown memo, taken from the arguments or from the insert result on the first
     * save.
     */
    int memoID;
    /**
     * Date of the memo; both date pickers open on it and write the picked date back into it.
     */
    Calendar calendar;


    /**
     * newInstance
     * @param ID
     *      :點擊清單時跳到內頁傳入其ID
     */
    public static MemoInner newInstance(int ID) {
        // Sets key "id" with the row id; init reads both back to load that row in view mode.
        fragment = new MemoInner();
        Bundle bundle = new Bundle();
        bundle.putString("key", "id");
        bundle.putInt("id", ID);
        fragment.setArguments(bundle);
        return  fragment;
    }

    /**
     * newInstance
     * @param year
     *      : year
     * @param monthOfYear
     *      : month
     * @param dayOfMonth
     *      : day
     */
    public static MemoInner newInstance(int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based as in Calendar, because init passes it straight to
        // Calendar.MONTH and adds 1 only for display.
        fragment = new MemoInner();
        Bundle bundle = new Bundle();
        bundle.putString("key", "add");
        bundle.putInt("year", year);
        bundle.putInt("monthOfYear", monthOfYear);
        bundle.putInt("dayOfMonth", dayOfMonth);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * onCreateView
     * @param inflater : no need
     * @param container : no need
     * @param savedInstanceState : no need
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.memo_inner, container, false);

        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The menu is added on top of this screen, in the parent of this fragment's view,
                // rather than replacing it, and is not put on the back stack.
                fragmentTransaction.add(((ViewGroup)getView().getParent()).getId(), new mainMenu(), "mmenu").commit();
            }
        });
        edit = (ImageButton) innerView.findViewById(R.id.memoInner_edit);
        delete = (ImageButton) innerView.findViewById(R.id.memoInner_delete);
        save = (ImageButton) innerView.findViewById(R.id.memoInner_save);
        day = (TextView) innerView.findViewById(R.id.memoInner_Day);
        YM = (TextView) innerView.findViewById(R.id.memoInner_YM);
        title = (TextView) innerView.findViewById(R.id.memoInner_title);
        content = (MemoContent) innerView.findViewById(R.id.memoInner_content);

        // init writes to the labels and buttons, so it must run after they are found above.
        init();
        return innerView;
    }


    /**
     * init
     */
    public void init() {

        // Starts at the current time; "add" overwrites the year, month and day, and "id"
        // overwrites it when setContent parses the stored date.
        calendar = Calendar.getInstance();

        tag = getArguments().getString("key");

        switch (tag) {
            case "add":
                calendar.set(Calendar.YEAR, getArguments().getInt("year"));
                calendar.set(Calendar.MONTH, getArguments().getInt("monthOfYear"));
                calendar.set(Calendar.DAY_OF_MONTH, getArguments().getInt("dayOfMonth"));
                // The day is padded to two digits, so 5 shows "05", and YM shows the year plus the
                // month index + 1, so index 0 shows "01". Save joins these labels into the stored
                // date, so this format must match what setContent slices.
                day.setText(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));
                YM.setText(calendar.get(Calendar.YEAR) + "-" + String.format("%02d", (calendar.get(Calendar.MONTH) + 1)));
                editMode();
                break;
            case "id":
                // The switch has no default, so any other key leaves the views as the layout
                // inflated them.
                memoID = getArguments().getInt("id");
                setContent(memoID);
                viewMode();
                break;
        }


    }


    //contentView日期COLICK功能
    View.OnClickListener calendarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens on the calendar's date; a picked date updates both labels and the calendar,
            // then edit mode is entered so the change can be saved.
            DatePickerDialog datePickerDialog = new DatePickerDialog(innerView.getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    day.setText(String.format("%02d", dayOfMonth));
                    YM.setText(year + "-" + String.format("%02d", (monthOfYear + 1)));
                    calendar.set(year, monthOfYear, dayOfMonth);
                    editMode();
                }
            }, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();

        }
    };
    /**
     * Same picker as above, given to the date labels as a long press in view mode; picking a date
     * there also switches to edit mode.
     */
    View.OnLongClickListener calendarLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(innerView.getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    day.setText(String.format("%02d", dayOfMonth));
                    YM.setText(year + "-" + String.format("%02d", (monthOfYear + 1)));
                    calendar.set(year, monthOfYear, dayOfMonth);
                    editMode();
                }
            }, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
            return false;
        }
    };


    /**
     * editMode
     */
    private void editMode() {

        // Makes title and content editable, removes the long-press listeners viewMode sets, shows
        // only save, and moves the date labels from long press to a plain tap.
        title.setFocusable(true);
        title.setClickable(true);
        title.setFocusableInTouchMode(true);
        title.setOnLongClickListener(null);
        title.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When the title reads exactly this string on gaining focus it is emptied, so
                    // typing starts from blank; any other text is kept.
                    if (String.valueOf(title.getText()).equals("標題"))
                    {
                        title.setText("");
                    }
                }
            }
        });
        content.setFocusable(true);
        content.setClickable(true);
        content.setFocusableInTouchMode(true);
        content.setOnLongClickListener(null);
        edit.setVisibility(edit.GONE);
        delete.setVisibility(delete.GONE);
        save.setVisibility(save.VISIBLE);
        save.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View v) {

                String newDay = day.getText().toString();
                String newYM = YM.getText().toString();
                String newTitle = title.getText().toString();
                String newContent = content.getText().toString();

                // A title over 9 characters, for example 10, only shows this dialog: nothing is
                // written and the screen stays in edit mode.
                if( newTitle.length() > 9 ){

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(innerView.getContext());
                    alertDialog.setTitle("錯誤");
                    alertDialog.setMessage("標題限制為9個字以內喔!");
                    // The handler is empty; pressing the button only closes the dialog.
                    DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    };
                    alertDialog.setNeutralButton("確定", okClick);
                    alertDialog.show();

                }
                else{

                    DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
                    SQLiteDatabase db = helper.getWritableDatabase();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("title", newTitle);
                    contentValues.put("content", newContent);
                    // The date is the YM label, a dash and the day label, giving yyyy-MM-dd, the
                    // form setContent slices and MemoList filters with strftime.
                    contentValues.put("date", newYM + "-" + newDay);

                    switch (tag) {
                        case "add":
                            // insert returns the new row id. Switching tag to "id" makes a later
                            // save on this screen update that row instead of inserting another;
                            // the arguments say so too, for a view made again from them.
                            memoID = (int) db.insert("memo", null, contentValues);
                            tag = "id";
                            getArguments().putString("key", tag);
                            getArguments().putInt("id", memoID);
                            break;
                        case "id":
                            // Matches the row whose id equals memoID, written into the where
                            // clause as a quoted value.
                            db.update("memo", contentValues, "id = '" + memoID + "'", null);
                            break;
                    }

                    // Runs after either branch, so the database is closed before the screen
                    // returns to view mode.
                    db.close();
                    viewMode();
                    // Hides the soft keyboard through the content view's window token once editing
                    // ends.
                    InputMethodManager imm = (InputMethodManager) innerView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
                }
            }
        });
        // In edit mode a tap on either date label opens the picker; the long press set by viewMode
        // is cleared.
        day.setOnClickListener(calendarClickListener);
        YM.setOnClickListener(calendarClickListener);
        day.setOnLongClickListener(null);
        YM.setOnLongClickListener(null);
    }


    /**
     * viewMode
     */
    private void viewMode() {

        // Locks title and content; a long press on either, or the edit button, returns to edit
        // mode. Shows edit and delete, hides save, and lets the date labels open the picker only
        // on a long press.
        title.setFocusable(false);
        title.setClickable(false);
        title.setFocusableInTouchMode(false);
        title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                editMode();
                return false;
            }
        });
        content.setFocusable(false);
        content.setClickable(false);
        content.setFocusableInTouchMode(false);
        content.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                editMode();
                return false;
            }
        });
        edit.setVisibility(edit.VISIBLE);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode();
            }
        });
        delete.setVisibility(delete.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the memoID current at the time of the click, so a memo saved from "add"
                // mode is deleted by its new row id.
                AskOption(memoID).show();
            }
        });
        save.setVisibility(save.GONE);
        day.setOnLongClickListener(calendarLongClickListener);
        YM.setOnLongClickListener(calendarLongClickListener);
        day.setOnClickListener(null);
        YM.setOnClickListener(null);
    }


    /**
     * AskOption
     * @param id
     *      : 要刪除的ID
     */
    private AlertDialog AskOption(final int id) {

        // Builds the confirm dialog without showing it; the caller shows it.
        AlertDialog deleteDialog = new AlertDialog.Builder(innerView.getContext())
                .setTitle("確認刪除")
                .setMessage("您確定要刪除嗎?")
                .setPositiveButton("刪除", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
                        SQLiteDatabase db = helper.getWritableDatabase();
                        // Leaves this screen by popping the back stack only when at least one row
                        // was deleted; otherwise it stays open.
                        if( db.delete("memo", "id='"+id+"'", null) != 0 ) {
                            FragmentManager fragmentManager = getFragmentManager();
                            fragmentManager.popBackStack();
                        }
                        // Closes the database whether or not a row was deleted.
                        db.close();
                        dialog.dismiss();
                    }

                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        return deleteDialog;
    }


    /**
     * setContent
     * @param ID
     *      : 要查詢的id
     */
    private void setContent(int ID) {
        // Loads title, content and date for one id; unless the query returns exactly one row, the
        // views keep the text the layout gave them.
        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor cursor =  db.rawQuery( "SELECT title, content, date FROM memo WHERE id = "+ID, null);
        if( cursor != null && cursor.getCount() == 1 ) {
            cursor.moveToFirst();

            // The stored date is read as yyyy-MM-dd: characters 8 to 10 give the day "dd" and
            // characters 0 to 7 give "yyyy-MM" for YM.
            day.setText(cursor.getString(2).substring(8,10));
            YM.setText(cursor.getString(2).substring(0,7));
            title.setText(cursor.getString(0));
            content.setText(cursor.getString(1));

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // The same string sets the calendar so the pickers open on the memo's date; a
                // parse failure is only printed, and the calendar stays at the current time.
                calendar.setTime(dateFormat.parse(cursor.getString(2)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        assert cursor != null;
        cursor.close();
        db.close();
    }


}
