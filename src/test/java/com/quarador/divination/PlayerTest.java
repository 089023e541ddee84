/*
 * Tests the four-item player section. Each menu item opens a PlayerInner page whose title, text
 * and MediaPlayer source match the item. The page's play, pause, loop and stop controls drive that
 * player and swap the visible buttons and the loop image. open() registers every sound with
 * ShadowMediaPlayer before the click, stores the page view in the shared page field for click and
 * the assertions, and returns the fragment so tests can read its mediaPlayer.
 */
package com.quarador.divination;

import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final int[] ITEMS = {R.id.playerMenu_item1, R.id.playerMenu_item2,
            R.id.playerMenu_item3, R.id.playerMenu_item4};
    /**
     * Parallel to ITEMS by index: item n is expected to play SOUNDS[n - 1].
     */
    private static final int[] SOUNDS = {R.raw.player_1, R.raw.player_2, R.raw.player_3, R.raw.player_4};
    private View page;

    private PlayerInner open(int n) {
        PlayerActive activity = Robolectric.buildActivity(PlayerActive.class).setup().get();
        for (int sound : SOUNDS) {
            // The shadow player only prepares sources it was told about.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                    + activity.getPackageName() + "/" + sound), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        activity.findViewById(ITEMS[n - 1]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerInner inner = (PlayerInner) activity.getFragmentManager().findFragmentById(R.id.playerContainer);
        page = inner.getView();
        return inner;
    }

    private void click(int id) {
        page.findViewById(id).performClick();
    }

    /**
     * Play and pause share one spot: shown true means play visible and pause gone, false means the
     * reverse on both counts.
     */
    private void assertPlayShown(boolean shown) {
        assertEquals(shown, page.findViewById(R.id.playerInner_play).getVisibility() == View.VISIBLE);
        assertEquals(shown, page.findViewById(R.id.playerInner_pause).getVisibility() == View.GONE);
    }

    private int loopImage() {
        ImageView loop = page.findViewById(R.id.playerInner_replay);
        // Reports which drawable resource the image was created from, so the loop state is read
        // from the picture.
        return shadowOf(loop.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachItemOpensItsPageAndSound() {
        for (int n = 1; n <= 4; n++) {
            MediaPlayer player = open(n).mediaPlayer;
            assertEquals("標題" + n, ((TextView) page.findViewById(R.id.playerInner_title)).getText().toString());
            assertEquals("content" + n, ((TextView) page.findViewById(R.id.playerInner_content)).getText().toString());
            assertEquals(SOUNDS[n - 1], shadowOf(player).getSourceResId());
            assertPlayShown(true);
        }
    }

    @Test
    public void playSwapsToPauseAndPauseSwapsBack() {
        MediaPlayer player = open(2).mediaPlayer;
        click(R.id.playerInner_play);
        assertTrue(player.isPlaying());
        assertPlayShown(false);
        click(R.id.playerInner_pause);
        assertFalse(player.isPlaying());
        assertPlayShown(true);
    }

    @Test
    public void loopTogglesAndStopRewindsAndTurnsLoopingOff() {
        MediaPlayer player = open(3).mediaPlayer;
        click(R.id.playerInner_replay);
        assertTrue(player.isLooping());
        assertEquals(R.drawable.replay_enable, loopImage());
        click(R.id.playerInner_replay);
        assertFalse(player.isLooping());
        assertEquals(R.drawable.replay_disable, loopImage());

        click(R.id.playerInner_replay);
        click(R.id.playerInner_play);
        // 400 ms of simulated time moves the shadow player's position above zero before stop is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(player.getCurrentPosition() > 0);
        click(R.id.playerInner_stop);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertFalse(player.isLooping());
        assertEquals(R.drawable.replay_disable, loopImage());
        // Stop is expected to rewind to 0 as well as halt playback and clear the loop flag set by
        // the third replay click.
        assertEquals(0, player.getCurrentPosition());
        assertPlayShown(true);
    }

    @Test
    public void completionBringsPlayBackOnlyWithoutLooping() {
        MediaPlayer player = open(4).mediaPlayer;
        click(R.id.playerInner_replay);
        click(R.id.playerInner_play);
        // With looping on, completion leaves pause showing, since the track carries on.
        shadowOf(player).invokeCompletionListener();
        assertPlayShown(false);
        click(R.id.playerInner_replay);
        // Looping is turned off mid-play; 1500 ms of looper time outlasts the 1000 ms track, so it
        // ends and play comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(player.isPlaying());
        assertPlayShown(true);
    }
}
