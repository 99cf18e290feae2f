package com.drabenia.etang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that justifies its text: every line except the last of a paragraph is stretched to the
 * full width by spreading the extra space between its characters. Works per character, which suits
 * Chinese text.
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();
        int viewWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        float left = getCompoundPaddingLeft();
        float top = getExtendedPaddingTop();
        // Vertical gravity inside a taller view (e.g. minHeight) is kept as the layout gives it.
        int gravityOffset = getTotalPaddingTop() - getExtendedPaddingTop();
        for (int i = 0; i < layout.getLineCount(); i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            String line = text.substring(lineStart, lineEnd);
            float baseline = top + gravityOffset + layout.getLineBaseline(i);
            boolean paragraphEnd = line.endsWith("\n") || i == layout.getLineCount() - 1;
            String drawn = line.endsWith("\n") ? line.substring(0, line.length() - 1) : line;
            if (paragraphEnd || drawn.length() < 2) {
                float x = left + layout.getLineLeft(i);
                canvas.drawText(drawn, x, baseline, paint);
                continue;
            }
            float lineWidth = StaticLayout.getDesiredWidth(drawn, paint);
            float gap = (viewWidth - lineWidth) / (drawn.length() - 1);
            float x = left;
            for (int c = 0; c < drawn.length(); c++) {
                String ch = String.valueOf(drawn.charAt(c));
                canvas.drawText(ch, x, baseline, paint);
                x += paint.measureText(ch) + gap;
            }
        }
    }
}
