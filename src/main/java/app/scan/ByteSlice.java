/*
 * Refers to length bytes of data starting at offset, holding the array itself rather than a copy.
 */
package app.scan;

public final class ByteSlice {
    public final byte[] data;
    public final int offset;
    public final int length;
    public ByteSlice(byte[] data, int offset, int length) {
        this.data = data; this.offset = offset; this.length = length;
    }
}
