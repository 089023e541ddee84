/*
 * Exercises the talisman fortune flow and its menu. On the flow side it covers the swipe gate on
 * the canister step, the Chinese number shown for the drawn poem, the block throw that either
 * rethrows or opens the poem, and the poem page's sharing and thanks toast. On the menu side it
 * covers the four talismans with share and save, and a store that refuses images. Helpers share
 * the controller and act fields set by toStep1, and top() idles the main looper so every committed
 * fragment change is visible. Sharing is checked against a stream registered at the first media
 * store image row, and saving polls for an alert posted by a background thread.
 */
package com.quarador.divination;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TalismanTest {

    private ActivityController<TalismanActive> controller;
    private TalismanActive act;

    /**
     * Idles before the lookup, so callers can chain click and swipe without idling themselves.
     */
    private Fragment top() {
        shadowOf(Looper.getMainLooper()).idle();
        return act.getFragmentManager().findFragmentById(R.id.talismanContainer);
    }

    private Fragment click(int id) {
        top().getView().findViewById(id).performClick();
        return top();
    }

    /**
     * A two-event gesture starting at (100, 400): down, then up offset by dx and dy; negative dy
     * is upward in screen coordinates.
     */
    private Fragment swipe(float dx, float dy) {
        View root = top().getView();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 400 + dy, 0));
        return top();
    }

    private Fragment toStep1() {
        controller = Robolectric.buildActivity(TalismanActive.class).setup();
        act = controller.get();
        assertTrue(top() instanceof TalismanMain);
        return click(R.id.talismanThrow);
    }

    private Fragment toStep5(int poem) {
        toStep1();
        ((GlobalConfig) RuntimeEnvironment.getApplication()).setPOEM_NUM(poem);
        act.getFragmentManager().beginTransaction().replace(R.id.talismanContainer, new TalismanStep5()).commit();
        return top();
    }

    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    private static ByteArrayOutputStream mediaStore() {
        // The device's media store: insertImage writes the image to the row it inserts.
        ByteArrayOutputStream store = new ByteArrayOutputStream();
        // Writes to the content URI for image row 1 land in store; assertShared expects the shared
        // stream to be exactly that row.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), store);
        return store;
    }

    private static void assertShared(android.app.Activity from, ByteArrayOutputStream store) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty store proves image bytes were written to the row, not just that a row was
        // made.
        assertTrue(store.size() > 0);
    }

    @Test
    public void onlyLongSteepUpwardSwipeOpensStep2() {
        toStep1();
        // 150 px is not "more than 150"; 45 degrees is not "above 45"; a tap has no angle.
        float[][] rejected = {{0, -150}, {200, -200}, {0, 0}, {0, 200}};
        // Each rejected gesture leaves TalismanStep1 on top; then dx 100, dy -200 is about 224
        // long at about 63 degrees, so step 2 opens.
        for (float[] r : rejected) assertTrue(swipe(r[0], r[1]) instanceof TalismanStep1);
        assertTrue(swipe(100, -200) instanceof TalismanStep2);
    }

    @Test
    public void step2ShowsDrawnNumberInChineseAndKeepsIt() throws Exception {
        toStep1();
        Fragment step2 = swipe(0, -300);
        // toCh is private, so it is reached by reflection and invoked on the step-2 instance.
        Method toCh = TalismanStep2.class.getDeclaredMethod("toCh", int.class);
        toCh.setAccessible(true);
        int[] nums = {7, 10, 23, 100};
        // Tens take a leading one, so 10 is 一十 rather than a bare ten, and 100 is 一百.
        String[] chinese = {"七", "一十", "二十三", "一百"};
        for (int i = 0; i < nums.length; i++) assertEquals(chinese[i], toCh.invoke(step2, nums[i]));
        int drawn = ((GlobalConfig) RuntimeEnvironment.getApplication()).getPOEM_NUM();
        // The drawn number is read back from GlobalConfig and must lie in 1 to 100.
        assertTrue(drawn >= 1 && drawn <= 100);
        assertEquals("第" + toCh.invoke(step2, drawn) + "籤", text(step2, R.id.poemNumText));
    }

    @Test
    public void step4RethrowReturnsToDrawAndHolyBlockOpensStep5() {
        toStep1();
        swipe(0, -300);
        click(R.id.poemConfirm);
        // Results 1 and 2 show their own blocks; 3 and 4 keep wild_rice_0. Throw until all three are seen.
        java.util.Set<Integer> seen = new java.util.HashSet<>();
        // At most 100 throws, stopping early once all three block images have been seen; the bound
        // keeps the loop from running forever.
        for (int i = 0; i < 100 && seen.size() < 3; i++) {
            Fragment step4 = click(R.id.wildRiceThrow);
            assertTrue(step4 instanceof TalismanStep4);
            int blocks = res(((ImageView) step4.getView().findViewById(R.id.wildRice)).getDrawable());
            seen.add(blocks);
            int button = res(((ImageView) step4.getView().findViewById(R.id.explanation)).getDrawable());
            if (blocks == R.drawable.wild_rice_0) {
                assertEquals(R.drawable.btn_explanation, button);
                assertTrue(click(R.id.explanation) instanceof TalismanStep5);
                // Two pops undo step 5 and step 4, leaving step 3 on top for the next throw.
                act.getFragmentManager().popBackStackImmediate();
                act.getFragmentManager().popBackStackImmediate();
            } else {
                assertTrue(blocks == R.drawable.wild_rice_1 || blocks == R.drawable.wild_rice_2);
                assertEquals(R.drawable.rethrow, button);
                // Back to the canister, with only TalismanMain under it.
                assertTrue(click(R.id.explanation) instanceof TalismanStep1);
                assertEquals(1, act.getFragmentManager().getBackStackEntryCount());
                // Swiping and confirming again reaches step 3, so the next throw starts from the
                // same place as in the wild_rice_0 branch.
                swipe(0, -300);
                click(R.id.poemConfirm);
            }
            assertTrue(top() instanceof TalismanStep3);
        }
        // Fails if 100 throws never showed one of the three images.
        assertEquals(3, seen.size());
    }

    @Test
    public void step5ShowsDrawnPoemSharesItAndOpensTalismanMenu() {
        // Poem 42 has a fixed title, number, level, verse and tomb text that the assertions below
        // spell out.
        Fragment step5 = toStep5(42);
        assertEquals("紅拂夜奔", text(step5, R.id.poemTitle));
        assertEquals("第四十二籤", text(step5, R.id.poemSeq));
        assertEquals("中吉", text(step5, R.id.poemLevel));
        assertTrue(text(step5, R.id.poemText).startsWith("秋來楓葉染紅霜\n一半"));
        assertEquals("墳墓：宜擇吉日修整", text(step5, R.id.talisman_tomb));

        ByteArrayOutputStream store = mediaStore();
        click(R.id.poemShare);
        assertShared(act, store);
        // Coming back from the chooser thanks the user once.
        controller.pause().resume();
        assertEquals("謝謝您的分享!", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertEquals(1, ShadowToast.shownToastCount());

        // Tapping the talisman starts TalismanMenu and finishes this activity.
        click(R.id.talisman);
        assertEquals(TalismanMenu.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }

    private static TalismanMenu menu() {
        return Robolectric.buildActivity(TalismanMenu.class).setup().get();
    }

    /**
     * item is a menu button id; after idling, the talisman fragment is the one in
     * divinationContainer.
     */
    private static TalismanInner open(TalismanMenu menu, int item) {
        menu.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (TalismanInner) menu.getFragmentManager().findFragmentById(R.id.divinationContainer);
    }

    @Test
    public void menuItemsOpenTheirTalismanWhichSharesItsImage() {
        TalismanMenu menu = menu();
        int[] items = {R.id.talisman_menu01, R.id.talisman_menu02, R.id.talisman_menu03, R.id.talisman_menu04};
        int[] backgrounds = {R.drawable.bg_talisman_4, R.drawable.bg_talisman_5,
                R.drawable.bg_talisman_6, R.drawable.bg_talisman_7};
        TalismanInner inner = null;
        for (int i = 0; i < items.length; i++) {
            // Pops the previous talisman so the menu is back before the next item is clicked.
            if (inner != null) menu.getFragmentManager().popBackStackImmediate();
            inner = open(menu, items[i]);
            // The talisman takes the menu's place.
            assertEquals(1, ((ViewGroup) menu.findViewById(R.id.divinationContainer)).getChildCount());
            assertEquals(backgrounds[i], res(inner.getView().findViewById(R.id.talisman_bg).getBackground()));
        }
        // On the default 320 dp screen both buttons show their art whole.
        for (int id : new int[]{R.id.talisman_save, R.id.talisman_share}) {
            ImageView button = (ImageView) inner.getView().findViewById(id);
            assertTrue(button.getWidth() - button.getPaddingLeft() - button.getPaddingRight()
                    >= button.getDrawable().getIntrinsicWidth());
            // A right edge within the page means the button is not pushed past the screen.
            assertTrue(button.getRight() <= inner.getView().getWidth());
        }
        ByteArrayOutputStream store = mediaStore();
        inner.getView().findViewById(R.id.talisman_share).performClick();
        assertShared(menu, store);
    }

    /** A refusing image store: it makes no row for an image. */
    private static class RefusingStore extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        /**
         * A null insert gives the sharing code no image URI, so no chooser is expected.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void shareWithAStoreThatRefusesTheImageStartsNothing() {
        // Registered under MediaStore's authority, it answers every media store call in this test,
        // for both the menu and step 5.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new RefusingStore());
        TalismanMenu menu = menu();
        open(menu, R.id.talisman_menu01).getView().findViewById(R.id.talisman_share).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        toStep5(42);
        click(R.id.poemShare);
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    // Saves talisman 2 and waits for the alert that the saving thread posts at its end.
    private static AlertDialog save(TalismanMenu menu) throws InterruptedException {
        // Remembers the alert already present, so a leftover alert from an earlier save is not
        // taken for this one's.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        open(menu, R.id.talisman_menu02).getView().findViewById(R.id.talisman_save).performClick();
        // Up to 250 rounds of 20 ms, about 5 seconds, idling each time so the alert posted from
        // the saving thread gets shown; null means it never came.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // A null message becomes the text null through valueOf, which matches neither outcome.
            String message = latest == null ? "" : String.valueOf(shadowOf(latest).getMessage());
            if (latest != before && (message.equals("存檔完成!") || message.equals("存檔失敗!"))) return latest;
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void savingWritesPngToDcimCameraAndSaysWhetherItWorked() throws Exception {
        // No DCIM folder yet: saving makes it.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        TalismanMenu menu = menu();
        AlertDialog done = save(menu);
        assertTrue(done != null && done.isShowing());
        assertEquals("存檔完成!", String.valueOf(shadowOf(done).getMessage()));
        // listFiles gives null if the folder was not made; exactly one file is expected.
        File[] saved = camera.listFiles();
        assertEquals(1, saved.length);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(4, in.read(head));
        }
        // A PNG file starts with one byte followed by the letters PNG, so bytes 1 to 3 are
        // compared.
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the alert broadcasts a media scan for the saved file's file URI and returns
        // to the menu fragment.
        Intent scan = shadowOf(menu.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals("file://" + saved[0].getPath(), scan.getDataString());
        assertTrue(menu.getFragmentManager().findFragmentById(R.id.divinationContainer) instanceof TalismanMenu.TalismanMenuFragment);

        // Where the picture cannot be written, the alert says so.
        assertTrue(saved[0].delete() && camera.delete() && camera.createNewFile());
        assertEquals("存檔失敗!", String.valueOf(shadowOf(save(menu)).getMessage()));
    }

    @Test
    public void backFromTalismanMenuReturnsToTalismanActive() {
        TalismanMenu menu = menu();
        // Back is expected both to finish the menu and to start TalismanActive.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
        assertEquals(TalismanActive.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
