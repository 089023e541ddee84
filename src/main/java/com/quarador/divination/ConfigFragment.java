/*
 * Shows two image buttons that act as an on/off switch for memo notifications. The starting state
 * is read from the GlobalConfig application object. Each click that changes the state updates that
 * object, the 'notification' row of the config table, and the alarms of every memo. The field
 * setting mirrors the global flag, so tapping the button that is already active does nothing. init
 * needs innerView and both buttons, so onCreateView assigns them before calling it.
 */
package com.quarador.divination;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ConfigFragment extends Fragment {
    View innerView;
    ImageButton notificationOff, notificationOn;
    boolean setting;
    /**
     * Memo dates are parsed from their day part only, so the alarm times built below fall at
     * midnight of each memo's day.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        innerView = inflater.inflate(R.layout.config, container, false);

        notificationOn = (ImageButton)innerView.findViewById(R.id.notificationOn);
        notificationOff = (ImageButton)innerView.findViewById(R.id.notificationOff);

        // Must follow the findViewById calls, since init sets images and listeners on both
        // buttons.
        init();

        return innerView;
    }

    public void init() {
        // The cast requires the application object to be a GlobalConfig; both listeners capture
        // this reference and write the new flag to it.
        final GlobalConfig globalConfig = (GlobalConfig) innerView.getContext().getApplicationContext();
        setting = globalConfig.getNOTIFICATION();

        // Each state swaps the images of both buttons, so the two buttons always show opposite
        // variants.
        if(setting) {
            notificationOff.setImageResource(R.drawable.notification_off1);
            notificationOn.setImageResource(R.drawable.notification_on2);
        }
        else {
            notificationOff.setImageResource(R.drawable.notification_off2);
            notificationOn.setImageResource(R.drawable.notification_on1);
        }

        notificationOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching from on to off; a repeated tap on the off button leaves
                // state, database and alarms untouched.
                if(setting){
                    setting = false;
                    globalConfig.setNOTIFICATION(false);
                    notificationOff.setImageResource(R.drawable.notification_off2);
                    notificationOn.setImageResource(R.drawable.notification_on1);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("intValue", 0);
                    DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // Updates by name, so if no 'notification' row exists the update changes zero
                    // rows and the stored setting stays as it was.
                    db.update("config", contentValues, "name = 'notification' ", null);

                    // Must come after setting is flipped, because setNotification branches on it;
                    // here it cancels the alarms.
                    setNotification();

                    db.close();
                }
            }
        });

        notificationOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching from off to on, mirroring the off button's guard.
                if(!setting){
                    setting = true;
                    globalConfig.setNOTIFICATION(true);
                    notificationOff.setImageResource(R.drawable.notification_off1);
                    notificationOn.setImageResource(R.drawable.notification_on2);

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("intValue", 1);
                    DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
                    SQLiteDatabase db = helper.getWritableDatabase();
                    db.update("config", contentValues, "name = 'notification' ", null);

                    // setting is now true, so this schedules an alarm for each memo.
                    setNotification();

                    db.close();
                }
            }
        });
    }

    /**
     * When the flag is on, sets one RTC alarm per memo row, each firing NotiReceiver; when it is
     * off, cancels them. The memo id is the request code, so each memo gets its own PendingIntent.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setNotification() {
        DivinationSQL helper = new DivinationSQL(innerView.getContext(), "DivinationSQL");
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "SELECT id, title, content, date FROM memo ";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();

        if(setting) {
            // With no memo rows, no alarm is set or cancelled.
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    AlarmManager alarmManager = (AlarmManager)innerView.getContext().getSystemService(Context.ALARM_SERVICE);
                    Calendar calendar = Calendar.getInstance();
                    // Each memo fires at the start of its date, e.g. 2026-12-24 gives 2026-12-24
                    // 00:00; on a parse failure the calendar stays at the current time.
                    try {
                        calendar.setTime(format.parse(cursor.getString(3)));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // A memo whose date is already past, or whose date failed to parse, gives a
                    // time that is not in the future, and AlarmManager fires such an alarm right
                    // away.
                    long when = calendar.getTimeInMillis();
                    Intent intent = new Intent(innerView.getContext(), NotiReceiver.class);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(innerView.getContext(), cursor.getInt(0), intent, 0);
                    // RTC uses wall-clock time and does not wake a sleeping device, so the
                    // broadcast may arrive once the device wakes.
                    alarmManager.set(AlarmManager.RTC, when, pendingIntent);

                    cursor.moveToNext();
                }
            }
        }
        else {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    // The same PendingIntent as the one set above, so the memo's alarm is cancelled.
                    AlarmManager alarmManager = (AlarmManager)innerView.getContext().getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(innerView.getContext(), NotiReceiver.class);
                    alarmManager.cancel(PendingIntent.getBroadcast(innerView.getContext(), cursor.getInt(0), intent, 0));

                    cursor.moveToNext();
                }
            }
        }

        // The cursor is closed before its database; the caller's own helper and database are
        // separate and closed by the caller.
        cursor.close();
        db.close();
    }
}
