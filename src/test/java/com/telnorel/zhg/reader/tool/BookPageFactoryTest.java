/*
 * Checks BookPageFactory's text pagination by drawing each page on a Robolectric canvas and
 * reading back the text drawn. open writes the text in a given charset to a temporary file and
 * opens it in a 320 × 470 factory. page draws the current page with a cleared text history and
 * drops the last entry, the percentage. pages collects pages, calling nextPage until isLastPage
 * holds.
 */
package com.telnorel.zhg.reader.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Text pagination: paragraphs (and blank lines) over pages, whatever the file's charset; the percent jump. */
@RunWith(RobolectricTestRunner.class)
public class BookPageFactoryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The same 320 × 470 size the factory is built with in open.
     */
    private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

    private BookPageFactory open(String text, String charset) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), text.getBytes(charset));
        BookPageFactory factory = new BookPageFactory(RuntimeEnvironment.getApplication(), 320, 470, new Handler());
        factory.onBookChanged(file.getPath(), "txt");
        return factory;
    }

    /** The lines of the page shown (the last text drawn is the percentage). */
    private List<String> page(BookPageFactory factory) {
        ShadowCanvas c = shadowOf(canvas);
        // Cleared so that only this draw's text is read.
        c.resetCanvasHistory();
        factory.onDraw(canvas);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < c.getTextHistoryCount() - 1; i++) {
            lines.add(c.getDrawnTextEvent(i).text);
        }
        return lines;
    }

    private List<List<String>> pages(BookPageFactory factory) throws Exception {
        List<List<String>> pages = new ArrayList<>();
        while (!factory.isLastPage()) {
            pages.add(page(factory));
            factory.nextPage();
        }
        return pages;
    }

    @Test
    public void gbkAndUtf8FilesPaginateToTheSameText() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            // Each paragraph ends in CRLF followed by a blank line, which the pages must keep as
            // empty lines.
            text.append("第").append(i).append("段：").append("天地玄黄，宇宙洪荒。\r\n\r\n");
        }
        List<List<String>> utf8 = pages(open(text.toString(), "UTF-8"));
        assertTrue(utf8.size() > 3);
        // The GBK bytes differ from the UTF-8 ones, yet the pages must match line for line.
        assertEquals(utf8, pages(open(text.toString(), "GBK")));
        StringBuilder joined = new StringBuilder();
        for (List<String> p : utf8) {
            for (String line : p) {
                joined.append(line);
            }
        }
        // The joined lines must equal the text with its line breaks removed: no character lost or
        // repeated across page breaks.
        assertEquals(text.toString().replace("\r\n", ""), joined.toString());
    }

    @Test
    public void jumpToPercentStartsAtTheLineHoldingThatByte() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= 61; i++) {
            text.append(String.format("段%02d。\n", i)); // 9 bytes in UTF-8
        }
        BookPageFactory factory = open(text.toString(), "UTF-8");
        factory.jumpToPercent(50); // byte 274
        // 61 lines of 9 bytes make 549. Half is byte 274, inside the line that starts at byte 270,
        // which is line index 30, 段31。.
        assertEquals("段31。", page(factory).get(0));
        // Past 100 %: the last page must be shown, ending with the last line, and one more turn
        // reaches the end.
        factory.jumpToPercent(110);
        List<String> last = page(factory);
        assertEquals("段61。", last.get(last.size() - 1));
        factory.nextPage();
        assertTrue(factory.isLastPage());

        text.setLength(0);
        for (int i = 1; i <= 100; i++) {
            text.append(String.format("段%03d。\n", i)); // 10 bytes: 50% falls on a line start
        }
        factory = open(text.toString(), "UTF-8");
        factory.jumpToPercent(50);
        // 100 lines of 10 bytes: byte 500 begins line index 50, 段051。, which is taken rather than
        // the line before it.
        assertEquals("段051。", page(factory).get(0));
    }
}
