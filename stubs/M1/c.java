/* Stand-in for ML Kit's GmsDocumentScanningResult: a lists the scanned pages. */
package M1;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class c implements Parcelable {
    /**
     * Holds only pages; ML Kit's result also holds a PDF, returned by getPdf.
     */
    public final List<d_2> a;

    public c(List<d_2> a) {
        this.a = a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeTypedList(a);
    }

    public static final Creator<c> CREATOR = new Creator<c>() {
        @Override
        public c createFromParcel(Parcel in) {
            ArrayList<d_2> pages = new ArrayList<>();
            in.readTypedList(pages, d_2.CREATOR);
            return new c(pages);
        }

        @Override
        public c[] newArray(int size) {
            return new c[size];
        }
    };
}
