/* Stand-in for the event store's row readers: CONTEXTS reads transport context rows. */
package store;

import android.database.Cursor;

import java.util.ArrayList;

import route.Destination;

public final class RowReaders {
    public static final RowFunction CONTEXTS = obj -> {
        Cursor cursor = (Cursor) obj;
        ArrayList<Destination> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(new Destination(cursor.getString(1), cursor.getInt(2), cursor.getBlob(3)));
        }
        return list;
    };

    private RowReaders() {
    }
}
