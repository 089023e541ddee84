/*
 * Shows one row of the worship table as a picture, a title and up to six labelled text rows. The
 * row is picked by an id that newInstance stores in the arguments. onCreateView binds the menu
 * button, title and image, then calls init. init builds the two layout params that setRow needs,
 * queries the row, picks the image and fills each labelled row through setRow. setRow must run
 * after init has built titleParams and contentParams.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class WorshipInner extends Fragment {
    /**
     * Holds the instance made by the latest newInstance call. Each call overwrites it.
     */
    static WorshipInner fragment;
    View innerView;
    ImageButton mainMenu;
    TextView title;
    ImageView imageView;

    TableRow.LayoutParams titleParams;
    TableRow.LayoutParams contentParams;

    /**
     * Callers must create the fragment this way. init reads "id" from getArguments(), which a
     * plain constructor leaves unset.
     */
    public static WorshipInner newInstance(int rowID){
        fragment = new WorshipInner();
        Bundle args = new Bundle();    //建立bundle物件
        args.putInt("id", rowID); //在 Bundle 物件中指定參數
        fragment.setArguments(args); //將設定好的 Bundle 物件作為參數傳遞給 Fragment
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.worship_inner, container, false);

        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // Adds the menu over worshipContainer instead of replacing it, so Back removes the
                // menu and shows this detail again.
                fragmentTransaction
                        .add(R.id.worshipContainer, new mainMenu(), "mmenu")
                        .addToBackStack("WorshipMenu")
                        .commit();
            }
        });

        title = (TextView) innerView.findViewById(R.id.worshipInner_title);
        imageView = (ImageView) innerView.findViewById(R.id.worshipInner_image);

        init();

        return innerView;
    }

    public void init(){
        int id = getArguments().getInt("id");

        // The label and content cells of every row get weights of 1.5 and 0.5. setRow applies
        // these shared params to each TextView it creates.
        titleParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT,
                1.5f
        );
        contentParams = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT,
                0.5f
        );


        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();
        // The id is compared as quoted text, for example WHERE id = '5'. Only a single matching
        // row is shown.
        Cursor cursor = db.rawQuery("SELECT * FROM worship WHERE id = '" + id + "'", null);

        if (cursor!= null && cursor.getCount() == 1) {
            cursor.moveToFirst();

            // Column 1 holds the category. "god" picks a picture by the name in column 11, and the
            // other three categories use one fixed picture each. Any other value leaves the
            // layout's image.
            switch (cursor.getString(1)){
                case "god" :
                    // The name must be exactly god_01 to god_23. Any other value leaves the image
                    // unchanged.
                    switch (cursor.getString(11)){
                        case "god_01" :
                            imageView.setImageResource(R.drawable.god_01);
                            break;
                        case "god_02" :
                            imageView.setImageResource(R.drawable.god_02);
                            break;
                        case "god_03" :
                            imageView.setImageResource(R.drawable.god_03);
                            break;
                        case "god_04" :
                            imageView.setImageResource(R.drawable.god_04);
                            break;
                        case "god_05" :
                            imageView.setImageResource(R.drawable.god_05);
                            break;
                        case "god_06" :
                            imageView.setImageResource(R.drawable.god_06);
                            break;
                        case "god_07" :
                            imageView.setImageResource(R.drawable.god_07);
                            break;
                        case "god_08" :
                            imageView.setImageResource(R.drawable.god_08);
                            break;
                        case "god_09" :
                            imageView.setImageResource(R.drawable.god_09);
                            break;
                        case "god_10" :
                            imageView.setImageResource(R.drawable.god_10);
                            break;
                        case "god_11" :
                            imageView.setImageResource(R.drawable.god_11);
                            break;
                        case "god_12" :
                            imageView.setImageResource(R.drawable.god_12);
                            break;
                        case "god_13" :
                            imageView.setImageResource(R.drawable.god_13);
                            break;
                        case "god_14" :
                            imageView.setImageResource(R.drawable.god_14);
                            break;
                        case "god_15" :
                            imageView.setImageResource(R.drawable.god_15);
                            break;
                        case "god_16" :
                            imageView.setImageResource(R.drawable.god_16);
                            break;
                        case "god_17" :
                            imageView.setImageResource(R.drawable.god_17);
                            break;
                        case "god_18" :
                            imageView.setImageResource(R.drawable.god_18);
                            break;
                        case "god_19" :
                            imageView.setImageResource(R.drawable.god_19);
                            break;
                        case "god_20" :
                            imageView.setImageResource(R.drawable.god_20);
                            break;
                        case "god_21" :
                            imageView.setImageResource(R.drawable.god_21);
                            break;
                        case "god_22" :
                            imageView.setImageResource(R.drawable.god_22);
                            break;
                        case "god_23" :
                            imageView.setImageResource(R.drawable.god_23);
                            break;
                    }
                    break;
                case "personal" :
                    imageView.setImageResource(R.drawable.worship_personal);
                    break;
                case "company" :
                    imageView.setImageResource(R.drawable.worship_company);
                    break;
                case "ancestry" :
                    imageView.setImageResource(R.drawable.worship_ancestry);
                    break;
            }

            String titleText = cursor.getString(2);
            // Drops everything from the first "(" onward, so "Name(note)" becomes "Name". The
            // contains check keeps indexOf from returning -1, which would make substring throw.
            if(titleText.contains("(")){
                titleText = titleText.substring(0, titleText.indexOf('('));
            }
            title.setText(titleText);

            // Columns 5 to 10 fill the six rows in order. The "\n" splits a four-character label
            // over two lines.
            setRow(R.id.worshipInner_hourLayout, "祭拜\n時間", cursor.getString(5));
            setRow(R.id.worshipInner_offeringsLayout, "供品", cursor.getString(6));
            setRow(R.id.worshipInner_methodLayout, "參拜\n方式", cursor.getString(7));
            setRow(R.id.worshipInner_goldPaperLayout, "金紙", cursor.getString(8));
            setRow(R.id.worshipInner_introductionLayout, "簡介", cursor.getString(9));
            setRow(R.id.worshipInner_etcLayout, "注意\n事項", cursor.getString(10));
        }
        assert cursor != null;
        cursor.close();
        db.close();
    }

    /**
     * Fills one labelled row of the layout with a label and its text, or hides the row. Old
     * children are removed first, so calling it again does not stack up duplicate views. The hour
     * row is always shown, even when empty. Because of the short-circuit, equals is never called
     * on the hour row's content.
     */
    private void setRow(int layoutID, String title, String content){
        LinearLayout layout = (LinearLayout)innerView.findViewById(layoutID);
        layout.removeAllViews();
        if(layoutID == R.id.worshipInner_hourLayout || !content.equals("")){
            TextView titleTW = new TextView(innerView.getContext());
            titleTW.setLayoutParams(titleParams);
            titleTW.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Labels are red at 20sp, while content text is 16sp in the default color.
            titleTW.setTextColor(Color.parseColor("#9D0C0C"));
            titleTW.setText(title);
            titleTW.setGravity(Gravity.CENTER);

            TextView contentTW = new TextView(innerView.getContext());
            contentTW.setLayoutParams(contentParams);
            contentTW.setText(content);
            contentTW.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            layout.addView(titleTW);
            layout.addView(contentTW);
        }else{
            // GONE also frees the row's space, so an empty section leaves no gap.
            layout.setVisibility(View.GONE);
        }
    }
}
