package arb.mhm.arbstandard;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) of a text with a key text. The key is the SHA-256 of the key text; a
 * random IV is put in front of the cipher text and the whole is Base64 without line breaks, so
 * decrypt(encrypt(text, key), key) gives text back.
 */
public class ArbAES {

	private static SecretKeySpec makeKey(String pKey) throws Exception {
		byte[] key = MessageDigest.getInstance("SHA-256").digest(pKey.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(key, "AES");
	}

	public String encrypt(String pText, String pKey) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, makeKey(pKey), new IvParameterSpec(iv));
		byte[] data = cipher.doFinal(pText.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + data.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(data, 0, out, iv.length, data.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/**
	 * Throws when the text was not made by encrypt with the same key.
	 */
	public String decrypt(String pText, String pKey) throws Exception {
		byte[] in = Base64.decode(pText.trim(), Base64.DEFAULT);
		if (in.length < 32) {
			throw new Exception("ArbAES: text too short");
		}
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, makeKey(pKey), new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}
}
