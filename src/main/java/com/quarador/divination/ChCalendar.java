package com.quarador.divination;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

/**
 * Lunar date of a Gregorian date, from the lunar library (cn.6tail:lunar). Months and days carry the
 * names the screens compare against, such as 正月 and 初一; a leap month keeps its month's name.
 */
public class ChCalendar {

    private static final String[] chMonths = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "臘月"};
    private static final String[] chDays = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    private String chMonth;
    private String chDay;
    private boolean leap;

    /**
     * month is 1 to 12. The library works on the date alone, so the device's time zone cannot move
     * it to a neighbouring day; its month is negative in a leap month.
     */
    public static ChCalendar sCalendarSolarToLundar(int year, int month, int day) {
        Lunar lunar = Solar.fromYmd(year, month, day).getLunar();

        ChCalendar chCalendar = new ChCalendar();
        chCalendar.chMonth = chMonths[Math.abs(lunar.getMonth()) - 1];
        chCalendar.chDay = chDays[lunar.getDay() - 1];
        chCalendar.leap = lunar.getMonth() < 0;
        return chCalendar;
    }

    public String getChMonth() {
        return chMonth;
    }

    public String getChDay() {
        return chDay;
    }

    public boolean isLeap() {
        return leap;
    }
}
