/*
 * Wraps a buffered stream and tallies the bytes handed to it.
 */
package app.scan;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Counts bytes written through. */
public final class CountingOutputStream extends OutputStream {
    public final OutputStream out;
    /**
     * Grows by one per single-byte write and by len per array write; flush and close leave it
     * unchanged.
     */
    public long count;

    public CountingOutputStream(BufferedOutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count += len;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    public void writeAscii(String s) throws IOException {
        // ISO-8859-1 gives one byte per char, so count grows by s.length(); chars outside that set
        // become '?'. OutputStream's write(byte[]) calls write(b, 0, len), so each byte is counted
        // once.
        write(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
