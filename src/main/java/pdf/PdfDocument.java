/*
 * Writes a PDF of A4 pages whose pictures are JPEG (DCTDecode) image XObjects. Each page is a list
 * of placements; a placement's y is measured from the top of the page and is turned here into
 * PDF's bottom-up space. Page content streams are deflated at the level given to the constructor,
 * and the byte offsets for the xref table come from CountingOutputStream.
 */
package pdf;

import app.scan.ByteSlice;
import app.scan.CountingOutputStream;
import app.scan.PageImage;
import app.scan.PagePlacement;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.zip.Deflater;

public final class PdfDocument {
    /**
     * A4 in PDF points, at 72 points per inch: 210 mm gives 210 / 25.4 × 72 ≈ 595.28, and 297 mm
     * gives ≈ 841.89, so every page is portrait.
     */
    public static final double A4_WIDTH = 595.2755905511812;
    public static final double A4_HEIGHT = 841.8897637795277;

    /**
     * Used only for page content streams; image JPEG bytes are written unchanged.
     */
    public final int compressionLevel;
    /**
     * A placement's imageIndex points into this list, names the page resource /Im<index>, and maps
     * to object number 4 + index.
     */
    public final ArrayList<PageImage> images = new ArrayList<>();
    /**
     * One inner list per page, drawn in list order, so a later placement paints over an earlier
     * one.
     */
    public final ArrayList<ArrayList<PagePlacement>> pages = new ArrayList<>();
    public String title;

    public PdfDocument(int compressionLevel) {
        this.compressionLevel = compressionLevel;
    }

    /**
     * Objects: 1 catalog, 2 page tree, 3 info, then one per image, then a page and its content
     * stream for each page.
     */
    public void save(File file) throws IOException {
        // Object 0 is the xref's free head, so offsets[0] is never set. With 3 images and 3 pages,
        // images are 4–6, pages 7, 9 and 11 with contents 8, 10 and 12, and count is 13.
        int firstImage = 4;
        int firstPage = firstImage + images.size();
        // One past the highest object number; used as both the xref size and the trailer's /Size.
        int count = firstPage + 2 * pages.size();
        long[] offsets = new long[count];
        try (CountingOutputStream out =
                     new CountingOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeAscii("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");

            // Each offset is taken just before its "n 0 obj" line, because that is where the xref
            // row must point.
            offsets[1] = out.count;
            out.writeAscii("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");

            StringBuilder kids = new StringBuilder();
            // Steps of 2 skip each page's content stream. trim drops the trailing space, and with
            // no pages Kids is [].
            for (int p = 0; p < pages.size(); p++) kids.append(firstPage + 2 * p).append(" 0 R ");
            offsets[2] = out.count;
            out.writeAscii("2 0 obj\n<< /Type /Pages /Kids [" + kids.toString().trim() + "] /Count "
                    + pages.size() + " >>\nendobj\n");

            offsets[3] = out.count;
            // A null title is written as an empty hex string.
            out.writeAscii("3 0 obj\n<< /Title " + textString(title == null ? "" : title)
                    + " /Producer (AC Scanner) >>\nendobj\n");

            for (int i = 0; i < images.size(); i++) {
                PageImage image = images.get(i);
                offsets[firstImage + i] = out.count;
                // Width and height come from PageImage, not from the JPEG, and every image is
                // declared as 8-bit DeviceRGB.
                out.writeAscii((firstImage + i) + " 0 obj\n<< /Type /XObject /Subtype /Image /Width "
                        + image.width + " /Height " + image.height
                        + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                        + image.jpeg.length + " >>\nstream\n");
                out.write(image.jpeg);
                out.writeAscii("\nendstream\nendobj\n");
            }

            for (int p = 0; p < pages.size(); p++) {
                int pageObj = firstPage + 2 * p;
                StringBuilder content = new StringBuilder();
                LinkedHashSet<Integer> used = new LinkedHashSet<>();
                for (PagePlacement place : pages.get(p)) {
                    used.add(place.imageIndex);
                    // The matrix [w 0 0 h x y] stretches the unit image square to w×h points at
                    // (x, y), and q/Q keep each placement's matrix from compounding. Because y
                    // counts from the top, the bottom edge is A4_HEIGHT − y − height; y 0 with
                    // height 841.89 gives 0.
                    content.append("q ").append(num(place.width)).append(" 0 0 ").append(num(place.height))
                            .append(' ').append(num(place.x)).append(' ')
                            .append(num(A4_HEIGHT - place.y - place.height))
                            .append(" cm /Im").append(place.imageIndex).append(" Do Q\n");
                }
                StringBuilder xobjects = new StringBuilder();
                // Each page lists only the images it draws, each once, in first-use order.
                for (int index : used) {
                    xobjects.append("/Im").append(index).append(' ').append(firstImage + index).append(" 0 R ");
                }
                offsets[pageObj] = out.count;
                out.writeAscii(pageObj + " 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 "
                        + num(A4_WIDTH) + " " + num(A4_HEIGHT) + "] /Resources << /XObject << "
                        + xobjects + ">> >> /Contents " + (pageObj + 1) + " 0 R >>\nendobj\n");

                // num and the fixed operators are ASCII only, so US_ASCII loses nothing.
                ByteSlice stream = deflate(content.toString().getBytes(StandardCharsets.US_ASCII));
                offsets[pageObj + 1] = out.count;
                out.writeAscii((pageObj + 1) + " 0 obj\n<< /Filter /FlateDecode /Length " + stream.length
                        + " >>\nstream\n");
                out.write(stream.data, stream.offset, stream.length);
                out.writeAscii("\nendstream\nendobj\n");
            }

            // startxref must hold the byte offset of the "xref" keyword itself.
            long xref = out.count;
            // Every row is 20 bytes. Object 0 is the free entry with generation 65535.
            StringBuilder table = new StringBuilder("xref\n0 " + count + "\n0000000000 65535 f \n");
            // Locale.US keeps the digits ASCII whatever the device locale is.
            for (int i = 1; i < count; i++) table.append(String.format(Locale.US, "%010d 00000 n \n", offsets[i]));
            out.writeAscii(table.toString());
            out.writeAscii("trailer\n<< /Size " + count + " /Root 1 0 R /Info 3 0 R >>\nstartxref\n"
                    + xref + "\n%%EOF\n");
        }
    }

    private ByteSlice deflate(byte[] data) {
        // A fresh Deflater per stream, ended after use to release its native memory.
        Deflater deflater = new Deflater(compressionLevel);
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        while (!deflater.finished()) buffer.write(chunk, 0, deflater.deflate(chunk));
        deflater.end();
        return new ByteSlice(buffer.toByteArray(), 0, buffer.size());
    }

    private static String num(double value) {
        // Two decimals with a '.' separator in every locale; 595.2755… becomes "595.28".
        return String.format(Locale.US, "%.2f", value);
    }

    /** A UTF-16BE hex string with its byte order mark, so any title is kept. */
    private static String textString(String text) {
        // FEFF is the byte order mark. Each UTF-16BE byte becomes two uppercase hex digits, so a
        // title needs no escaping, and an empty title gives "<FEFF>".
        StringBuilder hex = new StringBuilder("<FEFF");
        for (byte b : text.getBytes(StandardCharsets.UTF_16BE)) hex.append(String.format("%02X", b & 0xFF));
        return hex.append('>').toString();
    }
}
