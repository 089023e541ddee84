/*
 * Robolectric tests of the settings screen's notification switch. They seed memo rows in the app
 * database and press the on and off image buttons. They then check the button images, the stored
 * config row and the alarms the shadow AlarmManager holds. For a fired alarm they also check the
 * notification NotiReceiver posts.
 */
package com.quarador.divination;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ImageButton on, off;

    private void start() {
        ConfigActive a = Robolectric.buildActivity(ConfigActive.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        on = (ImageButton) a.findViewById(R.id.notificationOn);
        off = (ImageButton) a.findViewById(R.id.notificationOff);
    }

    private void assertImages(int onImage, int offImage) {
        // getCreatedFromResId gives the drawable resource each button shows, which tells which of
        // the two states is drawn.
        assertEquals(onImage, shadowOf(on.getDrawable()).getCreatedFromResId());
        assertEquals(offImage, shadowOf(off.getDrawable()).getCreatedFromResId());
    }

    private DivinationSQL db() {
        return new DivinationSQL(app, "DivinationSQL");
    }

    private int stored() {
        // Reads the flag from the config row named notification; moveToFirst expects that row to
        // exist.
        Cursor c = db().getReadableDatabase().rawQuery("SELECT intValue FROM config WHERE name = 'notification'", null);
        c.moveToFirst();
        int v = c.getInt(0);
        c.close();
        return v;
    }

    private ShadowAlarmManager alarms() {
        // A shadow of the real alarm service, so the alarms the screen sets can be listed and
        // fired without waiting.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void onSetsAlarmAtEachMemosDateAndOffCancelsThem() throws Exception {
        // Two memos on different days, so switching on must set two alarms, checked below in
        // insertion order.
        db().getWritableDatabase().execSQL("INSERT INTO memo (title, content, date) VALUES ('a', '', '2026-12-24'), ('b', '', '2027-01-08')");
        start();
        assertImages(R.drawable.notification_on1, R.drawable.notification_off2);
        off.performClick(); // already off: nothing is written (the row starts at 1)
        assertEquals(1, stored());

        on.performClick();
        assertImages(R.drawable.notification_on2, R.drawable.notification_off1);
        List<ScheduledAlarm> set = alarms().getScheduledAlarms();
        assertEquals(2, set.size());
        // The alarm fires at midnight of the memo's date in the default time zone, which this
        // parser also uses.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.parse("2026-12-24").getTime(), set.get(0).getTriggerAtMs());
        assertEquals(day.parse("2027-01-08").getTime(), set.get(1).getTriggerAtMs());
        // Each alarm's pending intent is a broadcast to NotiReceiver, the class that posts the
        // reminder.
        for (ScheduledAlarm alarm : set)
            assertEquals(NotiReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        off.performClick();
        assertImages(R.drawable.notification_on1, R.drawable.notification_off2);
        // Switching off writes 0 and cancels every alarm set above, so none is left scheduled.
        assertEquals(0, stored());
        assertEquals(0, alarms().getScheduledAlarms().size());
        on.performClick();
        assertEquals(1, stored());

        // the flag lives in GlobalConfig, so a new settings screen opens switched on
        start();
        assertImages(R.drawable.notification_on2, R.drawable.notification_off1);
    }

    @Test
    public void firedAlarmPostsNotificationOpeningMemo() {
        db().getWritableDatabase().execSQL("INSERT INTO memo (title, content, date) VALUES ('a', '', '2026-05-01')");
        start();
        on.performClick();
        // Firing hands the alarm's broadcast to NotiReceiver, and idling the looper lets that
        // delivery run before the check.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        // The posted notification's tap intent must start MemoActive.
        assertEquals(MemoActive.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
