/*
 * Part of the stand-in for the reading platform's remote server (see ReadPaperServer): writes the files
 * it serves from its catalogue's text — EPUB books (java.util.zip), small PDF files with an outline,
 * and solid-colour placeholder PNG images (javax.imageio).
 */
package readpaper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Files {
    private Files() {
    }

    /** A solid image of w x h in the colour rgb (0xRRGGBB). */
    static byte[] png(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String xhtml(String title, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE html>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + esc(title) + "</title></head>\n<body>"
                + body + "</body></html>\n";
    }

    /** An EPUB 2 book: a title page and one XHTML file per chapter ({title, text}). */
    static byte[] epub(String id, String title, String author, String description, List<String[]> chapters) {
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder();
        List<String[]> docs = new ArrayList<>();
        docs.add(new String[]{"titlepage", title, xhtml(title, "<h1>" + esc(title) + "</h1><p>" + esc(author)
                + "</p><p>" + esc(description) + "</p>")});
        for (int i = 0; i < chapters.size(); i++) {
            String[] c = chapters.get(i);
            docs.add(new String[]{"chapter" + (i + 1), c[0], xhtml(c[0], "<h2>" + esc(c[0]) + "</h2><p>" + esc(c[1]) + "</p>")});
        }
        for (int i = 0; i < docs.size(); i++) {
            String n = docs.get(i)[0];
            manifest.append("<item id=\"").append(n).append("\" href=\"").append(n)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>\n");
            spine.append("<itemref idref=\"").append(n).append("\"/>\n");
            nav.append("<navPoint id=\"nav").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
                    .append(esc(docs.get(i)[1])).append("</text></navLabel><content src=\"").append(n).append(".xhtml\"/></navPoint>\n");
        }
        String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">\n"
                + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:identifier id=\"bookid\">" + esc(id)
                + "</dc:identifier><dc:title>" + esc(title) + "</dc:title><dc:creator>" + esc(author)
                + "</dc:creator><dc:description>" + esc(description) + "</dc:description><dc:language>zh</dc:language></metadata>\n"
                + "<manifest>\n<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n" + manifest
                + "</manifest>\n<spine toc=\"ncx\">\n" + spine + "</spine>\n</package>\n";
        String ncx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n<head><meta name=\"dtb:uid\" content=\""
                + esc(id) + "\"/></head>\n<docTitle><text>" + esc(title) + "</text></docTitle>\n<navMap>\n" + nav + "</navMap>\n</ncx>\n";
        String container = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
                + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
                + "</container>\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            byte[] mime = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry m = new ZipEntry("mimetype");
            m.setMethod(ZipEntry.STORED);
            m.setSize(mime.length);
            CRC32 crc = new CRC32();
            crc.update(mime);
            m.setCrc(crc.getValue());
            zip.putNextEntry(m);
            zip.write(mime);
            put(zip, "META-INF/container.xml", container);
            put(zip, "OEBPS/content.opf", opf);
            put(zip, "OEBPS/toc.ncx", ncx);
            for (String[] d : docs)
                put(zip, "OEBPS/" + d[0] + ".xhtml", d[2]);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A PDF string in UTF-16BE hex, so outline titles keep any characters. */
    private static String hex(String s) {
        StringBuilder b = new StringBuilder("<FEFF");
        for (char c : s.toCharArray())
            b.append(String.format("%04X", (int) c));
        return b.append('>').toString();
    }

    /** Text for a Helvetica/WinAnsi string: characters it lacks become '?'. */
    private static String lit(String s) {
        StringBuilder b = new StringBuilder("(");
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\')
                b.append('\\');
            b.append(c < 32 || c > 126 ? '?' : c);
        }
        return b.append(')').toString();
    }

    private static List<String> wrap(String text, int width) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.split("\\s+")) {
            if (line.length() > 0 && line.length() + 1 + word.length() > width) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0)
                line.append(' ');
            line.append(word);
        }
        if (line.length() > 0)
            lines.add(line.toString());
        return lines;
    }

    /**
     * A PDF with one A4 page per section ({heading, text}) in Helvetica, a document title, and an
     * /Outlines entry per section pointing at its page.
     */
    static byte[] pdf(String title, List<String[]> sections) {
        int n = sections.size();
        List<String> objs = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++)
            kids.append(6 + 3 * i).append(" 0 R ");
        objs.add("<< /Type /Catalog /Pages 2 0 R /Outlines 3 0 R /PageMode /UseOutlines >>");
        objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        objs.add("<< /Type /Outlines /First 8 0 R /Last " + (8 + 3 * (n - 1)) + " 0 R /Count " + n + " >>");
        objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        objs.add("<< /Title " + hex(title) + " /Producer (readpaper stand-in) >>");
        for (int i = 0; i < n; i++) {
            String[] s = sections.get(i);
            StringBuilder c = new StringBuilder("BT /F1 18 Tf 56 780 Td ").append(lit(s[0])).append(" Tj /F1 12 Tf 0 -32 Td 16 TL\n");
            for (String line : wrap(s[1], 80))
                c.append(lit(line)).append(" Tj T*\n");
            c.append("ET /F1 9 Tf BT 280 40 Td ").append(lit((i + 1) + " / " + n)).append(" Tj ET");
            int page = 6 + 3 * i;
            objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents "
                    + (page + 1) + " 0 R >>");
            objs.add("<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream");
            objs.add("<< /Title " + hex(s[0]) + " /Parent 3 0 R" + (i > 0 ? " /Prev " + (page - 1) + " 0 R" : "")
                    + (i < n - 1 ? " /Next " + (page + 5) + " 0 R" : "") + " /Dest [" + page + " 0 R /Fit] >>");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R /Info 5 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
