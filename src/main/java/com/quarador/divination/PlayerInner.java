/*
 * Plays one of four audio clips with a title, a text body and play, pause, stop and loop buttons.
 * newInstance stores the clip number in the arguments. onCreateView finds the views and calls
 * init, which sizes the text, picks the title, text and MediaPlayer by that number, and attaches
 * the four click listeners. The listeners share the single mediaPlayer and swap the play and pause
 * buttons as playback starts and ends. The player is released when the fragment detaches.
 */
package com.quarador.divination;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

public class PlayerInner extends Fragment {

    /**
     * Null when the clip number is not 1 to 4 or MediaPlayer.create fails; every listener checks
     * for null before using it.
     */
    MediaPlayer mediaPlayer;
    View innerView;
    PlayerContent content;
    TextView title;
    ImageButton play;
    ImageButton pause;
    ImageButton stop;
    ImageButton replay;
    private float density;

    /**
     * Holds the instance made by the latest newInstance call; each call replaces it.
     */
    static PlayerInner fragment = null;


    /**
     * The clip number goes in the arguments rather than a field, so it survives when the framework
     * recreates the fragment through the empty constructor.
     */
    public static PlayerInner newInstance(int id) {
        fragment = new PlayerInner();
        Bundle args = new Bundle();
        args.putInt("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    public PlayerInner() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        innerView = inflater.inflate(R.layout.player_inner, container, false);
        play = (ImageButton) innerView.findViewById(R.id.playerInner_play);
        pause = (ImageButton) innerView.findViewById(R.id.playerInner_pause);
        stop = (ImageButton) innerView.findViewById(R.id.playerInner_stop);
        replay = (ImageButton) innerView.findViewById(R.id.playerInner_replay);
        title = (TextView) innerView.findViewById(R.id.playerInner_title);
        content = (PlayerContent) innerView.findViewById(R.id.playerInner_content);
        init();

        return innerView;
    }

    private void init() {
        //字體調整
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        // Divides by density, so with density 2.0 the title is 20sp and the body 14sp; the higher
        // the density, the smaller the size in sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40 / density);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28 / density);

        // Any number outside 1 to 4 matches no case, which leaves the layout's text and a null
        // player.
        int mediaID = getArguments().getInt("id");
        switch (mediaID) {
            case 1:
                title.setText("標題1");
                content.setText("content1");
                mediaPlayer = MediaPlayer.create(innerView.getContext(), R.raw.player_1);
                break;
            case 2:
                title.setText("標題2");
                content.setText("content2");
                mediaPlayer = MediaPlayer.create(innerView.getContext(), R.raw.player_2);
                break;

            case 3:
                title.setText("標題3");
                content.setText("content3");
                mediaPlayer = MediaPlayer.create(innerView.getContext(), R.raw.player_3);
                break;

            case 4:
                title.setText("標題4");
                content.setText("content4");
                mediaPlayer = MediaPlayer.create(innerView.getContext(), R.raw.player_4);
                break;
        }


        play.setOnClickListener(playListener);
        pause.setOnClickListener(pauseListener);
        stop.setOnClickListener(stopListener);
        replay.setOnClickListener(loopListener);

    }

    @Override
    public void onDetach() {
        // Frees the native player; the null check covers clip numbers with no audio.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDetach();
    }

    View.OnClickListener playListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mediaPlayer != null) {
                play.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);
                // Set on each press. Once the clip ends without looping, the buttons return to the
                // play state; while looping the clip keeps going, so pause stays shown.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (!mediaPlayer.isLooping()) {
                            play.setVisibility(View.VISIBLE);
                            pause.setVisibility(View.GONE);
                        }
                    }
                });
                // After stop the position is 0, so playback starts from the beginning; after pause
                // it resumes where it stopped.
                mediaPlayer.start();
            }
        }
    };

    View.OnClickListener pauseListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mediaPlayer != null) {
                // Pressing pause when nothing is playing changes nothing.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play.setVisibility(View.VISIBLE);
                    pause.setVisibility(View.GONE);
                }
            }
        }
    };

    View.OnClickListener stopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // Pauses and seeks to 0 instead of calling stop(), which keeps the player
                    // startable by play without preparing it again.
                    mediaPlayer.pause();
                    play.setVisibility(View.VISIBLE);
                    pause.setVisibility(View.GONE);
                }
                // Stop also turns looping off and resets the loop icon, so the next play runs the
                // clip once.
                if (mediaPlayer.isLooping()) {
                    mediaPlayer.setLooping(false);
                    replay.setImageResource(R.drawable.replay_disable);
                }
                mediaPlayer.seekTo(0);
            }
        }
    };

    View.OnClickListener loopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mediaPlayer == null) {
                return;
            }
            // Flips looping and shows the matching icon; this works whether or not the clip is
            // playing.
            if (mediaPlayer.isLooping()) {
                mediaPlayer.setLooping(false);
                replay.setImageResource(R.drawable.replay_disable);
            } else {
                mediaPlayer.setLooping(true);
                replay.setImageResource(R.drawable.replay_enable);
            }
        }
    };

}
