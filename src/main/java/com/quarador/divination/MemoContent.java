/*
 * Draws ruled lines across an editable text box, one under each line of text and never fewer than
 * ten, so an empty or short memo still looks like lined paper.
 */
package com.quarador.divination;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class MemoContent extends EditText {
    private Rect mTextRect;
    private Paint mTextPaint;
    private static final int mLineHeight = 2;

    public MemoContent(Context context) {
        super(context);
        init();
    }

    public MemoContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MemoContent (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTextRect = new Rect();
        mTextPaint = new Paint();
        mTextPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setColor(Color.parseColor("#CCCCCC"));
        mTextPaint.setStrokeWidth(mLineHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int lineCount = getLineCount();
        Rect r = mTextRect;
        Paint p = mTextPaint;
        // Fills r with the first line's bounds and returns that line's baseline; each later rule
        // sits one line height lower.
        int baseline = getLineBounds(0, r);
        lineCount = lineCount < 10 ? 10:lineCount;

        for (int i = 0; i <= lineCount-1; i++) {
            // Drawn 5 px below the baseline and 999 px past each side of the line bounds, so the
            // rules run out past the padding.
            canvas.drawLine(r.left-999, baseline + 5, r.right+999, baseline + 5, p);
            baseline += getLineHeight();
        }
    }
}
