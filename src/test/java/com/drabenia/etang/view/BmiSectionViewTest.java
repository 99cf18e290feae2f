/*
 * Checks where BmiSectionView draws its lines after a first measure of exactly 500 by 100 pixels.
 * It calls onDraw on a Canvas subclass that records every drawLine call as start and stop points,
 * then compares the first and seventh recorded lines.
 */
package com.drabenia.etang.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class BmiSectionViewTest {

    @Test
    public void theFirstMeasureSpreadsTheLineAndItsSixTicksOverTheWidth() {
        BmiSectionView view = new BmiSectionView(RuntimeEnvironment.getApplication());
        view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
        List<float[]> lines = new ArrayList<>();
        // drawText is overridden to do nothing, so text is skipped and only the lines are
        // collected. layout() is never called, so the asserted positions can only come from the
        // measured size.
        view.onDraw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                lines.add(new float[]{startX, startY, stopX, stopY});
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
            }
        });
        assertArrayEquals(new float[]{0, 50, 500, 50}, lines.get(0), 0);
        // The seventh line stands at the right edge, x = 500. It rises from the centre line y = 50
        // by 8 dp, scaled by the display density.
        assertArrayEquals(new float[]{500, 50, 500, 50 - 8 * view.getResources().getDisplayMetrics().density}, lines.get(6), 0);
    }
}
