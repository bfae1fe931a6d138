/*
 * Derives device identifiers, checks license keys and keeps the license status in the static
 * licenseState and in small files under external storage. getManualDeviceId joins a serial with
 * getStableDeviceInfo. getEncryptedDeviceId puts the product name from getProductPrefix in front
 * of that and encrypts it. validateLicenseKey compares key hashes against that identifier and
 * fills licenseState, which isUnlicensed, getLicenseMessage and isFullBlocked then read. Many of
 * these methods write AppSettings and save at once, so even getting an identifier can change
 * stored settings.
 */
package acc.db.arbdatabase;

import android.content.Context;

import app.main.AppContext;
import app.main.BillingUtils;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbSecurity;

import com.taldavik.delivery.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProcessorState {
	/**
	 * Shared license status: validateLicenseKey resets it and then fills it, and reloadLicense
	 * replaces it after an exception.
	 */
	public static LicenseState licenseState = new LicenseState();

	/**
	 * Returns the current device info but keeps the stored one when the two differ only slightly,
	 * so the identifier built from it stays the same. When the info is empty or equals the stored
	 * one, it is returned without saving.
	 */
	public static String getStableDeviceInfo(){
		String info = "";
		try {
			info = ArbSecurity.getDiviceInfo();
			if (!info.equals(AppSettings.diviceInfo) && !info.equals(""))
			{
				// Keeps the stored info when the new one differs from it by only one or two characters
				try {
					if (AppSettings.diviceInfo.length() == info.length() && !AppSettings.diviceInfo.equals(info) && !AppSettings.diviceInfo.equals("") && !info.equals("")) {
						// Skips one character at idx and compares the prefix before it and the
						// suffix after it. Example: stored "ABCDEFGH", new "ABCDEXGH" match at idx
						// 5, so the stored value is returned. A difference in the first four
						// characters is never tolerated.
						int idx = 4;
						for (; idx < info.length(); idx++) {
							if (info.substring(idx + 1).equals(AppSettings.diviceInfo.substring(idx + 1))
									&& info.substring(0, idx).equals(AppSettings.diviceInfo.substring(0, idx))) {
								info = AppSettings.diviceInfo;//Returned last info
								return info;
							}
						}
						// Same test with two adjacent characters skipped, starting at index 3.
						// Example: "ABCDEFGH" and "ABCXYFGH" match at idx2 3 ("ABC" and "FGH").
						idx = 3;
						for (; idx <= 4 && idx > 2; idx++) {
							for (int idx2 = idx; idx2 < info.length() - 1; idx2++) {
								if (info.substring(idx2 + 2).equals(AppSettings.diviceInfo.substring(idx2 + 2))
										&& info.substring(0, idx2).equals(AppSettings.diviceInfo.substring(0, idx2))) {
									info = AppSettings.diviceInfo;//Returned last info
									return info;
								}
							}
						}
					}
				} catch (Exception ex) {
				}

				// Reached when no tolerance match was found or the comparison threw; the new info
				// becomes the stored baseline.
				AppSettings.diviceInfo = info;
				AppSettings.saveSettingsNow();
			}
			return info;
		} catch (Exception ex) {
			info = "";
		}
		return info;
	}
	/**
	 * The prefix is part of the encrypted device id, so changing a mapping changes every id sent
	 * to the server and every key check. An unlisted accountMode gets "mhm".
	 */
	public static String getProductPrefix() {
		String result;
		if (BillingUtils.current.accountMode == 1) {
			result = "acc";//acc
		} else if (BillingUtils.current.accountMode == 7) {
			result = "distribution";//distribution
		} else if (BillingUtils.current.accountMode == 2) {
			result = "waiter";//waiter
		} else if (BillingUtils.current.accountMode == 3) {
			result = "delivery";//delivery
		} else if (BillingUtils.current.accountMode == 4) {
			result = "pocket";//pocket
		} else if (BillingUtils.current.accountMode == 5) {
			result = "catalogue";//catalogue
		} else if (BillingUtils.current.accountMode == 6) {
			result = "part";//part
		} else if (BillingUtils.current.accountMode == 11) {
			result = "pos";//pos
		} else if (BillingUtils.current.accountMode == 14) {
			result = "smartpos";//smartpos
		} else if (BillingUtils.current.accountMode == 12) {
			result = "business";//business
		} else if (BillingUtils.current.accountMode == 15) {
			result = "activation";//activation
		} else if (BillingUtils.current.accountMode == 13) {
			result = "simplified";//simplified
		} else if (BillingUtils.current.accountMode == 10) {
			result = "admin";//admin
		} else if (BillingUtils.current.accountMode == 9) {
			result = "customer";//customer
		} else if (BillingUtils.current.accountMode == 8) {
			result = "display";//display
		} else {
			result = "mhm";//mhm
		}
		return result;
	}
	/**
	 * When getIMEI does not contain "NotAll", it is returned unchanged. Otherwise the id is built
	 * as serial + "_" + stable info + "_Manually", for example "S_I_Manually".
	 */
	public static String getManualDeviceId(Context c) {
		try {
			String deviceGUID = AppSettings.deviceGuid;
			// An unset device GUID is replaced with a new one and saved before it is logged and
			// sent.
			if (deviceGUID.equals("00000000-0000-0000-0000-000000000000")) {
				AppSettings.deviceGuid = ArbSQLGlobal.newGuid();
				AppSettings.saveSettingsNow();
			}
			ArbGlobal.addMes("deviceGUID:" + AppSettings.deviceGuid);

			String dv;

			dv = ArbSecurity.getIMEI(c);
			if (dv.contains("NotAll")) {
				ArbGlobal.addMes("-----isManuallyActive:OK");
				ArbGlobal.addMes("--sn" + AppSettings.serialNumber);
				if (AppSettings.serialNumber.equals("")) {
					// While ArbGlobal.indexRunApp is below 10 and FileStorage.warnIfNoWriteAccess
					// returns false, "" is returned, which makes getEncryptedDeviceId and
					// checkActivation stop early.
					if (ArbGlobal.indexRunApp < 10 && !FileStorage.warnIfNoWriteAccess(null, "", false)) {
						return "";//warning
					}
					// Restores the serial from the encrypted file, so it survives cleared
					// settings.
					String Data = ProcessorState.readStoredSerial();
					ArbGlobal.addMes("*****getFile: " + Data);
					if (!Data.equals("")) {
						AppSettings.serialNumber = Data;
						AppSettings.saveSettingsNow();
					}
				}

				// A serial shorter than 10 characters, including an empty one, is replaced by a
				// new GUID.
				if (AppSettings.serialNumber.length() < 10) {
					AppSettings.serialNumber = ArbSQLGlobal.newGuid();
					AppSettings.saveSettingsNow();
				}//Reset Serial
				if (AppSettings.serialNumber.equals("")) {
					return "";
				} else {
					String Data = ProcessorState.readStoredSerial();
					ArbGlobal.addMes("getFile: " + Data);
					// The file is rewritten when it is missing or differs, which keeps it in step
					// with settings; a write failure is only logged as DB427.
					if (Data.equals("") || !Data.equals(AppSettings.serialNumber)) {
						ArbGlobal.addMes("setFile: " + AppSettings.serialNumber);
						try {
							FileStorage.writeTextFile(DbUtil.getAppDataFolder() + DbUtil.getInfoFileName(), AppUtil.encrypt(AppSettings.serialNumber));
						} catch (Exception ex) {
							ArbGlobal.addError("DB427", ex);
						}
					}
				}
				ArbGlobal.addMes("SerialNumber: " + AppSettings.serialNumber);
				dv = AppSettings.serialNumber;
				String sf = getStableDeviceInfo();
				dv = dv + "_" + sf;
				dv = dv + "_Manually";
			}
			return dv;
		} catch (SecurityException ex) {
			ArbGlobal.addError("DB414", ex);
			return "";
		}
	}
	/**
	 * Returns "" when the manual id is empty. Otherwise it encrypts prefix + id, for example "pos"
	 * + "S_I_Manually", and strips newlines so the result compares as a single line.
	 */
	public static String getEncryptedDeviceId(Context c) {
		try {
			String key = "";
			String dv = getManualDeviceId(c);
			if (dv.equals("")) return "";
			String pro=getProductPrefix();
			key = pro + dv;
			key = AppUtil.encrypt(key).trim().replace("\n", "");
			return key;
		} catch (SecurityException ex) {
			ArbGlobal.addError("DB415", ex);
			return "";
		}
	}
	/**
	 * Built from "Fing", the IMEI and its own GUID, with no product prefix, so it does not change
	 * with accountMode.
	 */
	public static String getFingerprintId(Context c) {
		try {
			String key = "";
			String dv = AppSettings.fingerprintGUID;
			if (dv.equals("00000000-0000-0000-0000-000000000000")) {
				AppSettings.fingerprintGUID = ArbSQLGlobal.newGuid();
				AppSettings.saveSettingsNow();
			}
			key = "Fing";
			key = key + ArbSecurity.getIMEI(c);
			key = key + AppSettings.fingerprintGUID;
			ArbGlobal.addMes("FingerprintID: " + key);
			key = AppUtil.encrypt(key).trim().replace("\n", "");
			return key;
		} catch (SecurityException ex) {
			ArbGlobal.addError("DB416", ex);
			return "";
		}
	}
	/**
	 * Checks the stored keyRegister against the current encrypted id. A false result leaves
	 * licenseState reset by validateLicenseKey, and an exception replaces it with a new
	 * LicenseState.
	 */
	public static void reloadLicense(Context c) {
		try {
			String keyR = AppSettings.keyRegister;
			String dv = getEncryptedDeviceId(c);
			ProcessorState.validateLicenseKey(keyR, dv);
		} catch (Exception ex) {
			ArbGlobal.addError("DB431", ex);
			try {
				licenseState = new LicenseState();
			} catch (Exception ex1) {
				ArbGlobal.addError("DB418", ex1);
			}
		}
	}

	/**
	 * Key for encryptAes; issued time-limited and lifetime keys only match while this value is
	 * unchanged.
	 */
	private static final String key = "AES_KEY_PLACEHOLDER";
	public static String encryptAes(String value) {
		try {
			ArbAES aes = new ArbAES();
			value = aes.encrypt(value, key).trim();
			return value;
		} catch (Exception ex) {
			ArbGlobal.addError("DB410", ex);
			return "";
		}
	}
	/**
	 * The date string is joined to the input before encryption, so the same input gives a
	 * different hash on each date.
	 */
	public static String hashWithDate(String input, String date) {
		try {
			return encryptAes(input + date).replace("\n", "");
		} catch (Exception ex) {
			ArbGlobal.addError("DB411", ex);
		}
		return "";
	}
	/**
	 * Returns "" when the file is empty or on any read or decrypt error (logged as DB426).
	 */
	public static String readStoredSerial() {
		try {
			String data = FileStorage.readTextFile(DbUtil.getAppDataFolder() + DbUtil.getInfoFileName());
			if (data.equals("")) return "";
			data = AppUtil.decrypt(data.trim());
			return data;
		} catch (Exception ex) {
			ArbGlobal.addError("DB426", ex);
			return "";
		}
	}
	/**
	 * The key layout is a three-character prefix "V2_" or "V3_", six hex flag characters at 3–9,
	 * then the hash. Keys of 6 to 8 characters, non-hex flags, or flag values too small to give 19
	 * binary digits make substring throw here. That exception reaches the caller, and
	 * reloadLicense logs it and resets licenseState.
	 */
	public static boolean validateLicenseKey(String enteredKeyRaw, String deviceId) {
		// The state is reset first, so every false return leaves the app unlicensed.
		licenseState.daysRemaining = 0;//notActive
		licenseState.lifetime = false;
		licenseState.isValid = licenseState.activated = licenseState.allowed = false;
		if (deviceId.equals("")) return false;
		if (enteredKeyRaw.length() <= 5) return false;
		enteredKeyRaw = enteredKeyRaw.replace("\n", "");

		String prefix = enteredKeyRaw.substring(0, 3);
		if (!prefix.equals("V3_") && !prefix.equals("V2_"))
			return false;
		ArbGlobal.addMes("Key V2");

		String keyValue = enteredKeyRaw.substring(3, 9);
		String keyHas = enteredKeyRaw.substring(9, enteredKeyRaw.length());
		String bin = "";
		try {
			// toString(2) drops leading zeros, so bit positions count from the highest set bit.
			// Example: "400000" gives "1" followed by 22 zeros, so isTime (index 1) is false.
			BigInteger bi = new BigInteger(keyValue, 16);
			bin = bi.toString(2);
		} catch (Exception ex) {
			bin = "";
			ArbGlobal.addError("DB402", ex);
		}
		// Bit 1 picks the time-limited branch and bit 13 is required for a lifetime key; bits 11,
		// 12, 16 and 18 are copied into licenseState.
		boolean isTime = ArbConvert.StrToBool(bin.substring(1, 2));
		boolean sw11 = ArbConvert.StrToBool(bin.substring(11, 12));
		boolean sw12 = ArbConvert.StrToBool(bin.substring(12, 13));
		boolean sw16 = ArbConvert.StrToBool(bin.substring(16, 17));
		boolean sw18 = ArbConvert.StrToBool(bin.substring(18, 19));
		boolean sw13 = ArbConvert.StrToBool(bin.substring(13, 14));

		// The expected hash covers the encrypted device id, prefix and flag digits, so changing
		// any flag character breaks the match.
		String deviceKey = getEncryptedDeviceId(AppUtil.activity) + prefix + keyValue;
		if (isTime) {
			// Accepts a key bound to any expiry date from today up to 375 days ahead
			Date date = new Date();
			for (int idx = 0; idx < 375; idx = idx + 1) {
				String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
				String expectedHash = hashWithDate(deviceKey, dateString);
				String expectedHashSimple = expectedHash.replace("\n", "");
				// Hashes are compared with newlines stripped on both sides as well as exactly.
				if (keyHas.equals(expectedHash) || keyHas.replace("\n", "").equals(expectedHashSimple)) {
					try {
						int days;
						Date currentDate = new Date();
						Date expiryDate = ArbDateTime.strToDate(dateString);
						int currentYear = ArbDateTime.getYear(currentDate);
						int expiryYear = ArbDateTime.getYear(expiryDate);
						int currentMonth = ArbDateTime.getDay(currentDate);
						int expiryMonth = ArbDateTime.getDay(expiryDate);
						// days = expiry getDay value + 365 per year of difference − current getDay
						// value + 1. Example: same year, 200 and 150 give 51.
						days = expiryMonth;
						if (expiryYear > currentYear) {
							int year = expiryYear - currentYear;
							for (int y = 0; y < year; y++) {
								days += 365;
							}
						}
						days = (days - currentMonth) + 1;

						licenseState.daysRemaining = days;
						// Counts outside 0–375 become 0. Only a positive count validates, so a
						// match that ends at 0 keeps searching later dates.
						if (licenseState.daysRemaining > 375 || licenseState.daysRemaining < 0)
							licenseState.daysRemaining = 0;

						if (licenseState.daysRemaining > 0) {
							licenseState.flagEleven = sw11;
							licenseState.flagTwelve = sw12;
							licenseState.flagSixteen = sw16;
							licenseState.flagEighteen = sw18;
							licenseState.isValid = licenseState.activated = licenseState.allowed = true;
							return true;
						}
					} catch (Exception ex) {
						ArbGlobal.addError("DB420", ex);
						licenseState.daysRemaining = 0;
					}
				}
				date = ArbDateTime.addDay(date, 1);
			}
			return false;
		} else {
			if (sw13) {
				// Lifetime keys are the encrypted device key with no date, so they never expire.
				deviceKey = encryptAes(deviceKey);
				String deviceKeySimple = deviceKey.replace("\n", "");

				if (keyHas.equals(deviceKey) || keyHas.replace("\n", "").equals(deviceKeySimple)) {
					licenseState.flagEleven = sw11;
					licenseState.flagTwelve = sw12;
					licenseState.flagSixteen = sw16;
					licenseState.flagEighteen = sw18;
					licenseState.lifetime = true;
					licenseState.isValid = licenseState.activated = licenseState.allowed = true;
					return true;
				}
			}
			return false;
		}
	}
	/**
	 * Returns false only for a lifetime license or a positive day count; an exception also falls
	 * through to true.
	 */
	public static boolean isUnlicensed() {
		try {
			if (licenseState.lifetime) {
				return false;
			} else if (licenseState.daysRemaining > 0) {
				return false;
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB408", ex);
		}
		return true;
	}
	/**
	 * True only for accountMode 15 with a valid license.
	 */
	public static boolean isActivationPending() {
		return (BillingUtils.current.accountMode == 15 && !isUnlicensed());
	}
	/**
	 * The checks are ordered. Edition 1 or 2 with flagEighteen is never blocked. Otherwise an
	 * unlicensed mode 12 on an untrusted SQLite2 connection is blocked. Everything else follows
	 * flagTwelve.
	 */
	public static boolean isFullBlocked() {
		if ((AppUtil.editionInfo.edition == 1 || AppUtil.editionInfo.edition == 2) && licenseState.flagEighteen) {
			return false;
		} else if (isUnlicensed() && BillingUtils.current.accountMode == 12 && AppUtil.sqlClient.type == ArbSQLClass.TypeSQL.SQLite2 && !AppUtil.connectionInfo.trusted) {
			return true;
		} else {
			return licenseState.flagTwelve;
		}
	}
	/**
	 * Returns "" when unlicensed or when reading a string fails.
	 */
	public static String getLicenseMessage() {
		String Msg = "";
		try {

			if (licenseState.lifetime) {
				Msg = AppUtil.getString(R.string.full_version_lifetime);
			} else if (licenseState.daysRemaining > 0) {
				Msg = AppUtil.getString(R.string.license) + " " + Integer.toString(licenseState.daysRemaining) + " " + AppUtil.getString(R.string.days_remaining);
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB409", ex);
		}
		return Msg;
	}
	/**
	 * Reads the integer on the file's last line, or 0 when the file is missing, unreadable or
	 * storage is not writable. It then writes that same number back, creating the folder; the
	 * value is never changed here.
	 */
	public static int updateRunCount() {
		int runStop = 0;
		try {
			if (StorageUtils.canWriteExternal()) {
				File root = StorageUtils.getExternalRoot();
				String fullPath = DbUtil.DB_FOLDER_PATH + DbUtil.getMediaFileName();
				File file = new File(root, fullPath);
				if (file.exists()) {
					InputStream inputStream = new FileInputStream(file);

					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader reader = new BufferedReader(inputStreamReader);

					try {
						String line;
						while ((line = reader.readLine()) != null) {
							// Each line overwrites runStop, so only the last line counts.
							runStop = ArbConvert.StrToInt(line);
						}
					} finally {
						inputStream.close();
						reader.close();
					}
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB422", ex);
		}
		try {
			String directoryPath = DbUtil.DB_FOLDER_PATH;
			String fullPath = directoryPath + DbUtil.getMediaFileName();
			File root = StorageUtils.getExternalRoot();
			if (StorageUtils.canWriteExternal()) {
				FileStorage.createExternalFolder(directoryPath);
				File file = new File(root, fullPath);
				FileOutputStream outputStream = new FileOutputStream(file);
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
				outputStreamWriter.append(Integer.toString(runStop));
				outputStreamWriter.flush();
				outputStreamWriter.close();
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB423", ex);
		}
		return runStop;
	}
	/** How often the app was started, as kept beside the database folder. */
	public static int getRunCount() {
		// Delegates, so reading the count also rewrites the file.
		return updateRunCount();
	}
	/** The saved-activation flag file is there (see saveActivationFlag). */
	public static boolean readActivationFlag() {
		return isSaveActivation();
	}
	/**
	 * True only when the last line of the flag file parses to 1; it uses getMediaFileNameB, unlike
	 * the run-count file.
	 */
	public static boolean isSaveActivation() {
		int runStop = 0;
		try {
			if (StorageUtils.canWriteExternal()) {
				File root = StorageUtils.getExternalRoot();
				String fullPath = DbUtil.DB_FOLDER_PATH + DbUtil.getMediaFileNameB();
				File file = new File(root, fullPath);
				if (file.exists()) {
					InputStream inputStream = new FileInputStream(file);
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader reader = new BufferedReader(inputStreamReader);
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							runStop = ArbConvert.StrToInt(line);
						}
					} finally {
						inputStream.close();
						reader.close();
					}
				}
				return (runStop == 1);
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB424", ex);
		}
		return (runStop == 1);
	}
	/**
	 * true writes "1" followed by a newline, which isSaveActivation reads as true; false deletes
	 * the file. Nothing happens when external storage is not writable.
	 */
	public static void saveActivationFlag(boolean save) {
		try {
			String directoryPath = DbUtil.DB_FOLDER_PATH;
			String fullPath = directoryPath + DbUtil.getMediaFileNameB();
			File root = StorageUtils.getExternalRoot();
			if (StorageUtils.canWriteExternal()) {
				FileStorage.createExternalFolder(directoryPath);
				File file = new File(root, fullPath);
				if (!save) {
					if (file.exists()) {
						file.delete();
					}
					return;
				}
				FileOutputStream outputStream = new FileOutputStream(file);
				OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
				outputStreamWriter.append(Integer.toString(1));
				outputStreamWriter.append("\n");
				outputStreamWriter.flush();
				outputStreamWriter.close();
			}
		} catch (Exception ex) {
			ArbGlobal.addError("DB425", ex);
		}
	}

}
