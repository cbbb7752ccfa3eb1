/* Stand-in for ML Kit's scanned page: a is the page image's Uri. */
package M1;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class d_2 implements Parcelable {
    public final Uri a;

    public d_2(Uri a) {
        this.a = a;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(a, flags);
    }

    public static final Creator<d_2> CREATOR = new Creator<d_2>() {
        @Override
        public d_2 createFromParcel(Parcel in) {
            return new d_2(in.readParcelable(Uri.class.getClassLoader(), Uri.class));
        }

        @Override
        public d_2[] newArray(int size) {
            return new d_2[size];
        }
    };
}
