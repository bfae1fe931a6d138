/*
 * Thin static wrappers around Android calls: a fingerprint permission check, a StaticLayout
 * builder, fingerprint authentication and setting a media URI. FingerprintAuth uses the permission
 * check and the authentication wrapper.
 */
package acc.db.arbdatabase;

import android.Manifest;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.CancellationSignal;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class CompatCalls {

    public static int checkFingerprintPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT);
    }

    public static StaticLayout.Builder obtainLayoutBuilder(CharSequence source, int width,
                                                           TextPaint paint, int textWidth) {
        // The text range is always 0 to width, so width here is an end index into source;
        // textWidth is the layout width.
        return StaticLayout.Builder.obtain(source, 0, width, paint, textWidth);
    }

    public static void authenticateFingerprint(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject, CancellationSignal signal, FingerprintAuth.AuthCallback callback) {
        // Flags are 0, and a null handler makes the callbacks arrive on the main looper.
        manager.authenticate(cryptoObject, signal, 0, callback, null);
    }

    public static void setMediaUri(final MediaDescription.Builder mDesc, Uri path) {
        mDesc.setMediaUri(path);
    }
}
