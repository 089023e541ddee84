/*
 * Second step of the draw: picks a random poem number from 1 to 100, stores it in the
 * application's GlobalConfig, shows it in Chinese numerals and moves to TalismanStep3 when
 * confirmed. The number is picked each time the view is created, so coming back to this screen
 * through the back stack picks again.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class TalismanStep2 extends Fragment {

    View innerView;
    ImageButton mainMenu;
    ImageButton poemConfirm;
    TextView poemNumText;

    public TalismanStep2() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        innerView = inflater.inflate(R.layout.talisman_step2, container, false);
        mainMenu = (ImageButton) innerView.findViewById(R.id.mainMenu);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            // 回主選單
            @Override
            public void onClick(View v) {
                FragmentManager fgManager = getFragmentManager();
                FragmentTransaction fgTransaction = fgManager.beginTransaction();
                fgTransaction.add(R.id.talismanContainer, new mainMenu(), "mmenu")
                        .addToBackStack("talismanStep2")
                        .commit();
            }
        });

        poemConfirm = (ImageButton) innerView.findViewById(R.id.poemConfirm);
        poemNumText = (TextView) innerView.findViewById(R.id.poemNumText);

        init();
        return innerView;
    }

    public void init() {
        // 亂數
        int poemNum = (int) (Math.random() * 100 + 1);

        // The cast requires the application class to be GlobalConfig.
        GlobalConfig globalConfig = ((GlobalConfig)innerView.getContext().getApplicationContext());
        globalConfig.setPOEM_NUM(poemNum);

        // 淘籤
        poemConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentManager fgManager = getFragmentManager();
                FragmentTransaction fgTransaction = fgManager.beginTransaction();
                // Pushed under TalismanStep2, so back from the next step recreates this view and
                // picks a new number.
                fgTransaction.replace(R.id.talismanContainer, new TalismanStep3())
                        .addToBackStack("TalismanStep2")
                        .commit();
            }
        });
        // 籤詩編號
        poemNumText.setText("第" + toCh(poemNum) + "籤");
    }

    /**
     * Declared in digit order, so the constant at index d-1 is the numeral for digit d.
     */
    private enum chNum {
        一, 二, 三, 四, 五, 六, 七, 八, 九;
    }

    /**
     * Works from the hundreds digit down: each nonzero digit adds its numeral and, above the
     * units, the unit chUnit[i-1]. Example: 35 gives 三十 then 五, so 三十五; 100 gives 一百; 10 gives 一十.
     * Zero digits are left out, 0 gives an empty string, and only values up to 999 are covered.
     */
    private String toCh(int num) {
        String strNum = "";
        String[] chUnit = {"十", "百"};
        for (int i = chUnit.length; i >= 0; i--) {
            if (((num / ((int) Math.pow(10, i))) % 10) > 0)// 如果该位上的数值不为0時才顯示
            {
                strNum = strNum
                        + chNum.values()[(int) ((num % Math.pow(10, i + 1)) / Math
                        .pow(10, i)) - 1];
                if (i > 0)
                    strNum += chUnit[i - 1];
            }
        }
        return strNum;
    }
}
