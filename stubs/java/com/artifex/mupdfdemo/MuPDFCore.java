// Stand-in for MuPDF's MuPDFCore (a native renderer, libmupdf, that can't be had here): only the
// members the app calls. The work is handed on to Apache PDFBox: page counts, page sizes, the outline
// and the rendered pixels come from the file.
package com.artifex.mupdfdemo;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MuPDFCore {

    /** Handed to drawPage; a render can't be aborted here, so it carries nothing. */
    public class Cookie {
    }

    private final PDDocument doc;
    private final PDFRenderer renderer;

    /** Throws when the file is missing or is not a PDF that can be opened. */
    public MuPDFCore(String filename) throws Exception {
        doc = PDDocument.load(new File(filename));
        renderer = new PDFRenderer(doc);
    }

    /** Pages as shown, one a screen (the two-page display is never switched on). */
    public synchronized int countPages() {
        return countSinglePages();
    }

    public synchronized int countSinglePages() {
        return doc.getNumberOfPages();
    }

    public int getDisplayPages() {
        return 1;
    }

    /** Page size in points, as the page is shown (crop box, turned by the page's rotation). */
    public synchronized PointF getPageSize(int page) {
        PDPage p = doc.getPage(page);
        PDRectangle box = p.getCropBox();
        if (p.getRotation() % 180 != 0) {
            return new PointF(box.getHeight(), box.getWidth());
        }
        return new PointF(box.getWidth(), box.getHeight());
    }

    /** The document's outline, depth first; null when it has none. */
    public synchronized OutlineItem[] getOutline() {
        PDDocumentOutline outline = doc.getDocumentCatalog().getDocumentOutline();
        List<OutlineItem> items = new ArrayList<OutlineItem>();
        if (outline != null) {
            addItems(outline, items);
        }
        return items.isEmpty() ? null : items.toArray(new OutlineItem[items.size()]);
    }

    private void addItems(PDOutlineNode node, List<OutlineItem> items) {
        for (PDOutlineItem item : node.children()) {
            int page = -1;
            try {
                PDPage target = item.findDestinationPage(doc);
                if (target != null) {
                    page = doc.getPages().indexOf(target);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            items.add(new OutlineItem(item.getTitle(), page));
            addItems(item, items);
        }
    }

    /** Releases the document; the core is not used afterwards. */
    public synchronized void onDestroy() {
        try {
            doc.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Cookie getCookie() {
        return new Cookie();
    }

    /**
     * Renders the patch (patchX, patchY, patchW × patchH) of the page scaled to sizeX × sizeY.
     */
    public synchronized Bitmap drawPage(int page, int sizeX, int sizeY, int patchX, int patchY,
                                        int patchW, int patchH, Cookie cookie) {
        if (patchW <= 0 || patchH <= 0) {
            return null;
        }
        PointF size = getPageSize(page);
        BufferedImage image = new BufferedImage(patchW, patchH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, patchW, patchH);
            g.translate(-patchX, -patchY);
            g.scale(sizeX / size.x, sizeY / size.y);
            renderer.renderPageToGraphics(page, g);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            g.dispose();
        }
        int[] pixels = image.getRGB(0, 0, patchW, patchH, null, 0, patchW);
        return Bitmap.createBitmap(pixels, patchW, patchH, Bitmap.Config.ARGB_8888);
    }
}
