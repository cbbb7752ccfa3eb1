/*
 * Reads and writes versioned fields in a Parcel. Each field is framed by an int header holding the
 * field's total byte length, followed by an int holding its id. Writing fills in the previous
 * field's length once the next field starts, using positions to remember where each header began.
 * Reading walks these headers forward from position until it finds the wanted id or passes end.
 * startNested opens a child reader over the remaining range that shares the three caches.
 */
package app.parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.CacheMap;

public final class ParcelVersionedParcel extends VersionedParcel {
    /**
     * Id of the field whose length header has not been filled in yet; -1 until writeField first
     * runs.
     */
    public int currentField = -1;
    /**
     * Id taken from the last header seekField read; -1 before any header is read.
     */
    public int fieldId = -1;
    public final int end;
    public final Parcel parcel;
    public final String prefix;
    /**
     * Maps each written field id to the parcel position of its length header, so that header can
     * be overwritten later.
     */
    public final SparseIntArray positions = new SparseIntArray();
    public int position;
    public final int start;

    public ParcelVersionedParcel(Parcel parcel) {
        // Covers the parcel from its current data position to its size, with an empty prefix and
        // fresh caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new CacheMap(), new CacheMap(), new CacheMap());
    }

    public ParcelVersionedParcel(Parcel parcel, int start, int end, String prefix, CacheMap firstCache, CacheMap secondCache, CacheMap thirdCache) {
        super(firstCache, secondCache, thirdCache);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        this.position = start;
        this.prefix = prefix;
    }

    @Override
    public final ParcelVersionedParcel startNested() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int limit = this.position;
        // While nothing has been read (position still at start), the child may run to end;
        // otherwise it stops at the next field's header.
        if (limit == this.start) {
            limit = this.end;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.prefix);
        stringBuilder.append("  ");
        return new ParcelVersionedParcel(parcel, dataPosition, limit, stringBuilder.toString(), this.firstCache, this.secondCache, this.thirdCache);
    }

    @Override
    public final boolean seekField(int id) {
        while (true) {
            int pos = this.position;
            if (pos >= this.end) {
                if (this.fieldId == id) {
                    return true;
                }
                return false;
            }
            int currentId = this.fieldId;
            if (currentId == id) {
                return true;
            }
            // Ids are compared as decimal text, so once the current id's text sorts after the
            // wanted id's text, the search stops with false.
            if (String.valueOf(currentId).compareTo(String.valueOf(id)) > 0) {
                return false;
            }
            this.parcel.setDataPosition(pos);
            int readInt = this.parcel.readInt();
            this.fieldId = this.parcel.readInt();
            // The stored length counts from the header start, so pos plus that length is the next
            // header.
            this.position = readInt + pos;
        }
    }

    @Override
    public final void writeField(int id) {
        int previous = this.currentField;
        // The previous field's length includes its 8 header bytes: a field begun at 100 whose data
        // ends at 120 gets 20 written at 100.
        if (previous >= 0) {
            int start = this.positions.get(previous);
            int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(start);
            this.parcel.writeInt(dataPosition - start);
            this.parcel.setDataPosition(dataPosition);
        }
        this.currentField = id;
        // The 0 written next is a placeholder length, replaced when the following writeField call
        // runs.
        this.positions.put(id, this.parcel.dataPosition());
        this.parcel.writeInt(0);
        this.parcel.writeInt(id);
    }
}
