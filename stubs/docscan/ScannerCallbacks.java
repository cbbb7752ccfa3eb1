/* Stand-in for ML Kit's document scanner callbacks binder. */
package docscan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public final class ScannerCallbacks extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }
}
