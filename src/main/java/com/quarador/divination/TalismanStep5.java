/*
 * Shows one poem record whose number comes from the application-level GlobalConfig. It reads that
 * record's columns from the poem table into the text views, and offers sharing a matching drawable
 * or going back to TalismanMenu. onCreateView binds every view and then calls init. init reads
 * poemNum, fills the views and installs the share and restart listeners. shareTag links the share
 * click to onResume, so a thank-you toast appears when the user returns from the share chooser.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class TalismanStep5 extends Fragment {
    View innerView;
    ImageButton mainMenu;
    TextView title;
    TextView poemSeq;
    TextView level;
    TextView poemText;
    TextView solution;
    TextView home;
    TextView self;
    TextView money;
    TextView trade;
    TextView children;
    TextView married;
    TextView walk;
    TextView invest;
    TextView pet;
    TextView findMan;
    TextView lawsuit;
    TextView moving;
    TextView lost;
    TextView sick;
    TextView tomb;
    ImageButton goTalisman;
    ImageButton poemShare;

    /**
     * Set in init. The share listener later reuses it to name the drawable "p" + poemNum.
     */
    int poemNum = 0;
    /**
     * Set to true only after the share chooser is launched. onResume reads it and then clears it.
     */
    boolean shareTag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.talisman_step5, container, false);

        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction
                        .add(R.id.talismanContainer, new mainMenu(), "mmenu")
                        .addToBackStack("talismanStep5")
                        .commit();
            }
        });

        title = (TextView)innerView.findViewById(R.id.poemTitle);
        poemSeq = (TextView)innerView.findViewById(R.id.poemSeq);
        level = (TextView)innerView.findViewById(R.id.poemLevel);
        poemText = (TextView)innerView.findViewById(R.id.poemText);
        solution = (TextView)innerView.findViewById(R.id.poemSolution);
        home = (TextView)innerView.findViewById(R.id.talisman_home);
        self = (TextView)innerView.findViewById(R.id.talisman_self);
        money = (TextView)innerView.findViewById(R.id.talisman_money);
        trade = (TextView)innerView.findViewById(R.id.talisman_trade);
        married = (TextView)innerView.findViewById(R.id.talisman_married);
        children = (TextView)innerView.findViewById(R.id.talisman_children);
        walk = (TextView)innerView.findViewById(R.id.talisman_walk);
        invest = (TextView)innerView.findViewById(R.id.talisman_invest);
        pet = (TextView)innerView.findViewById(R.id.talisman_pet);
        findMan = (TextView)innerView.findViewById(R.id.talisman_findMan);
        lawsuit = (TextView)innerView.findViewById(R.id.talisman_lawsuit);
        moving = (TextView)innerView.findViewById(R.id.talisman_moving);
        lost = (TextView)innerView.findViewById(R.id.talisman_lost);
        sick = (TextView)innerView.findViewById(R.id.talisman_sick);
        tomb = (TextView)innerView.findViewById(R.id.talisman_tomb);
        goTalisman = (ImageButton)innerView.findViewById(R.id.talisman);
        poemShare = (ImageButton)innerView.findViewById(R.id.poemShare);

        init();

        return innerView;
    }

    public void init(){
        GlobalConfig globalConfig = (GlobalConfig)innerView.getContext().getApplicationContext();
        // The number decides both which row is queried and which drawable is shared.
        poemNum = globalConfig.getPOEM_NUM();

        //取得籤詩內容
        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();
        // The int is placed straight into the SQL text. Poem 7, for example, gives "WHERE id = 7".
        Cursor cursor = db.rawQuery("SELECT * FROM poem WHERE id = "+poemNum, null);
        // Only exactly one matching row is displayed. With none, the views keep their layout text.
        if(cursor != null && cursor.getCount() == 1){
            cursor.moveToFirst();
            // Columns are read by position: 1 seq, 2 level, 3 title, 4 poem, 5 solution, and 6 to
            // 20 the topic texts. The table's column order must match these indexes.
            title.setText(cursor.getString(3));
            poemSeq.setText(cursor.getString(1));
            level.setText(cursor.getString(2));
            poemText.setText(cursor.getString(4));
            solution.setText(cursor.getString(5));
            home.setText(cursor.getString(6));
            self.setText(cursor.getString(7));
            money.setText(cursor.getString(8));
            trade.setText(cursor.getString(9));
            married.setText(cursor.getString(10));
            children.setText(cursor.getString(11));
            walk.setText(cursor.getString(12));
            invest.setText(cursor.getString(13));
            pet.setText(cursor.getString(14));
            findMan.setText(cursor.getString(15));
            lawsuit.setText(cursor.getString(16));
            moving.setText(cursor.getString(17));
            lost.setText(cursor.getString(18));
            sick.setText(cursor.getString(19));
            tomb.setText(cursor.getString(20));
        }
        assert cursor != null;
        // The cursor and database are closed once the texts are copied, so the views keep the only
        // copies.
        cursor.close();
        db.close();

        poemShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取得籤詩圖片並分享
                String packagename = innerView.getContext().getPackageName();
                Uri resourceUri = Uri.parse("android.resource://"+packagename+"/drawable/p"+poemNum);
                Bitmap btShareImg = null;
                try {
                    // If decoding fails, the IOException is printed and btShareImg stays null, so
                    // nothing is shared.
                    btShareImg = MediaStore.Images.Media.getBitmap(innerView.getContext().getContentResolver(), resourceUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(btShareImg != null) {
                    // Writes the bitmap into the device image store with the title "Divination_"
                    // plus the current milliseconds. The returned content URI string is what gets
                    // shared.
                    String path = MediaStore.Images.Media.insertImage(
                            innerView.getContext().getContentResolver(),
                            btShareImg,
                            "Divination_"+System.currentTimeMillis(),
                            null
                    );
                    // Null when the image store refuses the image; nothing is shared then.
                    if (path == null) return;
                    Uri uri = Uri.parse(path);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // EXTRA_STREAM carries the stored image's URI to the app the user picks in the
                    // chooser.
                    shareIntent.setType("image/png");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, "分享"));
                    // The chooser covers this fragment. When the user comes back, onResume runs
                    // and sees the flag.
                    shareTag = true;
                }
            }
        });

        goTalisman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts TalismanMenu and finishes the current activity, so Back cannot return to
                // this result.
                Intent intent = new Intent(innerView.getContext(), TalismanMenu.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs on first display, when the flag is false. It is cleared every time,
        // so the toast appears once per share.
        if(shareTag){
            Toast.makeText(innerView.getContext(), "謝謝您的分享!", Toast.LENGTH_LONG).show();
        }
        shareTag = false;
    }
}
