/*
 * Exercises EpubWebReadActivity under Robolectric without starting any server: it checks the URL
 * put into its CustomWebView, then drives taps, paint mode, a colour choice, a stroke, clearing
 * and back. tap sends a down/up pair straight to onTouchEvent. drawsStroke renders the view onto a
 * fresh 100×100 bitmap and searches Robolectric's record of drawn paths for a non-empty one in a
 * given colour.
 */
package com.bratevel.common.epub.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bratevel.common.epub.view.CustomWebView;
import com.bratevel.epublibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPath;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class EpubWebReadActivityTest {

    @Test
    public void loadsTheReaderFromTheSetServerTogglesBarAndDraws() {
        EpubWebReadActivity activity = Robolectric.setupActivity(EpubWebReadActivity.class);
        CustomWebView webView = (CustomWebView) activity.findViewById(R.id.webView);
        // Only the prefix is checked: the reader page on port 8082 whose query is itself a URL
        // under the book files folder.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1:8082/js/epub/index.html?"
                + "http://127.0.0.1:8082/TestUserServer/files/book/"));

        // A tap in the left third hides the bottom bar, the next shows it again.
        View bar = activity.findViewById(R.id.pdfreadlib_bottom_titlelayout);
        // (5, 5) lies in the left third whenever the view is wider than 15 pixels.
        tap(webView, 5, 5);
        // Here the bar switches between GONE and VISIBLE, so two taps restore it.
        assertEquals(View.GONE, bar.getVisibility());
        tap(webView, 5, 5);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Paint turns drawing on with the colour bar; a colour button gets the tick.
        activity.findViewById(R.id.act_largeimage_reader_paint_iv).performClick();
        assertTrue(webView.isDrawingMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_largeimage_reader_color_layout).getVisibility());
        ImageView yellow = (ImageView) activity.findViewById(R.id.act_largeimage_reader_yellow_iv);
        ImageView red = (ImageView) activity.findViewById(R.id.act_largeimage_reader_red_iv);
        yellow.performClick();
        // Selection is read from the resource each drawable was created from: the chosen colour
        // shows ok, the others the transparent image.
        assertEquals(R.drawable.ok, shadowOf(yellow.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.pdfreadlib_transparant, shadowOf(red.getDrawable()).getCreatedFromResId());

        // A stroke is drawn in yellow; clear removes it.
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 60, 0));
        webView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 60, 0));
        assertTrue(drawsStroke(webView, activity.getResources().getColor(R.color.pdfreadlib_yellow)));
        activity.findViewById(R.id.act_largeimage_reader_paint_clear_iv).performClick();
        // After clear, no non-empty yellow path may be drawn; empty paths still pass.
        assertFalse(drawsStroke(webView, activity.getResources().getColor(R.color.pdfreadlib_yellow)));

        activity.findViewById(R.id.pdf_new_main_back_iv).performClick();
        assertTrue(activity.isFinishing());
    }

    private static void tap(View view, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Returns true on the first recorded path whose paint colour equals color exactly, alpha
     * included, and that has points; a new canvas each call keeps earlier draws out of the
     * history.
     */
    private static boolean drawsStroke(View view, int color) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadowCanvas = Shadow.extract(canvas);
        for (int i = 0; i < shadowCanvas.getPathPaintHistoryCount(); i++) {
            ShadowPath path = Shadow.extract(shadowCanvas.getDrawnPath(i));
            if (shadowCanvas.getDrawnPathPaint(i).getColor() == color && !path.getPoints().isEmpty()) {
                return true;
            }
        }
        return false;
    }
}
