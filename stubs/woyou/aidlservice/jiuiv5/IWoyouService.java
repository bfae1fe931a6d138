// Stand-in for the Sunmi woyou AIDL service (woyou.aidlservice.jiuiv5.IWoyouService), which no
// registry serves; the app uses it to draw on the customer display. Stub.asInterface gives, for a
// bound service, a display that keeps each bitmap sent to it in Stub.journal, where a test or a run
// reads it. The callback argument is not used.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface IWoyouService {
    void sendLCDBitmap(Bitmap bitmap, Object callback) throws RemoteException;

    final class Stub {
        public static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";
        public static final List<Bitmap> journal = Collections.synchronizedList(new ArrayList<Bitmap>());

        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null)
                return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWoyouService)
                return (IWoyouService) local;
            return new IWoyouService() {
                @Override
                public void sendLCDBitmap(Bitmap bitmap, Object callback) throws RemoteException {
                    if (bitmap == null || bitmap.isRecycled())
                        throw new RemoteException("no bitmap");
                    journal.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                }
            };
        }
    }
}
