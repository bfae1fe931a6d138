/*
 * Runs fingerprint authentication on API 23 and above. authenticate checks hardware, permission,
 * enrolled fingerprints and lockscreen security, reporting each problem through errorListener. It
 * then creates an AES/CBC/PKCS7 key in the Android keystore, initialises a cipher with it and
 * starts FingerprintManager authentication. AuthCallback turns each system callback into a
 * localised message and a success flag, which reach resultListener through a wrapper that swallows
 * listener exceptions. Both listeners should be set before calling authenticate.
 */
package acc.db.arbdatabase;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import arb.mhm.arbactivity.ArbCompatActivity;

import com.taldavik.delivery.R;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class FingerprintAuth {

	public interface ResultListener {
		void onResult(String result, boolean OK);
	}

	public interface ErrorListener2 {
		void onError(String err);
	}

	public KeyguardManager keyguardManager;
	public FingerprintManager fingerprintManager;
	public KeyStore keyStore;
	public KeyGenerator keyGenerator;
	public FingerprintManager.CryptoObject cryptoObject;
	public Cipher cipher;
	public ResultListener resultListener;
	public ErrorListener2 errorListener;

	public final void authenticate(ArbCompatActivity activity) {
		// Below API 23 it returns silently, and neither listener is called.
		if (Build.VERSION.SDK_INT < 23)
			return;
		keyguardManager = (KeyguardManager) activity
				.getSystemService(Context.KEYGUARD_SERVICE);
		fingerprintManager = (FingerprintManager) activity
				.getSystemService(Context.FINGERPRINT_SERVICE);

		// These checks only report through errorListener and do not return, except when there is
		// no fingerprint service at all. One call can report
		// several errors. Only the lockscreen check decides whether a key and authentication
		// follow.
		if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
			try {
				if (errorListener != null)
					errorListener
							.onError("Your device doesn't support fingerprint authentication");
			} catch (Exception e) {
			}
			if (fingerprintManager == null)
				return;
		}
		if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			try {
				if (errorListener != null)
					errorListener
							.onError("Please enable the fingerprint permission");
			} catch (Exception e) {
			}
		}
		if (!fingerprintManager.hasEnrolledFingerprints()) {
			try {
				if (errorListener != null)
					errorListener
							.onError("No fingerprint configured. Please register at least one fingerprint in your device's Settings");
			} catch (Exception e) {
			}
		}
		if (!keyguardManager.isKeyguardSecure()) {
			try {
				if (errorListener != null)
					errorListener
							.onError("Please enable lockscreen security in your device's Settings");
			} catch (Exception e) {
			}
		} else {
			// Key-creation failures are swallowed. If keyStore was never obtained, the load below
			// throws, state becomes false and no authentication starts.
			try {
				createKey();
			} catch (Exception e) {
			}
			// Authentication starts only when the cipher was set up without any exception.
			boolean state = true;
			try {
				cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
						+ "/" + KeyProperties.BLOCK_MODE_CBC + "/"
						+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
				keyStore.load(null);
				// This alias must match the one createKey generates. A new key is generated on
				// every authenticate call.
				SecretKey key = (SecretKey) keyStore.getKey("golden_accounting", null);
				cipher.init(Cipher.ENCRYPT_MODE, key);
			} catch (Exception e) {
				state = false;
			}
			if (state) {
				cryptoObject = new FingerprintManager.CryptoObject(cipher);
				AuthCallback helper = new AuthCallback(activity);
				// Wraps resultListener so that an exception thrown by the caller's listener never
				// escapes the system callback.
				helper.listener = new ResultListener() {
					@Override
					public void onResult(String result, boolean OK) {
						try {
							if (resultListener != null)
								resultListener.onResult(result, OK);
						} catch (Exception e) {
						}
					}
				};
				helper.cancelSignal = new CancellationSignal();
				// A second permission check: without the grant nothing starts and no listener is
				// told, beyond the earlier error report.
				if (CompatCalls.checkFingerprintPermission(helper.context) == PackageManager.PERMISSION_GRANTED)
					CompatCalls.authenticateFingerprint(fingerprintManager, cryptoObject, helper.cancelSignal, helper);
			}
		}
	}

	public final void createKey() {
		if (Build.VERSION.SDK_INT < 23)
			return;
		try {
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");

			keyStore.load(null);

			// Requiring user authentication means the key can only be used once the user
			// authenticates, which is why the cipher travels inside the CryptoObject.
			keyGenerator.init(new KeyGenParameterSpec.Builder("golden_accounting",
					KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
					.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
					.setUserAuthenticationRequired(true)
					.setEncryptionPaddings(
							KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
			keyGenerator.generateKey();
		} catch (Exception e) {
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public final class AuthCallback extends FingerprintManager.AuthenticationCallback {
		public final Context context;
		public CancellationSignal cancelSignal;
		public ResultListener listener;

		public AuthCallback(Context _context) {
			context = _context;
		}

		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			String res = AppDatabase.getLang(R.string.authentication_error);
			try {
				if (listener != null)
					listener.onResult(res, false);
			} catch (Exception e) {
			}
		}

		@Override
		public void onAuthenticationFailed() {
			String res = AppDatabase.getLang(R.string.authentication_failed);
			try {
				if (listener != null)
					listener.onResult(res, false);
			} catch (Exception e) {
			}
		}

		@Override
		public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
			String res = AppDatabase.getLang(R.string.authentication_help) + "\n"
					+ helpString;
			try {
				if (listener != null)
					listener.onResult(res, false);
			} catch (Exception e) {
			}
		}

		@Override
		public void onAuthenticationSucceeded(
				FingerprintManager.AuthenticationResult result) {
			String res = AppDatabase.getLang(R.string.success);
			try {
				if (listener != null)
					listener.onResult(res, true);
			} catch (Exception e) {
			}
		}

	}
}
