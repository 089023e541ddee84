package com.quarador.divination;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of a player item, shown under its title in player_inner.
 */
public class PlayerContent extends TextView {

    public PlayerContent(Context context) {
        super(context);
    }

    public PlayerContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
